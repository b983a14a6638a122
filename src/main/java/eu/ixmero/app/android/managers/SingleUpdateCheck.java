/*
 * Runs one update pass: it looks for a configuration or resource update first and, only when none
 * is found, for a newer app release. A found config update is saved through
 * UpdateManager.saveUpdate and then triggers either an app restart or MainActivity's update
 * dialog. A newer release either opens UpdateDialogTask on the UI thread, which stops the periodic
 * loops, or only shows a toast. The flags fixed at construction choose among these outcomes, and
 * any exception ends the pass with a logged warning.
 */
package eu.ixmero.app.android.managers;

import android.content.Context;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.MainActivity;
import eu.ixmero.app.android.support.AppRestarter;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.bundle.AppConfig;
import eu.ixmero.cloudaccess.api2.CloudLogs;
import eu.ixmero.cloudaccess.api2.Version;
import eu.ixmero.cloudaccess.api2.VersionStatus;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.CustomerConfig;

import java.util.concurrent.TimeUnit;

final class SingleUpdateCheck implements Runnable {
	
	private final Context context;
	private final boolean background;
	private final boolean urgent;
	private final boolean showUpdateAvailable; 
	private final boolean showNotAvailable;
	
	@Override
	public final void run() {
		Context context = this.context;
		boolean background = this.background;
		boolean urgent = this.urgent;
		boolean showUpdateAvailable = this.showUpdateAvailable; 
		boolean showNotAvailable = this.showNotAvailable;
		
		try {
			// In the customer mode of CustomerConfig, except for one fixed demo config id, plants
			// are synced before the download below. That download reads its remote timestamp from
			// PlantSync.configTimeStamps.
			if(CustomerConfig.isOchsnerEnabled() && !GlobalContext.configId.equals("demoochsner1")) {
    			PlantSync.syncPlants(context);
    		}

			UpdateManager.UpdateBundle update;

			if(CustomerConfig.isOchsnerEnabled() && !GlobalContext.configId.equals("demoochsner1")) {
				update = UpdateManager.downloadUpdateFromServer(GlobalContext.configId, ConfigUtils.getOtsSiteId(GlobalContext.configId));
			}
			else {
				update = UpdateManager.fetchUpdate(GlobalContext.configId, GlobalContext.lastSyncTime, context.getFilesDir());
			}

			if(update != null) {
				// An empty resource list counts as no resources. A bundle with neither a config
				// nor resources counts as no update.
				if(update.resources != null && update.resources.isEmpty()) update.resources = null;
				if(update.resources == null && update.cloudConfig == null) {
					update = null;
				}
			}

			if(update != null) {
				// A config built for a newer app version, or one that failed to parse, is reported
				// by toast and not saved. The return also skips the app release check.
				if(update.cloudConfig != null && update.cloudConfig.getParsedConfig() != null && update.cloudConfig.getParsedConfig().hasStatus(AppConfig.ConfigStatus.VERSION_TOO_HIGH)) {
					AppLog.info("Update available but App is too old.");
					ToastUtils.showToastText(context, context.getString(R.string.config_update_found_for_newer_version_of_application));

					return;
				}
				else if(update.cloudConfig != null && update.cloudConfig.getParsedConfig() != null && update.cloudConfig.getParsedConfig().hasStatus(AppConfig.ConfigStatus.DESERIALIZATION_ERROR)) {
					AppLog.warn("Config deserialization error,");
					ToastUtils.showToastText(context, context.getString(R.string.configuration_update_contains_error));
					
					return;
				}
				else {
					AppLog.info("Config update available");
					
					UpdateManager.saveUpdate(update, GlobalContext.configId, context.getFilesDir());
					
					// Background mode hands an app restart to CloudLogs.submit; otherwise
					// MainActivity shows its update dialog. In both cases the app release check is
					// skipped.
					if(background) CloudLogs.submit(() -> AppRestarter.restartApp(MainActivity.getInstance()));
					else MainActivity.showUpdateDialog();
					
					return;
				}
			}

			VersionStatus version = Version.getCurrentVersion();
			// A release qualifies when the call succeeded, its stable id exceeds
			// Version.getApiVersion(), and its date is set and not in the future. The zero-day
			// offset leaves the cut-off at the current time.
			boolean updateAvailable = (version.isSuccess() && 
					version.stable != null && version.stable.id != null &&
					(version.stable.id.intValue() > Version.getApiVersion()) &&
					version.stable.date != null &&
					version.stable.date.longValue() <= System.currentTimeMillis() - TimeUnit.DAYS.toMillis(0L));

			if(updateAvailable) {
				VersionStatus.VersionInfo stableVersion = version.stable;
				
				AppLog.info("App update available: " + stableVersion.name);
				
				// A non-urgent release gets the dialog only once it is at least three days
				// (259,200,000 ms) old. One released two days ago gives just the optional toast,
				// while one released four days ago gives the dialog. Setting stopped makes both
				// periodic loops exit after their current sleep.
				if(urgent || version.stable.date <= System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3L)) {
					UpdateManager.stopped = true;
					
					UiThread.runOnUiThread(new UpdateDialogTask(context, stableVersion));
				}
				else {    
					if(showUpdateAvailable) ToastUtils.showToastFromContext(context, R.string.update_available);
				}
			} else {
				AppLog.info("App update not available");
				
				if(showNotAvailable) ToastUtils.showToastFromContext(context, R.string.update_not_available);
			}
		}
		catch(Exception e) {
			AppLog.warn("Could not check updates", e);
		}
	}

	private SingleUpdateCheck(Context context, boolean background, boolean urgent, boolean showUpdateAvailable, boolean showNotAvailable) {
		this.context = context;
		this.background = background;
		this.urgent = urgent;
		this.showUpdateAvailable = showUpdateAvailable;
		this.showNotAvailable = showNotAvailable;
	}
	
	public static Runnable create(Context context, boolean background, boolean urgent, boolean showUpdateAvailable, boolean showNotAvailable) {
		return new SingleUpdateCheck(context, background, urgent, showUpdateAvailable, showNotAvailable);
	}
}
