/*
 * Plain data for one config backup as serialized by Backups.createBackup: descriptive strings plus
 * host and port maps that start empty, with version starting at 2.
 */
package eu.ixmero.cloudaccess.api2;

import java.util.HashMap;
import java.util.Map;

public class ConfigBackup
{
	public String configId;
	public String graphs;
	public String graphRanges;
	public String secret;
	public String favorites;
	public String label;
	public String location;
	public String language;

	protected Integer version = 2;
	public Map<String, String> hosts = new HashMap<>();
	public Map<String, Long> ports = new HashMap<>();
	public Map<String, String> cloudApIds = new HashMap<>();
	public Map<String, Long> cloudApPorts = new HashMap<>();
}
