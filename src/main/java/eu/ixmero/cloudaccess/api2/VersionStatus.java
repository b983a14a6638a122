/*
 * Cloud reply describing the stable and latest releases; Gson fills the exposed fields, and the
 * public constructor builds only a failed status.
 */
package eu.ixmero.cloudaccess.api2;

import com.google.gson.annotations.Expose;

public class VersionStatus extends CloudApiStatus {

	@Expose
	public final VersionInfo stable = null;

	@Expose
	private final VersionInfo latest = null;

	public VersionStatus(boolean success, String message) {
		this(false, null, null, message);
	}

	private VersionStatus(boolean success, VersionInfo stable, VersionInfo latest, String message) {
		super(success, message);
	}

	/**
	 * Entries order by numeric id through the raw Comparable, so compareTo casts its argument and
	 * throws NullPointerException when either id is null.
	 */
	public static class VersionInfo implements Comparable {

		public Integer id;
		public String name;
		public String info;
		public String link;
		public Long date;

		@Override
		public int compareTo(Object o) {
			return this.id.compareTo(((VersionInfo) o).id);
		}
	}
}
