/*
 * Coordinates configuration, resource and app updates. Periodic and single checks are started here
 * and carried out by SingleUpdateCheck. That check gets a bundle either from the config and
 * resource services or, in the customer mode of CustomerConfig, from OtsServices. A found bundle
 * is written to a file, which loadUpdate reads back once so that applyUpdate can store it.
 * showUpdateDialog is a separate manual path that reads app packages and config bundles from a USB
 * mount. The public methods are static synchronized on this class, so no two of them run at the
 * same time.
 */
package eu.ixmero.app.android.managers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.R;
import eu.ixmero.app.android.dialogs.AnalogDialog.AnalogDialogBuilder;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.app.android.support.ViewUtils;
import eu.ixmero.bundle.AppConfig;
import eu.ixmero.bundle.Bundle2;
import eu.ixmero.cloudaccess.api2.CloudConfig;
import eu.ixmero.cloudaccess.api2.CloudConfigStatus;
import eu.ixmero.cloudaccess.api2.CloudResource;
import eu.ixmero.cloudaccess.api2.CloudResourceListStatus;
import eu.ixmero.cloudaccess.api2.Configs;
import eu.ixmero.cloudaccess.api2.Resources;
import eu.ixmero.cloudaccess.ochsner.OtsServices;
import eu.ixmero.cloudaccess.ochsner.OtsStatus;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.resourcemanagment.ResourceCache;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.CustomerConfig;
import eu.ixmero.util.DeviceIds;
import eu.ixmero.util.Serializer;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;

public final class UpdateManager {

	/**
	 * Shared stop flag: SingleUpdateCheck sets it when it shows the app update dialog, and both
	 * periodic loops exit once they see it. Nothing shown here resets it.
	 */
	static boolean stopped = false;

	public static synchronized void startPeriodicUpdateCheck(Context context) {
		Runnable job = null;

		// Each call starts one more loop thread. Verbose mode picks the loop that checks in its
		// own thread; otherwise the loop that spawns a thread per check is used.
		if(GlobalContext.verbose) job = PeriodicUpdateCheck.create(context);
		else job = SilentPeriodicUpdateCheck.create(context);

		new Thread(job, "Periodic update check").start();
	}

	/**
	 * @param context
	 * @param urgent Show the app update dialog even if the release is not older than three days
	 * @param isPeriodic Not used by the check itself
	 * @param showNotAvailable Show a toast if no app update is available
	 * @param runInCurrentThread Run the check in the calling thread instead of a new one
	 * @param isInBackground After a config update, restart the app instead of showing the update dialog
	 */
	public static synchronized void runUpdateCheck(Context context, boolean urgent, boolean isPeriodic, boolean showNotAvailable, boolean runInCurrentThread, boolean isInBackground) {
		// showUpdateAvailable is always true here, so a newer release that does not yet get the
		// dialog always produces a toast.
		Runnable run = SingleUpdateCheck.create(context, isInBackground, urgent, true, showNotAvailable);
		Thread thread = new Thread(run, "Single update check");
		// Thread.run executes the check on the calling thread without starting a new one. Because
		// this method is synchronized, the class lock is then held for the whole check, and the
		// check's nested synchronized calls re-enter that lock.
		if(runInCurrentThread) thread.run();
		else thread.start();
	}

