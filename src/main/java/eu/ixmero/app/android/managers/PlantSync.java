package eu.ixmero.app.android.managers;

import android.content.Context;

import eu.ixmero.app.R;
import eu.ixmero.app.android.support.AppRestarter;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.cloudaccess.ochsner.OtsServices;
import eu.ixmero.cloudaccess.ochsner.OtsStatus;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.util.DeviceIds;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.lang3.StringUtils;

public final class PlantSync {

    public static Map<String, Long> configTimeStamps = new HashMap<String, Long>();

    /**
     * Syncs plants from ots cloud.
     *
     * @param context context to restart app with
     * @return true if the login result was handled, false otherwise
     */
    public static boolean syncPlants(final Context context) {
        // Cleared first so that the stamps only reflect the current login.
        configTimeStamps.clear();
        final OtsStatus.Login login = OtsServices.login(ConfigUtils.getOtsUser(), ConfigUtils.getOtsPass());

        // Returns false when the login fails for any reason other than HTTP 401, or when it
        // succeeds without a plant list.
        if (login.success) {
            if (login.plantInfos != null) {
                // consider demo config always valid
                // if selected config is set, but is not part of ots site then we must reset it
                if (GlobalContext.configId != null
                        && !GlobalContext.configId.equals("demoochsner1")
                        && IterableUtils.find(login.plantInfos,
                        CurrentConfigFilter.getInstance()) == null) {
                    ConfigUtils.clearSelectedConfigId();
                    AppRestarter.restartWithWaitDialog(context);
                    return true;
                }

                for (final OtsStatus.PlantInfo info : login.plantInfos) {
                    // only store configs with cloud id
                    if (DeviceIds.isCloudId(info.configID)) {
                        final String configId = DeviceIds.toRawId(info.configID);
                        ConfigUtils.addConfigId(configId);

                        // An existing local description is kept; the cloud display name only fills
                        // in a missing one.
                        if (ConfigUtils.getConfigDescription(configId) == null) {
                            ConfigUtils.setConfigDescription(configId, info.displayName);
                        }

                        // add site id if present
                        final String otsSiteId = info.siteID;
                        if (configId != null && ConfigUtils.prefs != null) {
                            final String id = DeviceIds.toRawId(configId);

                            // A missing or empty site id removes any previously stored one.
                            if (otsSiteId != null && !otsSiteId.isEmpty()) {
                                ConfigUtils.prefs.edit().putString("ots-siteid-" + id, otsSiteId)
                                        .commit();
                            } else {
                                ConfigUtils.prefs.edit().remove("ots-siteid-" + id).commit();
                            }
                        }
                        // remember config time stamp
                        configTimeStamps.put(configId, info.configTimeStamp);
                    }
                }

                // remove configs not existing in ots cloud, but exclude the demo one
                for (final String configId : ConfigUtils.getConfigIdSet()) {
                    // Despite the name, rawId holds the toCloudId form, which is compared with
                    // configID as the cloud sends it.
                    final String rawId = DeviceIds.toCloudId(configId);

                    // demo config will be never in cloud
                    if (!"C-DEMO-OCHS-NER1".equals(rawId)) {

                        final OtsStatus.PlantInfo plantInfo = IterableUtils.find(login.plantInfos,
                                info -> StringUtils.equals(rawId, info.configID));

                        // not present on current ots account
                        if (plantInfo == null) {
                            ConfigUtils.removeConfig(configId);
                        }
                    }
                }

                return true;
            }
        } else if (login.message.contains("HTTP 401")) {
            // reset selected config, or remove all cached configs except the demo one

            if (GlobalContext.configId != null) {
                ToastUtils.showToastFromContext(context, R.string.wrong_username_or_password);
                ConfigUtils.clearSelectedConfigId();
                AppRestarter.restartWithWaitDialog(context);
            } else {
                for (final String id : ConfigUtils.getConfigIdSet()) {
                    if (!"demoochsner1".equals(id)) {
                        ConfigUtils.removeConfig(id);
                    }
                }

                ConfigUtils.setOtsUser(null);
                ConfigUtils.setOtsPass(null);
            }
            return true;
        }
        return false;
    }
}
