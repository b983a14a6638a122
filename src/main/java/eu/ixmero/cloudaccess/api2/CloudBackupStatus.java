/*
 * Reply of a backup request: the base status plus a backup ID, the list of config backups and a
 * date held as a Long.
 */
package eu.ixmero.cloudaccess.api2;

import com.google.gson.annotations.Expose;

import java.util.List;

public class CloudBackupStatus extends CloudApiStatus
{
	@Expose
	public final String id = null;

	@Expose
	public final List<ConfigBackup> configs = null;

	@Expose
	private final Long date = null;

	public CloudBackupStatus(boolean success, String id, List<ConfigBackup> configs, Long date, String message)
	{
		super(false, message);
	}
}
