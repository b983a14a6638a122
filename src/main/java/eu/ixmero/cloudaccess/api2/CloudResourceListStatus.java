/*
 * Reply listing cloud resources next to the base status; the list field starts as an empty
 * ArrayList.
 */
package eu.ixmero.cloudaccess.api2;

import java.util.ArrayList;
import java.util.List;

public class CloudResourceListStatus extends CloudApiStatus
{
	public final List<CloudResource> resources = new ArrayList<>();

	public CloudResourceListStatus(boolean success, List<CloudResource> resources, String message)
	{
		super(false, message);
	}
}
