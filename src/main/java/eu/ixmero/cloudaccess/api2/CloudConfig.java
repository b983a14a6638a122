/*
 * Config record from the cloud whose data string is parsed into an AppConfig lazily, on the first
 * call to getParsedConfig, and then cached. parsedConfig and the deserialized flag are transient,
 * so a Java-deserialized copy starts unparsed and parses again on demand.
 */
package eu.ixmero.cloudaccess.api2;

import eu.ixmero.bundle.AppConfig;
import eu.ixmero.bundle.ConfigLoader;
import eu.ixmero.util.AppLog;

import java.io.Serializable;
import java.util.Set;

public class CloudConfig implements Serializable
{
	private static final long serialVersionUID = 1226804225915324461L;

	public String id;
	public String data;
	private transient AppConfig parsedConfig;
	private transient boolean deserialized;
	public Long modified;
	public String customer;
	public Set<Feature> features;
	
	
	public final AppConfig getParsedConfig()
	{
		// Config is parsed only when getter is called
		
		if (!deserialized)
		{
			// Null data leaves parsedConfig null but still marks the work done, so later calls
			// return null without retrying.
			if (data != null) 
			{
				try {
					parsedConfig = (AppConfig) new ConfigLoader().fromString(data);
				}
				catch (Exception e)
				{				
					AppLog.error("Deserialization error", e);
					// A parse failure yields an empty AppConfig flagged DESERIALIZATION_ERROR
					// instead of null, and is not retried.
					parsedConfig = new AppConfig();
					parsedConfig.addStatus(AppConfig.ConfigStatus.DESERIALIZATION_ERROR);
				}
			}
			
			deserialized = true;
		}
		
		return parsedConfig;
	}
	
	
	/** Config features */
	
	public static enum Feature
	{
		DEVELOPMENT,
		SHARED,
	}
}
