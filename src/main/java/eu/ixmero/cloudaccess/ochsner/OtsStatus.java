/*
 * Plain result types for the OTS calls: a success flag and message shared by all, with Login
 * adding the plant list and GetConfig adding the configuration content. Gson fills these public
 * fields from replies, and the constructors build the failure results.
 */
package eu.ixmero.cloudaccess.ochsner;

import java.util.List;

public class OtsStatus {

	public boolean success;
	public String message;

	public OtsStatus(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	/**
	 * One entry in the plant list of a login reply.
	 */
	public static class PlantInfo {
		public String configID;
		public Long configTimeStamp;
		public String siteID;
		public String displayName;
	}

	public static class Login extends OtsStatus {

		public List<PlantInfo> plantInfos = null;

		public Login(boolean success, String message, List<PlantInfo> plantInfos) {
			super(success, message);
			this.plantInfos = plantInfos;
		}
	}

	public static class GetConfig extends OtsStatus {

		public String content;

		public GetConfig(boolean success, String message) {
			super(success, message);
		}
	}
}
