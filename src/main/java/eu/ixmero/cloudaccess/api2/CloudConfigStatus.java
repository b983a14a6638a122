/*
 * Reply of a config request carrying the base status, a config ID and the CloudConfig.
 */
package eu.ixmero.cloudaccess.api2;

public class CloudConfigStatus extends CloudApiStatus
{
	private final String id = null;
	public final CloudConfig cloudConfig = null;

	public CloudConfigStatus(boolean success, String id, CloudConfig cloudConfig, String message)
	{
		super(false, message);
	}
}