	/**
	 * Manual update from removable storage. Item 0 searches the USB mount for an installable
	 * package of this app. Item 1 compares config bundle files on the mount with those in local
	 * storage.
	 */
	public static synchronized void showUpdateDialog(Context context) {
		new AnalogDialogBuilder(context)
		.title(R.string.select_update_type)
			.items(context.getString(R.string.application_update), context.getString(R.string.configuration_update))
			.itemsCallback(new MaterialDialog.ListCallback() {

				@SuppressWarnings("unchecked")
				@Override
				public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence charSequence) {
					switch(position) {
					case 0:
						try {
							File updateDir = new File("/mnt/usb2");

							PackageManager pm = context.getPackageManager();
							PackageInfo currentInfo = pm.getPackageInfo(context.getPackageName(), 0);
							int currentVersion = currentInfo.versionCode;
							String packageName = currentInfo.packageName;

							File updateFile = null;
							PackageInfo packageInfo = null;

							int maxVersion = currentVersion;

							// listFiles returns null when the directory is missing or unreadable.
							// The resulting exception reaches the catch below, which shows the
							// problem toast.
							for(File file : updateDir.listFiles()) {
								if(!file.getName().endsWith(".apk")) continue;
								if(file.getName().startsWith(".")) continue;

								PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
								// Unreadable archives are skipped. Only archives of this same
								// package are considered.
								if(info == null || !packageName.equals(info.packageName)) continue;
								// Starting at the installed version code and comparing with <=
								// keeps a package of equal version for reinstall and lets the
								// highest version win. With installed code 50 and files 48, 50 and
								// 52, the 52 file is chosen. With only 50, that file is offered
								// under the latest-version title with a reinstall button.
								if(maxVersion <= info.versionCode) {
									maxVersion = info.versionCode;
									updateFile = file;
									packageInfo = info;
								}
							}

							// Reached when the mount holds no readable package of this app with at
							// least the installed version code.
							if(updateFile == null) {
								ToastUtils.showToastFromContext(context, R.string.update_not_available);

								return;
							}

							new AnalogDialogBuilder(context)
							.title(currentVersion == maxVersion ? R.string.you_have_the_latest_version : R.string.update_available)
							.content(context.getString(R.string.update) + ": " + currentInfo.versionName + "\u00a0" + ViewUtils.playIcon + "\u00a0" + packageInfo.versionName)
							.cancelable(false)
							.positiveText(currentVersion == maxVersion ? R.string.reinstall : R.string.update)
							.onPositive(new UpdateInstallCallback(updateFile, context))
							.neutralText(R.string.cancel)
							.show();
						}
						catch(Exception e) {
							ToastUtils.showToastFromContext(context, R.string.a_problem_has_occured);
							AppLog.error(e);
						}
						break;

					case 1:
						try {
							// Find the configs that came from usb
							Set<String> oldIds;
							Set<String> newIds;

							List<String> allIds;
							List<String> texts;

							List<Integer> preselected;
							
							// Local bundles live in a folder under external storage. The folder is
							// created if absent so that the listing below has a directory to read.
							File storageDir = new File(Environment.getExternalStorageDirectory(), "Ixmero");
							
							if(!storageDir.exists()) storageDir.mkdir();
								
							Map<String, Bundle2> localBundles = new HashMap<String, Bundle2>();
							Map<String, File> localBundleFiles = new HashMap<String, File>();

							for(File bundleFile : storageDir.listFiles()) {
								if(!bundleFile.getName().endsWith(".ihb")) continue;
								if(bundleFile.getName().startsWith(".")) continue;
								
								Bundle2 bundle = Bundle2.load(bundleFile.getAbsolutePath());
								if(bundle == null) continue;

								// Bundles are keyed by config id. When two local files hold the
								// same id, the file listed later replaces the earlier one.
								localBundles.put(bundle.cloudConfig.id, bundle);
								localBundleFiles.put(bundle.cloudConfig.id, bundleFile);
							}

							oldIds = localBundles.keySet();
							
							File updateDir = new File("/mnt/usb2");

							Map<String, Bundle2> newBundles = new HashMap<String, Bundle2>();

							for(File file : updateDir.listFiles()) {
								if(!file.getName().endsWith(".ihb")) continue;
								if(file.getName().startsWith(".")) continue;

								Bundle2 bundle = Bundle2.load(file.getAbsolutePath());
								if(bundle == null) continue;

								// A config missing locally gets -1, so any USB bundle for it
								// counts as newer. Otherwise only a strictly newer modified time
								// passes: local 1000 with USB 1000 is skipped, while USB 1200 is
								// kept.
								long oldTime = (localBundles.get(bundle.cloudConfig.id) == null ? -1L : localBundles.get(bundle.cloudConfig.id).cloudConfig.modified.longValue());
								long newTime = bundle.cloudConfig.modified;
								
								AppLog.info("Internal timestamp: " + oldTime + ", external timestamp: " + newTime);

								if(oldTime >= newTime) continue;
								
								// Now store the newer (or only) one
								if(newBundles.get(bundle.cloudConfig.id) == null || newBundles.get(bundle.cloudConfig.id).cloudConfig.modified < bundle.cloudConfig.modified) {
									newBundles.put(bundle.cloudConfig.id, bundle);
								}
							}

							AppLog.info("Found" + newBundles.size() + " configuration updates");
							ToastUtils.showToastFromContext(context, newBundles.isEmpty() ? R.string.you_have_the_latest_version : R.string.update_available);

							newIds = newBundles.keySet();

							// Find union of all identifiers
							Set<String> temp = new HashSet<String>(oldIds);
							temp.addAll(newIds);
							allIds = new ArrayList<String>(temp);

							// Convert identifiers to names and mark new and updated values
							texts = new ArrayList<String>(allIds);
							// texts starts as a copy of allIds, so position i in the dialog
							// matches allIds.get(i). Each label shows the id in cloud form, tagged
							// (new) when the id exists only on USB and (update) when it also
							// exists locally.
							for(int i = 0; i < texts.size(); i++) {
								String deviceId = allIds.get(i);
								deviceId = DeviceIds.toCloudId(deviceId);

								// Check if update
								if(newIds.contains(allIds.get(i))) {
									texts.set(i, deviceId + " (new)");

									if(oldIds.contains(allIds.get(i))) texts.set(i, deviceId + " (update)");
								}
							}

							// Locally stored configs start selected; configs found only on USB
							// start unselected.
							preselected = new ArrayList<Integer>();
							for(int i = 0; i < allIds.size(); i++) {
								if(oldIds.contains(allIds.get(i))) preselected.add(i);
							}
							
							// DeviceSelectionCallback receives both id sets, the ordered id list
							// and both maps. The chosen positions index into allIds.
							new AnalogDialogBuilder(context)
							.title("Select configurations to store")
							.items(texts) 
							.cancelable(false) 
							.positiveText("Save")
							.itemsCallbackMultiChoice(preselected.toArray(new Integer[0]), 
									new DeviceSelectionCallback(
											newIds,
											allIds,
											newBundles,
											localBundleFiles,
											context)
									)
							.neutralText(R.string.cancel)
							.show();
							
						} catch(Exception e) {
							ToastUtils.showToastFromContext(context, R.string.a_problem_has_occured);
							AppLog.error(e);
						}
					}
				}
			})
			.neutralText(R.string.cancel)
			.show();
	}

	/**
	 * Service path: the config is fetched only when it is newer than configModified, and resources
	 * are synced through the config's ResourceCache. Returns null when neither yields anything, so
	 * an empty resource list alone is not an update.
	 */
	public static synchronized UpdateBundle fetchUpdate(String configId, Long configModified, File resourceCacheDir) {
		if(configId == null) return null;
		
		UpdateBundle result = new UpdateBundle();
		
		result.cloudConfig = downloadConfig(configId, configModified);
		result.resources = downloadResources(configId, ResourceCache.getInstance(resourceCacheDir, configId));
		
		if(result.cloudConfig == null && (result.resources == null || result.resources.isEmpty())) return null;
		
		return result;
	}

	/**
	 * Customer-mode path that compares the stored timestamp with the remote one in
	 * PlantSync.configTimeStamps. It returns null when no remote timestamp is known, when the two
	 * are equal, when the download fails or is empty, on any exception, or when the bundle is not
	 * newer than the stored timestamp.
	 */
	public static synchronized UpdateBundle downloadUpdateFromServer(String configId, String otsSiteId) {
		if(configId == null) return null;

		// First check we even need to download a new version
		long localTimestamp = ConfigUtils.getOtsTimestamp(configId);
		Long remoteTimestamp = PlantSync.configTimeStamps.get(configId);

		if(remoteTimestamp == null) {
			AppLog.log(Level.WARN, "No config timestamp received from server");

			return null;
		}

		// Any difference, even an older remote timestamp, leads to a download. The check after the
		// download drops a bundle that is not newer.
		if(localTimestamp == remoteTimestamp.longValue()) {
			AppLog.log(Level.INFO, "Config timestamps are equal");

			return null;
		}

		// Download the bundle from the server
		UpdateBundle updateBundle = new UpdateBundle();
		
		OtsStatus.GetConfig onlineConfig = OtsServices.getConfig(configId, otsSiteId, localTimestamp);
		if(!onlineConfig.success) return null;

		try {    		
			Bundle2 bundle = Bundle2.loadFromString(onlineConfig.content, true);
			updateBundle.cloudConfig = bundle.cloudConfig;
			updateBundle.resources = bundle.cloudResources;
			
			if(updateBundle.cloudConfig == null && (updateBundle.resources == null || updateBundle.resources.isEmpty())) return null;
			
			long retrievedTimestamp = updateBundle.getTimestamp();
			if(retrievedTimestamp != remoteTimestamp) AppLog.warn("Online and bundle timestamps are not equal");

			// The stored timestamp is read again after the download so the decision uses the
			// current value. With 1000 stored, a bundle with 1000 returns null and a bundle with
			// 1500 is returned.
			localTimestamp = ConfigUtils.getOtsTimestamp(configId);
			if(localTimestamp >= retrievedTimestamp) return null;
			
			return updateBundle;
		} catch(Exception e) {
			AppLog.log(Level.ERROR, e);
		}

		return null;
	}

	/**
	 * Two-step fetch: first the config status without data, then the full config, which is
	 * requested only when the status shows a newer timestamp. Each step requires success and a
	 * non-zero modified time.
	 */
	private static synchronized CloudConfig downloadConfig(String configId, Long configModified) {
		if(configId == null) {
			AppLog.log(Level.ERROR, "Can't download config with null ID");

			return null;
		}

		// Without a local timestamp, -1 makes any valid remote time count as newer. Local 1000
		// against remote 1000 means no update, while remote 1200 means a download.
		if(configModified == null) configModified = -1L;

		CloudConfigStatus configStatus = Configs.getConfig(configId, false);
		if(configStatus.isSuccess() == false) {
			AppLog.warn("Cannot download config status for " + configId + ". Cause: " + configStatus.getMessage());

			return null;
		}
		else if(configStatus.cloudConfig == null || configStatus.cloudConfig.modified == null
				|| configStatus.cloudConfig.modified.longValue() == 0L) {
			AppLog.warn("Config status " + configId + " does not contain timestamp information");

			return null;
		}
		// We successfully downloaded the status and got a timestamp

		if(configModified >= configStatus.cloudConfig.modified) {
			AppLog.info("No updates for config " + configId + " found");
			return null; // If the config was already set, return null
		}

		// If we are here, the remote config is newer
		// Download the actual config
		configStatus = Configs.getConfigWithData(configId);	
		
		if(configStatus == null) {
			AppLog.error("CloudAPI returned null while downloading config" + configId);
			
			return null;
		}

		// The full config comes from a separate request, so success and timestamp are checked
		// again before it is returned.
		if(configStatus.isSuccess() == false) {
			AppLog.warn("Cannot download config status for " + configId + ". Cause: " + configStatus.getMessage());

			return null;
		}
		else if(configStatus.cloudConfig == null || configStatus.cloudConfig.modified == null
				|| configStatus.cloudConfig.modified.longValue() == 0L) {
			AppLog.warn("Config status " + configId + " does not contain timestamp information");

			return null;
		}
		// We successfully downloaded the status and got a timestamp
		
		if(configModified >= configStatus.cloudConfig.modified) {
			AppLog.info("No updates for config " + configId + " found");
			return null; // If the config was already set, return null
		}
		
    	// Branded builds reject a config whose customer is not among the customer ids the build
    	// accepts.
    	if(CustomerConfig.isNotIxmero()) {
            if(!CustomerConfig.isCustomerIdIn(configStatus.cloudConfig.customer)) {
            	AppLog.error("This configuration belongs to a different company than this branded app");
        		
            	return null;
            }
    	}

		AppLog.info("New config found, old " + (configModified.longValue() == -1L ? "none" : configModified) + " new " + configStatus.cloudConfig.modified);

		return configStatus.cloudConfig;
	}

	/**
	 * Returns null when the id is missing or empty, when there is no cache, or when listing fails.
	 * Otherwise it returns what the cache's syncResources yields for the listed resources.
	 */
	private static synchronized List<CloudResource> downloadResources(String configId, ResourceCache resourceCache) {
		if(configId == null || configId.isEmpty() || resourceCache == null) return null;

		CloudResourceListStatus resourceStatus = Resources.listResources(configId);

		if(resourceStatus == null || resourceStatus.isSuccess() == false) {
			AppLog.log(Level.ERROR, "Unable to download resources");
			return null;
		}

		return resourceCache.syncResources(resourceStatus.resources);
	}

	/**
	 * Stores a bundle in the app. The config is stored only when it parsed without error and does
	 * not target a newer app version. Resources go to the config's ResourceCache. In customer
	 * mode, the bundle's timestamp is recorded under a preference key built from the raw id.
	 */
	public static synchronized void applyUpdate(String configId, UpdateBundle bundle, File resourceCacheDir) {
		if(bundle == null) return;                     
        
		if(bundle.cloudConfig != null && bundle.cloudConfig.getParsedConfig() != null && !bundle.cloudConfig.getParsedConfig().hasStatus(AppConfig.ConfigStatus.VERSION_TOO_HIGH) && !bundle.cloudConfig.getParsedConfig().hasStatus(AppConfig.ConfigStatus.DESERIALIZATION_ERROR)) {
			ConfigUtils.storeConfig(bundle.cloudConfig);
		}

		if(bundle.resources != null) {
			ResourceCache resourceCache = ResourceCache.getInstance(resourceCacheDir, configId);
			
			if(resourceCache != null) {
				resourceCache.updateResources(bundle.resources);
			}
			else {
				AppLog.log(Level.ERROR, "No resource cache found. Couldn't apply update of resources!");
			}
		}

		if(CustomerConfig.isOchsnerEnabled()) {
			Long timestamp = bundle.getTimestamp();

			// These guards run after the config and resources were applied, so a missing id or
			// missing preferences only skips recording the timestamp.
			if(configId == null) return;
			if(ConfigUtils.prefs == null) return;

			String otsId = DeviceIds.toRawId(configId);

			if(timestamp == null) {
				ConfigUtils.prefs.edit().remove("ots-timestamp-" + otsId).commit();
			}
			else {
				ConfigUtils.prefs.edit().putLong("ots-timestamp-" + otsId, timestamp).commit();
			}
		}
	}

	/**
	 * Writes the bundle to a file named after the config id for a later loadUpdate. Nothing is
	 * written when the directory is missing.
	 */
	public static synchronized void saveUpdate(UpdateBundle bundle, String configId, File resourceCacheDir) {
		if(bundle == null || configId == null) return;
		if(resourceCacheDir == null || !resourceCacheDir.exists()) return;

		File bundleFile = new File(resourceCacheDir, "update-" + configId);

		Serializer.writeObjectToFile(bundleFile.getAbsolutePath(), bundle);
	}

	public static synchronized UpdateBundle loadUpdate(String configId, File resourceCacheDir) {
		if(configId == null) return null;
		if(resourceCacheDir == null || !resourceCacheDir.exists()) return null;

		File bundleFile = new File(resourceCacheDir, "update-" + configId);
		if(!bundleFile.exists()) return null;

		UpdateBundle result = Serializer.readObjectFromFile(bundleFile.getAbsolutePath(), UpdateBundle.class);

		// The file is deleted whatever was read, so a saved bundle is returned at most once; later
		// calls yield null until saveUpdate writes again.
		bundleFile.delete();

		return result;
	}

	/**
	 * A config and resource set carried together from download to file to apply; either part may
	 * be null.
	 */
	public static class UpdateBundle implements Serializable {

		private static final long serialVersionUID = 8694571114658186737L;

		public CloudConfig cloudConfig;
		public List<CloudResource> resources;

		/**
		 * Returns the newest of the config's modified time and the values ModifiedTimeExtractor
		 * collects from the resources, with -1 for a missing part. A config at 500 with resources
		 * at 700 and 300 gives 700; no config and no resources gives -1.
		 */
		public final long getTimestamp() {
			Collection<Long> timestamps = Collections.singleton(cloudConfig != null ? cloudConfig.modified.longValue() : -1L);
			
			if(resources != null) {
				timestamps = org.apache.commons.collections4.CollectionUtils.union(timestamps, 
						org.apache.commons.collections4.CollectionUtils.collect(resources, ModifiedTimeExtractor.getInstance()));
			}
			else {
				timestamps = org.apache.commons.collections4.CollectionUtils.union(timestamps, Collections.singleton(-1L));
			}
			
			long maxTimestamp = Collections.max(timestamps);
			
			return maxTimestamp;
		}
	}
}
