/*
 * Reply of a single-resource request: the base status plus one CloudResource.
 */
package eu.ixmero.cloudaccess.api2;

import com.google.gson.annotations.Expose;

public class CloudResourceStatus extends CloudApiStatus
{
	@Expose
	public final CloudResource resource = null;

	public CloudResourceStatus(boolean success, CloudResource resource, String message)
	{
		super(false, message);
	}
}
