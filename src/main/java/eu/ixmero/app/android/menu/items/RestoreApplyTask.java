/*
 * Background step of a restore that, for each chosen ConfigBackup, downloads the config through
 * UpdateManager, replaces any local copy and writes the backup's per-config settings into
 * ConfigUtils.prefs. RestoreMenuItem.downloadConfigs starts it on a new thread together with a
 * wait dialog, which run closes at the end. Afterwards it asks a LauncherActivity context to show
 * its home screen, and it shows a success toast only when every entry was written.
 */
package eu.ixmero.app.android.menu.items;

import android.content.Context;
import android.content.SharedPreferences;

import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.LauncherActivity;
import eu.ixmero.app.android.managers.UpdateManager;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.cloudaccess.api2.ConfigBackup;
import eu.ixmero.util.AppLog;

import java.util.List;
import java.util.Map;

final class RestoreApplyTask implements Runnable {

    /**
     * Elements are ConfigBackup instances; run casts the raw list.
     */
    private final List configs;
    private final Context context;
    private final MaterialDialog dialog;

    private RestoreApplyTask(final List configs, final Context context, final MaterialDialog dialog) {
        this.configs = configs;
        this.context = context;
        this.dialog = dialog;
    }

    public static Runnable create(final List configs, final Context context,
            final MaterialDialog dialog) {
        return new RestoreApplyTask(configs, context, dialog);
    }

    @Override
    public final void run() {
        // Counts the entries whose preference commit succeeded; it is compared with the list size
        // at the end.
        int restored = 0;
        for (final ConfigBackup config : (List<ConfigBackup>) this.configs) {
            // Entries with a null or empty id, or any entry while ConfigUtils.context is unset,
            // are skipped without a log line and are not counted, which suppresses the success
            // toast.
            if (config != null && config.configId != null && !config.configId.isEmpty()
                    && ConfigUtils.context != null) {
                // The download targets the app files directory; a null bundle, or one without
                // cloudConfig, is logged and skipped below.
                final UpdateManager.UpdateBundle bundle = UpdateManager.fetchUpdate(config.configId, null,
                        ConfigUtils.context.getFilesDir());
                if (bundle != null && bundle.cloudConfig != null) {
                    // Read before any removal so the existing password can be written back under
                    // its key further down.
                    final String oldPassword = ConfigUtils.getPassword(config.configId);
                    // Only a config that loads locally is removed first; a new id goes straight to
                    // applyUpdate.
                    if (ConfigUtils.loadConfig(config.configId) != null) {
                        ConfigUtils.removeConfig(config.configId);
                    }
                    UpdateManager.applyUpdate(config.configId, bundle, ConfigUtils.context.getFilesDir());
                    ConfigUtils.addConfigId(config.configId);
                    // All settings for this config go into one editor and are written by a single
                    // commit.
                    final SharedPreferences.Editor editor = ConfigUtils.prefs.edit();
                    if (config.hosts != null) {
                        // Keys join a prefix, the config id and the map key with no separator: for
                        // config id abc and map key 1 the host key is host-abc1.
                        for (final Map.Entry<String, String> entry : config.hosts.entrySet()) {
                            editor.putString("host-" + config.configId + entry.getKey(), entry.getValue());
                        }
                    }
                    if (config.ports != null) {
                        for (final Map.Entry<String, Long> entry : config.ports.entrySet()) {
                            editor.putLong("port-" + config.configId + entry.getKey(), entry.getValue());
                        }
                    }
                    if (config.cloudApIds != null) {
                        for (final Map.Entry<String, String> entry : config.cloudApIds.entrySet()) {
                            editor.putString("cloud-ap-id-" + config.configId + entry.getKey(), entry.getValue());
                        }
                    }
                    if (config.cloudApPorts != null) {
                        for (final Map.Entry<String, Long> entry : config.cloudApPorts.entrySet()) {
                            editor.putLong("cloud-port-" + config.configId + entry.getKey(), entry.getValue());
                        }
                    }
                    if (config.secret != null) {
                        editor.putString("secret-" + config.configId, config.secret);
                    }
                    if (config.location != null) {
                        editor.putString("location-" + config.configId, config.location);
                    }
                    if (config.favorites != null) {
                        editor.putString("favorites-" + config.configId, config.favorites);
                    }
                    if (config.label != null) {
                        editor.putString("config-desc-" + config.configId, config.label);
                    }
                    if (config.language != null) {
                        editor.putString("language-" + config.configId, config.language);
                    }
                    if (config.graphs != null) {
                        editor.putString("graphs-" + config.configId, config.graphs);
                    }
                    if (config.graphRanges != null) {
                        editor.putString("graph-ranges-" + config.configId, config.graphRanges);
                    }
                    // Written only when a password existed before, so a config without one gains
                    // no password key.
                    if (oldPassword != null) {
                        editor.putString("password-" + config.configId, oldPassword);
                    }
                    // Marks the config as stored whichever optional fields were present.
                    editor.putBoolean("stored-" + config.configId, true);
                    if (editor.commit()) {
                        restored++;
                    }
                } else {
                    AppLog.warn("Could not download config for id " + config.configId);
                }
            }
        }
        // Home is shown only when the context is a LauncherActivity; for other contexts the wait
        // dialog is just dismissed.
        if (this.context instanceof LauncherActivity) {
            ((LauncherActivity) this.context).showHome();
        }
        this.dialog.dismiss();
        // Worked case: three configs where one download fails give restored 2, so no success toast
        // appears; the failure was only logged above.
        if (restored == this.configs.size()) {
            ToastUtils.showToastFromContext(this.context, R.string.configurations_restored_successfully);
        }

    }
}
