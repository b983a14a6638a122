/*
 * Keeps the app's settings and stored configurations in one private SharedPreferences file and two
 * folders under the app's files directory: "configs" holds each config's JSON and "configsBin"
 * holds a serialized binary copy that loads faster. initialize must run before most other calls.
 * It sets the folders, points GlobalContext.storage at the lookups here, upgrades older preference
 * layouts one step at a time and drops binary copies when the app version changes. Configs come in
 * through importExternalConfigs, loadBundle or storeConfig and are listed in a shared id set;
 * activateConfig then loads one into GlobalContext along with its polling mode, features, MAC map,
 * token and logged-in roles. Most per-config getters read GlobalContext.configId, so they only
 * answer once a config is active. Per-controller keys join a prefix, the config id and the
 * controller uid with no separator, and a missing override falls back to the value in the loaded
 * config.
 */
package eu.ixmero.app.android.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.google.gson.reflect.TypeToken;

import eu.ixmero.app.R;
import eu.ixmero.app.android.managers.CrashReporter;
import eu.ixmero.app.android.managers.LauncherDisabler;
import eu.ixmero.app.android.managers.UpdateManager;
import eu.ixmero.bundle.AppConfig;
import eu.ixmero.bundle.Bundle2;
import eu.ixmero.bundle.ConfigLoader;
import eu.ixmero.climatix.RegisterDatabase;
import eu.ixmero.cloudaccess.api2.CloudConfig;
import eu.ixmero.cloudaccess.api2.CloudResource;
import eu.ixmero.cloudaccess.api2.ConfigBackup;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.device.AbstractDevice;
import eu.ixmero.ft12.Controller;
import eu.ixmero.ft12.ControllerRegistry;
import eu.ixmero.ft12.PollingSpeed;
import eu.ixmero.member.listener.GenericMemberDatabase;
import eu.ixmero.data.member.MemberDatabase;
import eu.ixmero.info.RoleInfo;
import eu.ixmero.info.controllerinfo.ClimatixJSONControllerInfo;
import eu.ixmero.info.controllerinfo.ClimatixModbusControllerInfo;
import eu.ixmero.info.controllerinfo.CloudType;
import eu.ixmero.info.controllerinfo.ConnectionSelection;
import eu.ixmero.info.controllerinfo.ControllerInfo;
import eu.ixmero.info.deviceinfo.AdvancedPresetsInfo;
import eu.ixmero.poller.PollerDatabase;
import eu.ixmero.resourcemanagment.ResourceCache;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.CloudPresetSource;
import eu.ixmero.util.Customer;
import eu.ixmero.util.CustomerConfig;
import eu.ixmero.util.DeviceIds;
import eu.ixmero.util.Serializer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.log4j.Level;

/**
 * All state is static and shared by the whole process. initPrefs, initialize, activateConfig and
 * the MAC methods are synchronized on the class; the other getters and setters are not, so their
 * read-modify-write steps on JSON maps can interleave when called from several threads.
 */
@SuppressWarnings("deprecation")
public final class ConfigUtils {

    /**
     * Id and timestamp of the config that activateConfig last loaded. A request is skipped only
     * when both match, and clearGlobalContext nulls both so the next activation always reloads.
     */
    private static Long loadedConfigTimestamp;
    private static String loadedConfigId;
    /**
     * Null until initPrefs runs. Most accessors below check it and, while it is null, return null,
     * false or an empty collection, or do nothing, instead of throwing.
     */
    public static SharedPreferences prefs;
    /**
     * Set only by initialize. loadConfig, storeConfig and removeConfig build file paths from
     * these, so they depend on initialize having run.
     */
    private static File configsDir, binaryConfigsDir;
    /**
     * Application context saved by initPrefs. activateConfig and removeConfig return early while
     * it is null, and importExternalConfigs and loadBundle use it for the files directory.
     */
    public static Context context;
    /**
     * Guards initialize so that the folders, migrations and app-version check run once per
     * process.
     */
    private static boolean initialized;

    /**
     * Idempotent: once prefs is set, later calls return at once, so a different context passed
     * later is ignored. Keeps the application context rather than the one passed in and opens the
     * private "IxmeroSettings" file that every other method reads and writes.
     */
    public static synchronized void initPrefs(Context context) {
        if (prefs != null) {
            return;
        }
        AppLog.log(Level.INFO, "Initializing ConfigUtils prefs");
        ConfigUtils.context = context.getApplicationContext();
        prefs = context.getSharedPreferences("IxmeroSettings", Context.MODE_PRIVATE);
    }

    /**
     * Calls initPrefs itself, so it can be the first call made. The flag is set only at the end,
     * so an exception partway through leaves it false and a later call repeats every step.
     */
    public static synchronized void initialize(Context context) {
        if (initialized) {
            return;
        }
        initPrefs(context);
        AppLog.log(Level.INFO, "Initializing ConfigUtils");
        configsDir = new File(context.getFilesDir(), "configs");
        binaryConfigsDir = new File(context.getFilesDir(), "configsBin");
        // mkdir creates a single level, which is enough because the files directory returned by
        // the context already exists.
        if (!configsDir.isDirectory()) {
            configsDir.mkdir();
        }
        if (!binaryConfigsDir.isDirectory()) {
            binaryConfigsDir.mkdir();
        }

        GlobalContext.dateFormat = DateTimeUtils.createTimeFormat(context, false, true);

        // Lets shared code that has no Android context reach the cloud credentials, per-controller
        // connection settings and advanced presets kept here. Each method forwards to the matching
        // static method, so the answers follow whatever config is active in GlobalContext at call
        // time, not the one active when this object was built.
        GlobalContext.storage = new CloudPresetSource() {

            @Override
            public String getIcCloudUsername() {
                return getOtsUser();
            }

            @Override
            public String getIcCloudPassword() {
                return getOtsPass();
            }

            @Override
            public String getIcCloudSiteId(String controllerUid) {
                return getOtsSiteId(controllerUid);
            }

            @Override
            public String getHost(String controllerUid) {
                return ConfigUtils.getHost(controllerUid);
            }

            @Override
            public Long getPort(String controllerUid) {
                return ConfigUtils.getPort(controllerUid);
            }

            @Override
            public Long getCloudPort(String controllerUid) {
                return ConfigUtils.getCloudPort(controllerUid);
            }

            @Override
            public String getCloudApId(String controllerUid) {
                return ConfigUtils.getCloudApId(controllerUid);
            }

            @Override
            public String getPassword(String controllerUid) {
                return ConfigUtils.getPassword(controllerUid);
            }

            @Override
            public CloudType getCloudType(String controllerUid) {
                return ConfigUtils.getCloudType(controllerUid);
            }

            @Override
            public Collection<AdvancedPresetsInfo.AdvancedPresetInfo> getAdvancedPresets(String configId, String controllerUid) {
                return ConfigUtils.getAdvancedPresets(configId, controllerUid);
            }
        };

        // Move preferences from version 0 to version 1
        if (getPrefsVersion() == 0) {
            // The checks run in sequence and each migration stores its new version before the next
            // check. A fresh install at version 0 therefore passes through v1, v2 and v3 in this
            // single call, a store at version 2 runs only v3, and one already at version 3 skips
            // all three.
            migrateToV1();
        }

        // Move preferences from version 1 to version 2
        if (getPrefsVersion() == 1) {
            migrateToV2();
        }

        // Move preferences from version 2 to version 3
        if (getPrefsVersion() == 2) {
            migrateToV3();
        }

        // Cached binary configs are dropped whenever the app version changes
        String storedAppVersion = prefs.getString("appVersion", null);
        // ObjectUtils.equals treats a null and a value as unequal, so a first run with no stored
        // version also clears the folder. Each deleted file is rebuilt by loadConfig from its JSON
        // file the next time that config loads.
        if (!org.apache.commons.lang3.ObjectUtils.equals("2.23.6", storedAppVersion)) {
            AppLog.info("Updating stored app version: " + storedAppVersion + " -> 2.23.6");
            for (File file : binaryConfigsDir.listFiles()) {
                AppLog.info("Removing cached binary config file + " + file.getName());
                file.delete();
            }
            // commit writes synchronously, so the new version is on disk before initialize marks
            // itself done.
            prefs.edit().putString("appVersion", "2.23.6").commit();
        }

        initialized = true;
    }

    /**
     * Scans the "Ixmero" folder on external storage for .ihb bundles and merges them into the
     * stored configs. A bundle with an unknown id is loaded at once. One newer than the stored
     * copy is staged through UpdateManager instead of overwriting it, and an equal or older one is
     * ignored. Any exception ends the whole import with a log entry, including the local-mode
     * cleanup, and leaves the configs already handled in place.
     */
    @SuppressWarnings("unchecked")
    public static void importExternalConfigs() {
        AppLog.log(Level.INFO, "Importing external configs");
        try {
            File externalDir = new File(Environment.getExternalStorageDirectory(), "Ixmero");
            // Ids of every bundle accepted in this run, collected for the local-mode cleanup at
            // the end; bundles rejected by the customer check are not added.
            Set<String> importedConfigIds = new HashSet<String>();

            if (!externalDir.isDirectory()) {
                AppLog.info("No external folder found");
            } else if (externalDir.list() == null) {
                AppLog.info("Unable to list external folder");
            } else {
                AppLog.info(externalDir.list());

                for (File file : externalDir.listFiles()) {
                    AppLog.info("Importing file " + file.getAbsolutePath());
                    // Only names ending in ".ihb" are read; a null result from loadFromFile skips
                    // the file without a log entry of its own.
                    if (file.getName().endsWith(".ihb")) {
                        Bundle2 options = Bundle2.loadFromFile(file.getAbsolutePath(), false);
                        if (options != null) {
                            // Branded builds accept a bundle only when its cloud config names one
                            // of their customer ids; other bundles are logged and skipped.
                            if (CustomerConfig.isNotIxmero() && !CustomerConfig.isCustomerIdIn(options.cloudConfig.customer)) {
                                AppLog.error("This configuration belongs to a different company than this branded app");
                                continue;
                            }

                            importedConfigIds.add(options.cloudConfig.id);

                            // -1 marks no stored copy. getConfigTimestamp also yields -1 for a
                            // known id that has no timestamp key, and that case takes the same
                            // fresh-load path.
                            long internalTimestamp = hasConfigId(options.cloudConfig.id)
                                    ? getConfigTimestamp(options.cloudConfig.id) : -1;
                            AppLog.info("Internal timestamp: " + internalTimestamp
                                    + ", external timestamp: " + options.cloudConfig.modified);

                            // Example: a stored timestamp of 1000 and a bundle at 2000 stage an
                            // update; a stored 2000 with a bundle at 1000, or both at 2000, change
                            // nothing.
                            if (internalTimestamp == -1) {
                                loadBundle(options);
                            } else if (internalTimestamp < options.cloudConfig.modified) {
                                UpdateManager.UpdateBundle updateBundle = new UpdateManager.UpdateBundle();
                                updateBundle.cloudConfig = options.cloudConfig;
                                updateBundle.resources = options.cloudResources;
                                // The update is written under the files directory for
                                // UpdateManager, and the stored config is left as it is.
                                // addConfigId does nothing here, because this branch is only
                                // reached for an id that is already known.
                                UpdateManager.saveUpdate(updateBundle, options.cloudConfig.id, context.getFilesDir());
                                addConfigId(options.cloudConfig.id);
                            }
                        }
                    }
                }
            }

            // Remove configs which were not found in .ihb files (deleted Bundles)
            if (GlobalContext.localMode) {
                // getConfigIdSet returns a copy, so removeConfig can rewrite the stored id set
                // while this loop runs.
                for (String id : getConfigIdSet()) {
                    if (!importedConfigIds.contains(id)) {
                        AppLog.info("Deleting config removed from bundles: " + id);
                        removeConfig(id);
                    }
                }
            }

        } catch (Exception e) {
            AppLog.error("Error loading external configs", e);
        }
    }

    /**
     * Registers the id, writes the config JSON and its metadata through storeConfig, then fills
     * that config's resource cache. Each resource is added with false, and commit writes the cache
     * once after the loop.
     */
    public static void loadBundle(Bundle2 options) {
        AppLog.info("Loading bundle " + options);

        addConfigId(options.cloudConfig.id);
        storeConfig(options.cloudConfig);

        ResourceCache cache = ResourceCache.getInstance(context.getFilesDir(), options.cloudConfig.id);
        for (CloudResource resource : options.cloudResources) {
            cache.addResource(resource, false);
        }
        cache.commit();
    }

    /**
     * Created as a random UUID on the first call and persisted with commit, so later calls return
     * the same value for as long as the preference exists.
     */
    public static String getDeviceId() {
        String result = prefs.getString("deviceID", null);
        if (result == null) {
            result = UUID.randomUUID().toString();
            prefs.edit().putString("deviceID", result).commit();
        }
        return result;
    }

    /**
     * A missing key reads as 0, which is how both a fresh install and a store that predates
     * versioning enter the migration chain.
     */
    private static long getPrefsVersion() {
        return prefs.getLong("prefsVersion", 0);
    }

    /**
     * Rewrites v0 single-controller keys as per-controller keys for the uid "climatix". Each key
     * gets that uid appended, and the MAC and the initialized flag move into JSON maps keyed by
     * it. Example for config "abc": "host-abc" becomes "host-abcclimatix". All edits and the new
     * version go into one editor and are written by a single commit.
     */
    private static void migrateToV1() {
        Set<String> configIds = getConfigIdSet();

        if (configIds.isEmpty()) {
            AppLog.log(Level.INFO, "Creating v1 preferences");
        } else {
            AppLog.info("Converting preferences from v0 to v1 for " + configIds.size() + " configs");
        }

        SharedPreferences.Editor editor = prefs.edit();

        for (String configId : configIds) {
            // MACs
            {
                String mac = prefs.getString("mac-" + configId, null);
                if (mac != null && !mac.isEmpty()) {
                    // A value that starts with "[" is taken as already migrated and copied
                    // unchanged; any other value becomes a one-entry map from "climatix" to the
                    // MAC.
                    if (mac.startsWith("[")) {
                        // MAC is already migrated
                        editor.putString("macs-" + configId, mac);
                    } else {
                        // Migrate as Climatix MAC
                        Map<String, String> macs = new HashMap<String, String>();
                        macs.put("climatix", mac);
                        editor.putString("macs-" + configId, GlobalContext.gson.toJson(macs));
                    }
                }
                // The old key is removed even when it was empty, so no v0 MAC key survives the
                // step.
                editor.remove("mac-" + configId);
            }

            // Initialization state
            {
                // This local hides the static field of the same name. The old flag is only read
                // here, and its key is left in place.
                boolean initialized = prefs.getBoolean("initialized-" + configId, false);
                if (initialized) {
                    Map<String, Controller.InitState> status = new HashMap<String, Controller.InitState>();
                    status.put("climatix", Controller.InitState.INITIALIZED);
                    editor.putString("controllers-init-status-" + configId, GlobalContext.gson.toJson(status));
                }
            }

            // Host
            {
                String host = prefs.getString("host-" + configId, null);
                if (host != null && !host.isEmpty()) {
                    editor.putString("host-" + configId + "climatix", host);
                }
                editor.remove("host-" + configId);
            }

            // AP-ID
            {
                String cloudApId = prefs.getString("cloud-ap-id-" + configId, null);
                if (cloudApId != null && !cloudApId.isEmpty()) {
                    editor.putString("cloud-ap-id-" + configId + "climatix", cloudApId);
                }
                editor.remove("cloud-ap-id-" + configId);
            }

            // Cloud Password
            {
                String password = prefs.getString("password-" + configId, null);
                if (password != null && !password.isEmpty()) {
                    editor.putString("password-" + configId + "climatix", password);
                }
                editor.remove("password-" + configId);
            }

            // Port
            {
                // 0 is the getLong default for a missing key, so only positive stored ports move;
                // a stored 0 or a negative value is dropped with the old key.
                long port = prefs.getLong("port-" + configId, 0);
                if (port > 0) {
                    editor.putLong("port-" + configId + "climatix", port);
                }
                editor.remove("port-" + configId);
            }

            // Cloud Port
            {
                long cloudPort = prefs.getLong("cloud-port-" + configId, 0);
                if (cloudPort > 0) {
                    editor.putLong("cloud-port-" + configId + "climatix", cloudPort);
                }
                editor.remove("cloud-port-" + configId);
            }

            // Connection
            {
                // Besides gaining the uid suffix, the value moves from the connection-type key
                // name to the connection-selection name that getConnectionSelection reads.
                String connectionType = prefs.getString("connection-type-" + configId, null);
                if (connectionType != null && !connectionType.isEmpty()) {
                    editor.putString("connection-selection-" + configId + "climatix", connectionType);
                }
                editor.remove("connection-type-" + configId);
            }

        }

        editor.putLong("prefsVersion", 1);
        editor.commit();

        AppLog.info("v1 preferences ready");
    }

    /**
     * Marks every config known at this point as stored, so isStored answers true for configs kept
     * before the flag existed. An empty id set only advances the version.
     */
    private static void migrateToV2() {
        Set<String> configIds = getConfigIdSet();

        if (configIds.isEmpty()) {
            AppLog.log(Level.INFO, "Creating v2 preferences");
        } else {
            AppLog.info("Converting preferences from v1 to v2 for " + configIds.size() + " configs");
        }

        SharedPreferences.Editor editor = prefs.edit();

        // All currently selected configs considered as stored
        for (String configId : configIds) {
            editor.putBoolean("stored-" + configId, true);
        }

        editor.putLong("prefsVersion", 2);
        editor.commit();

        AppLog.info("v2 preferences ready");
    }

    /**
     * Moves each config's JSON text from its "config-" preference into a file named by its id. A
     * config whose file write throws keeps its preference entry, and the version still becomes 3;
     * loadConfig's preference fallback can still read that entry later. The local folder path is
     * the same one that initialize has already set.
     */
    private static void migrateToV3() {
        AppLog.log(Level.INFO, "Converting preferences v2 -> v3");

        SharedPreferences.Editor editor = prefs.edit();

        // Migrate config data from Prefs to file
        File configsDir = new File(context.getFilesDir(), "configs");
        if (!configsDir.isDirectory()) {
            configsDir.mkdir();
        }
        for (String configId : getConfigIdSet()) {
            try {
                // A config without the key was already file-based or never had data. It is
                // skipped, and nothing is removed for it.
                String data = prefs.getString("config-" + configId, null);
                if (data == null) {
                    AppLog.info("Not upgrading config location - no data stored for id " + configId);
                    continue;
                }

                String configFileName = new File(configsDir, configId).getAbsolutePath();
                Serializer.writeStringToFile(configFileName, data);
            } catch (Exception e) {
                AppLog.error(e);
                continue;
            }
            editor.remove("config-" + configId);
        }

        editor.putLong("prefsVersion", 3);
        editor.commit();

        AppLog.info("v3 preferences ready");
    }

    // ####### Getters and setters

    public static List<String> getSortedConfigIds() {
        // Sorted without regard to case; example: "b", "A", "c" come back as "A", "b", "c". The
        // list is a new copy, so callers may change it freely.
        List<String> ids = new ArrayList<String>(getConfigIdSet());
        Collections.sort(ids, (first, second) -> first.compareToIgnoreCase(second));
        return ids;
    }

    /**
     * Tries three sources in turn, each only when the previous one gave nothing: the binary cache,
     * the compressed JSON file, then JSON text left in preferences by older layouts. A successful
     * JSON read refreshes the binary cache for the next call. Returns null for a null or empty id,
     * or when no source yields a config; each step logs and catches its own exceptions.
     */
    public static AppConfig loadConfig(String configId) {
        if (configId == null || configId.isEmpty()) {
            return null;
        }

        AppConfig config = null;
        // Files and preference keys are named by the id after DeviceIds.toRawId, so the lookups
        // below use that form rather than the one passed in.
        String normalizedConfigId = DeviceIds.toRawId(configId);
        File jsonFile = new File(configsDir, normalizedConfigId);
        File binFile = new File(binaryConfigsDir, normalizedConfigId);

        // Try to load binary config
        if (binFile.exists() && jsonFile.exists()) {
            try {
                AppLog.info("Loading binary config");
                config = Serializer.readObjectFromFile(binFile.getAbsolutePath(), AppConfig.class);
                AppLog.info("Binary config loaded");
                // A cache that reads as null or reports a version below 5 is deleted and the JSON
                // path runs instead. Error is caught as well as Exception, so a cache that fails
                // while being read also falls through to JSON.
                if (config != null && config.getVersion() >= 5) {
                    config.initialize();
                    AppLog.info("Binary config initialized");
                } else {
                    AppLog.info("Binary config version incompatible. Deleting.");
                    binFile.delete();
                    config = null;
                }
            } catch (Exception|Error e) {
                AppLog.error("Cached config could not be loaded", e);
                config = null;
            }
        }

        // Try to load JSON
        if (config == null && jsonFile.exists()) {
            try {
                AppLog.info("Deserializing JSON config from file");
                config = (AppConfig) new ConfigLoader().fromReader(Serializer.openCompressedReader(jsonFile.getAbsolutePath(), null));
                AppLog.info("Config deserialized");
                // Checked again after the parse: if the JSON file was deleted in the meantime, no
                // binary file is written, so no cache is left behind for a config that is gone.
                if (!jsonFile.exists()) {
                    AppLog.info("Config file was deleted while loading");
                } else {
                    AppLog.info("Storing binary config");
                    Serializer.writeObjectToFile(binFile.getAbsolutePath(), config);
                    AppLog.info("Binary config stored");
                }
            } catch (Exception|Error e) {
                AppLog.error("JSON config could not be loaded from file", e);
            }
        }

        // Fallback, reads data from preferences.
        if (config == null && prefs.contains("config-" + normalizedConfigId)) {
            try {
                AppLog.info("Deserializing JSON config from preferences");
                // JSON read from the preference is cached as binary, and then the preference entry
                // is removed so that the entry is not parsed again. A failure before the removal
                // keeps the entry for the next call.
                config = (AppConfig) new ConfigLoader().fromString(prefs.getString("config-" + normalizedConfigId, null));
                AppLog.info("Config deserialized and initialized");
                if (!prefs.contains("config-" + normalizedConfigId)) {
                    AppLog.info("Config data was deleted from preferences while loading");
                } else {
                    AppLog.info("Storing binary config");
                    Serializer.writeObjectToFile(binFile.getAbsolutePath(), config);
                    AppLog.info("Binary config stored");
                }
                prefs.edit().remove("config-" + normalizedConfigId).commit();
                AppLog.info("JSON config removed from preferences");
            } catch (Exception e) {
                AppLog.error("Cached config could not be loaded", e);
            }
        }

        if (config == null) {
            AppLog.warn("No cached config");
        }

        return config;
    }

    /**
     * Persists the normalized id as the selection and copies it into GlobalContext.configId. A
     * null or empty id clears both and returns true. An id that toRawId turns into null also
     * clears both but returns false, as does any call made before initPrefs.
     */
    public static boolean selectConfigId(String configId) {
        if (prefs == null) {
            return false;
        }
        AppLog.info("Selecting configId " + configId);

        String normalizedConfigId = DeviceIds.toRawId(configId);
        if (configId != null && !configId.isEmpty()) {
            if (normalizedConfigId == null) {
                AppLog.warn("Unable to normalize config ID " + configId);
                prefs.edit().remove("configID").commit();
                GlobalContext.configId = null;
                return false;
            }

            prefs.edit().putString("configID", normalizedConfigId).commit();
            GlobalContext.configId = normalizedConfigId;

        } else {
            prefs.edit().remove("configID").commit();
            GlobalContext.configId = null;
        }

        AppLog.info("Config ID " + configId + " selected");
        return true;
    }

    /**
     * The persisted selection, which can differ from GlobalContext.configId because activateConfig
     * sets the latter without touching this key.
     */
    private static String getSelectedConfigId() {
        return prefs == null ? null : prefs.getString("configID", null);
    }

    /**
     * Clears the active id and then the stored one. Unlike clearGlobalContext, it leaves pollers,
     * controllers and other loaded state running.
     */
    public static void clearSelectedConfigId() {
        if (prefs == null) {
            return;
        }
        GlobalContext.configId = null;
        prefs.edit().remove("configID").commit();
    }

    /**
     * Writes a cloud config's JSON to its file and records its customer, modified time and
     * features. Outside local mode the config must parse; a null config, an id that toRawId
     * rejects, or a config that does not parse is logged and nothing is written.
     */
    public static void storeConfig(CloudConfig cloudConfig) {
        AppLog.log(Level.INFO, "Storing config");

        if (cloudConfig == null) {
            AppLog.log(Level.ERROR, "Storing null config");
            return;
        }

        String configId = DeviceIds.toRawId(cloudConfig.id);
        if (configId == null || (!GlobalContext.localMode && cloudConfig.getParsedConfig() == null)) {
            AppLog.log(Level.ERROR, "Storing invalid config");
            return;
        }

        // The binary copy is deleted first because loadConfig prefers it whenever both files
        // exist; if kept, it would go on serving the old config after the JSON changed.
        File binFile = new File(binaryConfigsDir, configId);
        if (binFile.delete()) {
            AppLog.info("Config binary file deleted");
        }

        // Config data
        AppLog.info("Writing JSON config file");
        String configFileName = new File(configsDir, configId).getAbsolutePath();
        Serializer.writeStringToFile(configFileName, cloudConfig.data);
        AppLog.info("Writing JSON config file finished");

        // Drops any JSON left in preferences by the older layout, so it cannot come back through
        // loadConfig's fallback.
        if (prefs.contains("config-" + configId)) {
            prefs.edit().remove("config-" + configId).commit();
            AppLog.info("Config data deleted from preferences");
        }

        setCustomer(configId, cloudConfig.customer);
        // This timestamp is what importExternalConfigs compares against bundle times, and what
        // activateConfig uses to tell a changed config from the one already loaded.
        setConfigTimestamp(configId, cloudConfig.modified);
        setFeatures(configId, cloudConfig.features);

        AppLog.info("Config " + cloudConfig.id + " successfully stored");
    }

    /**
     * Makes one stored config the active one in GlobalContext. Returns false with nothing changed
     * when the same id at the same stored timestamp is already loaded. Returns false after
     * clearing the old state when the config cannot be loaded, and true once everything is set.
     */
    public synchronized static boolean activateConfig(String configId) {
        if (configId == null || context == null) {
            return false;
        }
        configId = DeviceIds.toRawId(configId);

        // Skip if this config is already loaded
        if (loadedConfigTimestamp != null && loadedConfigId != null) {
            // Example: with "abc" loaded at 1000, asking for "abc" again while the stored
            // timestamp is still 1000 returns false; once storeConfig records 1200, the same call
            // reloads it.
            long newConfigTimestamp = getConfigTimestamp(configId);
            if (loadedConfigId.equals(configId) && loadedConfigTimestamp.equals(newConfigTimestamp)) {
                AppLog.info("Config already loaded: " + configId);
                return false;
            }
        }

        AppLog.info("Clearing global context before loading config: " + configId);
        // The old config's pollers, controllers, timer and session are stopped before anything new
        // is installed. This happens even when the load below fails, which leaves no config
        // active.
        clearGlobalContext();

        // Loading new config
        AppLog.info("Loading config for configId: " + configId);

        GlobalContext.themeStore = loadConfig(configId);
        if (GlobalContext.themeStore == null) {
            AppLog.info("No stored config for configId " + configId + " found");
            return false;
        }

        // Must be set before the lookups below, because getFeatures and getMacs read
        // GlobalContext.configId and the secret, location and timestamp reads take it as their
        // key.
        GlobalContext.configId = configId;
        GlobalContext.customer = getCustomer(configId);

        try {
            // A stored name that matches no PollingSpeed constant makes valueOf throw; the catch
            // then deletes the preference and uses NORMAL.
            PollingSpeed mode = PollingSpeed.valueOf(prefs.getString("polling", "").toUpperCase(Locale.US));
            if (mode != null) {
                GlobalContext.runMode = mode;
            } else {
                GlobalContext.runMode = PollingSpeed.NORMAL;
            }
        } catch (Exception e) {
            // Stored invalid polling mode
            prefs.edit().remove("polling").commit();
            GlobalContext.runMode = PollingSpeed.NORMAL;
        }

        GlobalContext.features = getFeatures();
        GlobalContext.properties = getMacs();

        GlobalContext.secret = GlobalContext.configId == null || prefs == null ? null
                : prefs.getString("secret-" + GlobalContext.configId, null);
        GlobalContext.location = getLocation(GlobalContext.configId);
        // Same key and -1 default as getConfigTimestamp, so the skip test at the top compares the
        // same value next time.
        GlobalContext.lastSyncTime = GlobalContext.configId == null || prefs == null ? null
                : prefs.getLong("config-timestamp-" + GlobalContext.configId, -1L);

        // Remember loaded config standard attributes
        loadedConfigTimestamp = GlobalContext.lastSyncTime;
        loadedConfigId = GlobalContext.configId;

        // A set holding only null means no role is logged in; reloadAuthorization replaces it with
        // the roles whose stored login matches.
        GlobalContext.roles = new HashSet<RoleInfo>();
        GlobalContext.roles.add(null);

        reloadAuthorization();
        GlobalContext.token = getToken(GlobalContext.configId);
        LauncherDisabler.init(context);

        return true;
    }

    /**
     * Recomputes which roles are logged in for the active config and sets auto-logout timers for
     * them. Any earlier timer is cancelled first, so each call replaces all pending logouts. A
     * role counts as logged in when the login stored for its uid equals its password, with a null
     * password read as "". Example: a role with a null password and a stored login of "" matches,
     * while one with no stored login does not.
     */
    public static void reloadAuthorization() {
        AppLog.log(Level.INFO, "Reloading authorization");

        if (GlobalContext.timer != null) {
            GlobalContext.timer.cancel();
            GlobalContext.timer = null;
        }

        if (GlobalContext.roles == null) {
            AppLog.log(Level.ERROR, "GlobalContext.authorizedUsers == null");
            return;
        }

        // With no loaded config there are no roles to check: GlobalContext.roles keeps its
        // previous value, and the timer stays null after the cancel above.
        if (GlobalContext.themeStore == null) {
            AppLog.log(Level.ERROR, "GlobalContext.config == null");
            return;
        }

        GlobalContext.timer = new Timer("User logout timer");

        Set<RoleInfo> result = new HashSet<RoleInfo>();
        result.add(null);

        for (final RoleInfo role : GlobalContext.themeStore.roles.getChildrenOfType(RoleInfo.class)) {
            if (role == null) {
                AppLog.error("User is null", new Exception());
                continue;
            }

            String configId = GlobalContext.configId;

            String currentLogin = getLogin(configId, role.getUid());
            String password = role.password == null ? "" : role.password;

            // User is logged in
            if (org.apache.commons.lang3.ObjectUtils.equals(password, currentLogin)) {
                result.remove(null);
                result.add(role);

                // Logout role after some time
                if (role.getTimeout() != 0) {
                    // Get login time from preferences
                    org.joda.time.DateTime loginTime = getLoginTime(configId, role.getUid());
                    if (loginTime == null) {
                        loginTime = org.joda.time.DateTime.now();
                        setLoginTime(configId, role.getUid(), loginTime);
                    }

                    // Example: a login at 10:00 with a timeout of 15 ends at 10:15. Checked at
                    // 10:05, the delay is 600000 ms and a timer is set; checked at 10:20, the
                    // delay is negative and the login and its time are cleared at once.
                    long logoutTimeDiff = new org.joda.time.DateTime(loginTime).plusMinutes(role.getTimeout().intValue()).getMillis()
                            - System.currentTimeMillis();

                    if (logoutTimeDiff < 0) {
                        setLogin(configId, role.getUid(), null);
                        setLoginTime(configId, role.getUid(), null);
                        result.remove(role);
                    } else {
                        final String activeConfigId = configId;
                        GlobalContext.timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // The task does nothing if another config became active in the
                                // meantime, so a timer set for one config never logs out a user of
                                // another.
                                if (!org.apache.commons.lang3.ObjectUtils.equals(GlobalContext.configId, activeConfigId)) {
                                    return;
                                }
                                AppLog.warn("User " + role.name + " auto logout");
                                setLogin(GlobalContext.configId, role.getUid(), null);
                                ToastUtils.showToastFromContext(context, R.string.you_have_been_logged_out);
                                // The reload rebuilds the roles without this login and sets timers
                                // again for the roles still logged in.
                                reloadAuthorization();
                            }
                        }, logoutTimeDiff);
                    }

                }
            }

            // Keeps at least the null entry, so readers never see an empty set; example: a single
            // logged-in role removed for an expired timeout leaves the set empty until this line.
            if (result.isEmpty()) {
                result.add(null);
            }
            // Published, and devices refreshed, after each role inside the loop rather than once
            // after it, so these steps repeat once per role and the last pass sets the final
            // value.
            GlobalContext.roles = result;

            if (GlobalContext.sessionManager != null) {
                for (AbstractDevice device : GlobalContext.sessionManager) {
                    device.refreshState();
                }
            }

            AppLog.info("Authorization of " + role.name + " reloaded");
        }
    }

    /**
     * Deletes everything kept for a config: its wanted topics, its preference keys, its JSON and
     * binary files, its hub-cache entries, its entry in the id list, the selection when it points
     * at the config, and its resource cache. Does nothing for an id that toRawId rejects, or
     * before a context exists.
     */
    public static void removeConfig(String configId) {
        configId = DeviceIds.toRawId(configId);
        if (configId == null || context == null) {
            return;
        }

        AppLog.info("Removing stored config: " + configId);

        // Unsubscribe topics
        Map<String, Set<String>> topics = getWantedRegisteredTopics();
        topics.remove(configId);
        ConfigUtils.saveWantedRegisteredTopics(topics);
        new Thread(ManagerRefreshTask.getInstance(), "Firebase synchronize topics").start();

        SharedPreferences.Editor editor = prefs.edit();

        // Matching is by substring, so any key that contains the id anywhere is removed; this
        // covers plain "prefix-id" keys and per-controller keys made of prefix, id and uid alike.
        for (String key : prefs.getAll().keySet()) {
            if (key.contains(configId)) {
                editor.remove(key);
            }
        }

        editor.commit();

        new File(configsDir, configId).delete();
        new File(binaryConfigsDir, configId).delete();

        Map<String, LinkedHashSet<String>> hubIdConfigCache = getHubIdConfigCache();
        for (LinkedHashSet<String> value : hubIdConfigCache.values()) value.remove(configId);
        // The cache is read again and compared with the edited copy, so it is written only when
        // the id was present; saveHubIdConfigCache then drops any hub left with no configs.
        if (!org.apache.commons.lang3.ObjectUtils.equals(getHubIdConfigCache(), hubIdConfigCache)) {
            saveHubIdConfigCache(hubIdConfigCache);
        }

        removeConfigId(configId);

        // The selection key holds the raw id, so it is compared with the normalized id here.
        String selectedConfigId = getSelectedConfigId();
        if (org.apache.commons.lang3.ObjectUtils.equals(selectedConfigId, configId)) {
            clearSelectedConfigId();
        }

        AppLog.info("Flushing resource cache for " + configId);
        ResourceCache.getInstance(context.getFilesDir(), configId).flush();
        AppLog.info("Config " + configId + " successfuly removed");
    }

    /**
     * Collects the settings kept for a config into a ConfigBackup, or returns null when the config
     * cannot be loaded. Per-controller values are copied only when an override key exists, so
     * values that come from the config itself are not included.
     */
    public static ConfigBackup createBackup(String configId) {
        if (configId == null || prefs == null) {
            return null;
        }

        String originalConfigId = configId;
        configId = DeviceIds.toRawId(configId);

        AppConfig config = loadConfig(configId);
        if (config == null) {
            return null;
        }
        ConfigBackup result = new ConfigBackup();

        // Controllers
        if (config.controllers != null) {
            for (ControllerInfo controllerInfo : config.controllers.getChildrenOfType(ControllerInfo.class)) {
                if (prefs.contains("host-" + configId + controllerInfo.getUid())) {
                    result.hosts.put(controllerInfo.getUid(),
                            prefs.getString("host-" + configId + controllerInfo.getUid(), null));
                }

                if (prefs.contains("port-" + configId + controllerInfo.getUid())) {
                    result.ports.put(controllerInfo.getUid(),
                            prefs.getLong("port-" + configId + controllerInfo.getUid(), 0));
                }

                if (prefs.contains("cloud-ap-id-" + configId + controllerInfo.getUid())) {
                    result.cloudApIds.put(controllerInfo.getUid(),
                            prefs.getString("cloud-ap-id-" + configId + controllerInfo.getUid(), null));
                }

                if (prefs.contains("cloud-port-" + configId + controllerInfo.getUid())) {
                    result.cloudApPorts.put(controllerInfo.getUid(),
                            prefs.getLong("cloud-port-" + configId + controllerInfo.getUid(), 0));
                }
            }
        }

        // Other settings
        result.configId = configId;
        result.secret = prefs.getString("secret-" + configId, null);
        result.location = prefs.getString("location-" + configId, null);
        // These three keys are read with the id exactly as passed in, while the other keys here
        // use the normalized id.
        result.favorites = prefs.getString("favorites-" + originalConfigId, null);
        result.label = prefs.getString("config-desc-" + originalConfigId, null);
        result.language = prefs.getString("language-" + originalConfigId, null);
        result.graphs = prefs.getString("graphs-" + configId, null);
        result.graphRanges = prefs.getString("graph-ranges-" + configId, null);

        return result;
    }

    /**
     * Tears down the active config. It forgets which config was loaded, marks the context not
     * ready, stops pollers and controllers, cancels the logout timer, disposes the session and
     * empties the member and register databases. It does nothing when no config id is set, and it
     * leaves GlobalContext.configId as it was.
     */
    public static void clearGlobalContext() {
        if (GlobalContext.configId == null) {
            return;
        }
        AppLog.info("Clearing GlobalContext, current configId: " + GlobalContext.configId);

        loadedConfigId = null;
        loadedConfigTimestamp = null;
        GlobalContext.setReady(false);

        // Pollers are stopped before their registry is cleared and controllers are paused before
        // theirs is, so nothing keeps running after it is no longer listed.
        PollerDatabase.stopAll();
        PollerDatabase.clear();

        ControllerRegistry.pauseAll(true);
        ControllerRegistry.clear();

        if (GlobalContext.timer != null) {
            GlobalContext.timer.cancel();
            GlobalContext.timer = null;
        }

        GlobalContext.jobCallback = null;
        GlobalContext.themeStore = null;
        GlobalContext.customer = null;
        GlobalContext.properties = null;
        GlobalContext.secret = null;
        GlobalContext.location = null;
        GlobalContext.lastSyncTime = null;
        GlobalContext.features = null;
        GlobalContext.token = null;
        if (GlobalContext.sessionManager != null) {
            GlobalContext.sessionManager.dispose();
        }
        GlobalContext.sessionManager = null;
        GlobalContext.roles = null;
        RegisterDatabase.clear();
        GenericMemberDatabase.clear();
        MemberDatabase.clear();

        CrashReporter.setConfigKey(null);
    }

    public static void removeCurrentConfig() {
        // Removes the active config's stored data first, then tears down its in-memory state.
        removeConfig(GlobalContext.configId);
        clearGlobalContext();
    }

    public static void clearDisabledTopologyItems(String configId) {
        if (prefs == null) {
            return;
        }
        prefs.edit()
                .remove("disabled-topology-items-" + configId)
                .remove("macTPlicenced-")
                .commit();
    }

    /**
     * Returns the stored override, else the password in the loaded config when the controller is a
     * ClimatixJSONControllerInfo, else null. Unlike getHost, an empty stored override would be
     * returned as it is.
     */
    public static String getPassword(String controllerUid) {
        if (GlobalContext.configId == null || prefs == null || controllerUid == null) {
            return null;
        }

        String result = prefs.getString("password-" + GlobalContext.configId + controllerUid, null);
        if (result != null) {
            return result;
        }

        if (GlobalContext.themeStore != null
                && GlobalContext.themeStore instanceof AppConfig
                && GlobalContext.themeStore.controllers != null
                && GlobalContext.themeStore.controllers.findChildById(controllerUid) instanceof ClimatixJSONControllerInfo) {
            return ((ClimatixJSONControllerInfo) GlobalContext.themeStore.controllers.findChildById(controllerUid)).password;
        }

        return null;
    }

    /**
     * Stores an override only when it is non-empty and differs from the config's own value; null,
     * empty or the config value remove the key, so the config value applies again. Returns whether
     * the effective value changed, and if so calls ControllerRegistry.initController for the
     * controller. Example: with config password "a", setPassword("b") stores "b" and returns true;
     * setPassword("a") then removes the key and returns true; a second setPassword("a") returns
     * false.
     */
    public static boolean setPassword(String password, String controllerUid) {
        if (GlobalContext.configId == null || prefs == null || controllerUid == null) {
            return false;
        }

        String oldPassword = getPassword(controllerUid);
        String configPassword = null;
        if (GlobalContext.themeStore != null
                && GlobalContext.themeStore instanceof AppConfig
                && GlobalContext.themeStore.controllers != null
                && GlobalContext.themeStore.controllers.findChildById(controllerUid) instanceof ClimatixJSONControllerInfo) {
            configPassword = ((ClimatixJSONControllerInfo) GlobalContext.themeStore.controllers.findChildById(controllerUid)).password;
        }

        if (password == null || password.isEmpty() || org.apache.commons.lang3.ObjectUtils.equals(password, configPassword)) {
            // Same as app config, store as default value
            prefs.edit().remove("password-" + GlobalContext.configId + controllerUid).commit();
        } else {
            prefs.edit().putString("password-" + GlobalContext.configId + controllerUid, password).commit();
        }

        boolean result = !org.apache.commons.lang3.ObjectUtils.equals(password, oldPassword);
        if (result) {
            ControllerRegistry.initController(controllerUid);
        }
        return result;
    }

    /**
     * An empty stored override counts as missing. The fallback is the host in the loaded config
     * for a ClimatixJSONControllerInfo controller, else null.
     */
    public static String getHost(String controllerUid) {
        if (GlobalContext.configId == null || prefs == null || controllerUid == null) {
            return null;
        }

        String result = prefs.getString("host-" + GlobalContext.configId + controllerUid, null);
        if (result != null && !result.isEmpty()) {
            return result;
        }


        if (GlobalContext.themeStore != null
                && GlobalContext.themeStore.controllers != null
                && GlobalContext.themeStore.controllers.findChildById(controllerUid) instanceof ClimatixJSONControllerInfo) {
            return ((ClimatixJSONControllerInfo) GlobalContext.themeStore.controllers.findChildById(controllerUid)).host;
        }

        return null;
    }

    /**
     * Same rules as setPassword. Only a non-empty value that differs from the config host is
     * stored, and the result compares the argument with the effective host as it was before the
     * call.
     */
    public static boolean setHost(String host, String controllerUid) {
        if (GlobalContext.configId == null || prefs == null || controllerUid == null) {
            return false;
        }

        String oldHost = getHost(controllerUid);
        String configHost = null;
        if (GlobalContext.themeStore != null
                && GlobalContext.themeStore.controllers != null
                && GlobalContext.themeStore.controllers.findChildById(controllerUid) instanceof ClimatixJSONControllerInfo) {
            configHost = ((ClimatixJSONControllerInfo) GlobalContext.themeStore.controllers.findChildById(controllerUid)).host;
        }

        if (host == null || host.isEmpty() || org.apache.commons.lang3.ObjectUtils.equals(host, configHost)) {
            // Same as app config, store as default value
            prefs.edit().remove("host-" + GlobalContext.configId + controllerUid).commit();
        } else {
            prefs.edit().putString("host-" + GlobalContext.configId + controllerUid, host).commit();
        }

        boolean result = !org.apache.commons.lang3.ObjectUtils.equals(host, oldHost);
        if (result) {
            ControllerRegistry.initController(controllerUid);
        }
        return result;
    }

    /**
     * Returns the stored override, else the port in the loaded config, else 80; it returns null
     * only when no config is active or the uid is null. The 80 passed to getLong is never used,
     * because the key's presence is checked first.
     */
    public static Long getPort(String controllerUid) {
        if (GlobalContext.configId == null || prefs == null || controllerUid == null) {
            return null;
        }

        Long result = prefs.contains("port-" + GlobalContext.configId + controllerUid)
                ? prefs.getLong("port-" + GlobalContext.configId + controllerUid, 80) : null;
        if (result != null) {
            return result;
        }

        if (GlobalContext.themeStore != null
                && GlobalContext.themeStore.controllers != null
                && GlobalContext.themeStore.controllers.findChildById(controllerUid) instanceof ClimatixJSONControllerInfo) {
            Long configPort = ((ClimatixJSONControllerInfo) GlobalContext.themeStore.controllers.findChildById(controllerUid)).port;
            if (configPort != null) {
                return configPort;
            }
        }

        return 80L;
    }

    /**
     * Stores only ports from 1 to 65535 that differ from the config port. Example: with config
     * port 80, setPort(502L) stores 502, while setPort(80L) or setPort(70000L) removes the key, so
     * getPort returns 80 again.
     */
    public static boolean setPort(Long port, String controllerUid) {
        if (GlobalContext.configId == null || prefs == null) {
            return false;
        }

        Long oldPort = getPort(controllerUid);
        Long configPort = null;
        if (GlobalContext.themeStore != null
                && GlobalContext.themeStore.controllers != null
                && GlobalContext.themeStore.controllers.findChildById(controllerUid) instanceof ClimatixJSONControllerInfo) {
            configPort = ((ClimatixJSONControllerInfo) GlobalContext.themeStore.controllers.findChildById(controllerUid)).port;
        }

        if (port == null || port <= 0 || port > 65535 || org.apache.commons.lang3.ObjectUtils.equals(port, configPort)) {
            // Same as app config, store as default value
            prefs.edit().remove("port-" + GlobalContext.configId + controllerUid).commit();
        } else {
            prefs.edit().putLong("port-" + GlobalContext.configId + controllerUid, port).commit();
        }

        boolean result = !org.apache.commons.lang3.ObjectUtils.equals(port, oldPort);
        if (result) {
            ControllerRegistry.initController(controllerUid);
        }
        return result;
    }

    /**
     * Falls back to the config value for both ClimatixJSONControllerInfo and
     * ClimatixModbusControllerInfo controllers; any other controller type gives null.
     */
    public static String getCloudApId(String controllerUid) {
        if (GlobalContext.configId == null || prefs == null || controllerUid == null) {
            return null;
        }

        String result = prefs.getString("cloud-ap-id-" + GlobalContext.configId + controllerUid, null);
        if (result != null && !result.isEmpty()) {
            return result;
        }

        if (GlobalContext.themeStore != null
                && GlobalContext.themeStore.controllers != null
                && GlobalContext.themeStore.controllers.findChildById(controllerUid) != null) {

            if (GlobalContext.themeStore.controllers.findChildById(controllerUid) instanceof ClimatixJSONControllerInfo) {
                return ((ClimatixJSONControllerInfo) GlobalContext.themeStore.controllers.findChildById(controllerUid)).cloudApId;
            } else if (GlobalContext.themeStore.controllers.findChildById(controllerUid) instanceof ClimatixModbusControllerInfo) {
                return ((ClimatixModbusControllerInfo) GlobalContext.themeStore.controllers.findChildById(controllerUid)).cloudApId;
            }

        }

        return null;
    }

    /**
     * The default it compares against comes only from a ClimatixJSONControllerInfo, so for other
     * controller types any non-empty value is stored as an override.
     */
    public static boolean setCloudApId(String cloudApId, String controllerUid) {
        if (GlobalContext.configId == null || prefs == null || controllerUid == null) {
            return false;
        }

        String oldCloudApId = getCloudApId(controllerUid);
        String configCloudApId = null;
        if (GlobalContext.themeStore != null
                && GlobalContext.themeStore.controllers != null
                && GlobalContext.themeStore.controllers.findChildById(controllerUid) instanceof ClimatixJSONControllerInfo) {
            configCloudApId = ((ClimatixJSONControllerInfo) GlobalContext.themeStore.controllers.findChildById(controllerUid)).cloudApId;
        }

        if (cloudApId == null || cloudApId.isEmpty() || org.apache.commons.lang3.ObjectUtils.equals(cloudApId, configCloudApId)) {
            // Same as app config, store as default value
            prefs.edit().remove("cloud-ap-id-" + GlobalContext.configId + controllerUid).commit();
        } else {
            prefs.edit().putString("cloud-ap-id-" + GlobalContext.configId + controllerUid, cloudApId).commit();
        }
        // Push messages that name the hub find this config through the cache; the config learned
        // last comes last.
        if (cloudApId != null && !cloudApId.isEmpty()) {
            Map<String, LinkedHashSet<String>> hubIdConfigCache = getHubIdConfigCache();
            LinkedHashSet<String> configIds = hubIdConfigCache.computeIfAbsent(cloudApId, k -> new LinkedHashSet<String>());
            // Example: with the cache holding hub "h1" mapped to [B, A] and B the active config,
            // removing and adding B gives [A, B]; a first sighting of "h1" starts a new set
            // holding only B.
            configIds.remove(GlobalContext.configId);
            configIds.add(GlobalContext.configId);
            saveHubIdConfigCache(hubIdConfigCache);
        }

        boolean result = !org.apache.commons.lang3.ObjectUtils.equals(cloudApId, oldCloudApId);
        if (result) {
            ControllerRegistry.initController(controllerUid);
        }
        return result;
    }

    /**
     * Returns the override, then the config value for either Climatix controller type, then 1. The
     * 1 passed to getLong is never used, because the key's presence is checked first.
     */
    public static Long getCloudPort(String controllerUid) {
        if (GlobalContext.configId == null || prefs == null || controllerUid == null) {
            return null;
        }

        Long result = prefs.contains("cloud-port-" + GlobalContext.configId + controllerUid)
                ? prefs.getLong("cloud-port-" + GlobalContext.configId + controllerUid, 1) : null;
        if (result != null) {
            return result;
        }

        if (GlobalContext.themeStore != null
                && GlobalContext.themeStore.controllers != null
                && GlobalContext.themeStore.controllers.findChildById(controllerUid) != null) {
            Long configPort = null;

            if (GlobalContext.themeStore.controllers.findChildById(controllerUid) instanceof ClimatixJSONControllerInfo) {
                configPort = ((ClimatixJSONControllerInfo) GlobalContext.themeStore.controllers.findChildById(controllerUid)).cloudPort;
            }
            if (GlobalContext.themeStore.controllers.findChildById(controllerUid) instanceof ClimatixModbusControllerInfo) {
                configPort = ((ClimatixModbusControllerInfo) GlobalContext.themeStore.controllers.findChildById(controllerUid)).cloudPort;
            }

            if (configPort != null) {
                return configPort;
            }
        }

        // Fallback
        return 1L;
    }

    /**
     * Only values from 1 to 9 that differ from the ClimatixJSONControllerInfo cloud port are
     * stored. Example: setCloudPort(3L) stores 3, while setCloudPort(0L) or setCloudPort(12L)
     * removes the override, so getCloudPort falls back to the config value or to 1.
     */
    public static boolean setCloudPort(Long cloudPort, String controllerUid) {
        if (GlobalContext.configId == null || prefs == null || controllerUid == null) {
            return false;
        }

        Long oldCloudPort = getCloudPort(controllerUid);
        Long configCloudPort = null;
        if (GlobalContext.themeStore != null
                && GlobalContext.themeStore.controllers != null
                && GlobalContext.themeStore.controllers.findChildById(controllerUid) instanceof ClimatixJSONControllerInfo) {
            configCloudPort = ((ClimatixJSONControllerInfo) GlobalContext.themeStore.controllers.findChildById(controllerUid)).cloudPort;
        }

        if (cloudPort == null || cloudPort < 1 || cloudPort > 9 || org.apache.commons.lang3.ObjectUtils.equals(cloudPort, configCloudPort)) {
            // Same as app config, store as default value
            prefs.edit().remove("cloud-port-" + GlobalContext.configId + controllerUid).commit();
        } else {
            prefs.edit().putLong("cloud-port-" + GlobalContext.configId + controllerUid, cloudPort).commit();
        }

        boolean result = !org.apache.commons.lang3.ObjectUtils.equals(cloudPort, oldCloudPort);
        if (result) {
            ControllerRegistry.initController(controllerUid);
        }
        return result;
    }

    /**
     * Stored by toString and read back by ConnectionSelection.parse, and null removes it. Unlike
     * the other per-controller setters it does not call ControllerRegistry.initController; it only
     * reports whether the value changed.
     */
    public static boolean setConnectionSelection(ConnectionSelection connectionSelection, String controllerUid) {
        if (GlobalContext.configId == null || prefs == null || controllerUid == null || controllerUid.isEmpty()) {
            return false;
        }
        ConnectionSelection oldConnectionSelection = getConnectionSelection(controllerUid);
        if (connectionSelection == null) {
            prefs.edit().remove("connection-selection-" + GlobalContext.configId + controllerUid).commit();
        } else {
            prefs.edit().putString("connection-selection-" + GlobalContext.configId + controllerUid, connectionSelection.toString()).commit();
        }
        return !org.apache.commons.lang3.ObjectUtils.equals(connectionSelection, oldConnectionSelection);
    }

    public static ConnectionSelection getConnectionSelection(String controllerUid) {
        if (GlobalContext.configId == null || prefs == null || controllerUid == null || controllerUid.isEmpty()) {
            return null;
        }
        return ConnectionSelection.parse(prefs.getString("connection-selection-" + GlobalContext.configId + controllerUid, null));
    }

    /**
     * Stored by toString and read back by CloudType.parse, and null removes it. A change calls
     * ControllerRegistry.initController, as the host and port setters do.
     */
    public static boolean setCloudType(CloudType cloudType, String controllerUid) {
        if (GlobalContext.configId == null || prefs == null || controllerUid == null || controllerUid.isEmpty()) {
            return false;
        }

        CloudType oldCloudType = getCloudType(controllerUid);
        if (cloudType == null) {
            prefs.edit().remove("cloud-type-" + GlobalContext.configId + controllerUid).commit();
        } else {
            prefs.edit().putString("cloud-type-" + GlobalContext.configId + controllerUid, cloudType.toString()).commit();
        }

        boolean result = !org.apache.commons.lang3.ObjectUtils.equals(oldCloudType, cloudType);
        if (result) {
            ControllerRegistry.initController(controllerUid);
        }
        return result;
    }

    public static CloudType getCloudType(String controllerUid) {
        if (GlobalContext.configId == null || prefs == null || controllerUid == null || controllerUid.isEmpty()) {
            return null;
        }
        return CloudType.parse(prefs.getString("cloud-type-" + GlobalContext.configId + controllerUid, null));
    }

    /**
     * Read-modify-write of the JSON map kept for the active config. NONE or null removes the
     * controller's entry, so a missing entry and NONE read the same through
     * getControllerInitStatus.
     */
    public static void setControllerInitStatus(String controllerUid, Controller.InitState initState) {
        if (GlobalContext.configId == null || prefs == null) {
            return;
        }

        Map<String, Controller.InitState> map = getControllerInitStatusMap();
        if (initState == null || initState == Controller.InitState.NONE) {
            map.remove(controllerUid);
        } else {
            map.put(controllerUid, initState);
        }
        saveControllerInitStatusMap(map);
    }

    /**
     * Gives NONE when the controller has no entry, and null only when no config is active or
     * before initPrefs.
     */
    public static Controller.InitState getControllerInitStatus(String controllerUid) {
        if (GlobalContext.configId == null || prefs == null) {
            return null;
        }
        Controller.InitState result = getControllerInitStatusMap().get(controllerUid);
        return result == null ? Controller.InitState.NONE : result;
    }

    public static void saveControllerInitStatusMap(Map<String, Controller.InitState> map) {
        if (GlobalContext.configId == null || prefs == null) {
            return;
        }

        if (map == null) {
            prefs.edit().remove("controllers-init-status-" + GlobalContext.configId).commit();
        } else {
            prefs.edit().putString("controllers-init-status-" + GlobalContext.configId,
                    GlobalContext.gson.toJson(map)).commit();
        }
    }

    /**
     * Always a fresh mutable map: a missing key or unreadable JSON yields an empty one, so callers
     * can change it and pass it to saveControllerInitStatusMap.
     */
    public static Map<String, Controller.InitState> getControllerInitStatusMap() {
        if (GlobalContext.configId == null || prefs == null) {
            return new HashMap<String, Controller.InitState>();
        }
        try {
            Map<String, Controller.InitState> result = GlobalContext.gson.fromJson(prefs
                            .getString("controllers-init-status-" + GlobalContext.configId, null),
                    new TypeToken<Map<String, Controller.InitState>>() {
                    }.getType());
            return result != null ? result : new HashMap<String, Controller.InitState>();
        } catch (Exception e) {
            return new HashMap<String, Controller.InitState>();
        }
    }

    /**
     * Keyed by the controller uid alone, with no config id, so the flag reads the same whichever
     * config is active. False or null removes the key, which isInitialized reads as false.
     */
    public static void setInitialized(String controllerUid, Boolean initialized) {
        if (controllerUid == null || prefs == null) {
            return;
        }

        if (initialized == null || !initialized) {
            prefs.edit().remove("initialized-" + controllerUid).commit();
        } else {
            prefs.edit().putBoolean("initialized-" + controllerUid, initialized).commit();
        }
    }

    public static boolean isInitialized(String controllerUid) {
        return controllerUid != null && prefs != null && prefs.getBoolean("initialized-" + controllerUid, false);
    }

    /**
     * Null or empty removes the active config's token. GlobalContext.token is read back from
     * preferences so it matches what was stored, while CrashReporter gets the argument as it was
     * passed.
     */
    public static void setToken(String token) {
        if (GlobalContext.configId == null || prefs == null) {
            return;
        }
        if (token == null || token.isEmpty()) {
            prefs.edit().remove("token-" + GlobalContext.configId).commit();
        } else {
            prefs.edit().putString("token-" + GlobalContext.configId, token).commit();
        }
        GlobalContext.token = getToken(GlobalContext.configId);

        CrashReporter.setTokenKey(token);
    }

    public static String getToken(String configId) {
        return configId == null || prefs == null
                ? null : prefs.getString("token-" + configId, null);
    }

    public static String getLocation(String configId) {
        return configId == null || prefs == null
                ? null : prefs.getString("location-" + configId, null);
    }

    /**
     * NORMAL when nothing is stored. A stored name that matches no PollingSpeed constant makes
     * valueOf throw here, because only activateConfig catches such a value and removes it.
     */
    public static PollingSpeed getPollingMode() {
        if (prefs == null) {
            return null;
        }
        return PollingSpeed.valueOf(prefs.getString("polling", PollingSpeed.NORMAL.name()).toUpperCase(Locale.US));
    }

    /**
     * A null or empty MAC removes the controller's entry instead. Storing a different MAC for a
     * controller clears the config's token, while storing the same MAC again keeps it.
     */
    public synchronized static void setMac(String controllerUid, String mac) {
        if (GlobalContext.configId == null || prefs == null || controllerUid == null) {
            return;
        }

        if (mac == null || mac.isEmpty()) {
            removeMac(controllerUid);
            return;
        }

        Map<String, String> macs = getMacs();
        if (macs == null) {
            macs = new HashMap<String, String>();
            setToken(null);
        }

        String oldMac = macs.get(controllerUid);
        if (!mac.equals(oldMac)) {
            macs.put(controllerUid, mac);
            setToken(null);
        }

        saveMacs(macs);
    }

    /**
     * The token is cleared only when an entry was actually removed; the map is saved in either
     * case.
     */
    public synchronized static void removeMac(String controllerUid) {
        if (GlobalContext.configId == null || prefs == null || controllerUid == null) {
            return;
        }

        Map<String, String> macs = getMacs();
        if (macs == null) {
            macs = new HashMap<String, String>();
        }

        if (null != macs.remove(controllerUid)) {
            setToken(null);
        }

        saveMacs(macs);
    }

    /**
     * An empty map removes the key and clears the token. In every case GlobalContext.properties is
     * read back from preferences so it matches what was stored.
     */
    public synchronized static void saveMacs(Map<String, String> macs) {
        if (GlobalContext.configId == null || prefs == null) {
            return;
        }

        if (macs == null || macs.isEmpty()) {
            prefs.edit().remove("macs-" + GlobalContext.configId).commit();
            setToken(null);
        } else {
            prefs.edit().putString("macs-" + GlobalContext.configId, GlobalContext.gson.toJson(macs)).commit();
        }

        GlobalContext.properties = getMacs();
    }

    /**
     * Never null: a missing key or unreadable JSON gives an empty map for the active config.
     */
    private static synchronized Map<String, String> getMacs() {
        if (GlobalContext.configId == null || prefs == null) {
            return new HashMap<String, String>();
        }

        try {
            Map<String, String> result = GlobalContext.gson.fromJson(prefs
                            .getString("macs-" + GlobalContext.configId, null),
                    new TypeToken<Map<String, String>>() {
                    }.getType());
            return result != null ? result : new HashMap<String, String>();
        } catch (Exception e) {
            return new HashMap<String, String>();
        }
    }

    /**
     * Same reading as getMacs, but for any config id rather than only the active one.
     */
    public synchronized static Map<String, String> getMacsForConfig(String configId) {
        if (configId == null || prefs == null) {
            return new HashMap<String, String>();
        }

        try {
            Map<String, String> result = GlobalContext.gson.fromJson(prefs
                            .getString("macs-" + configId, null),
                    new TypeToken<Map<String, String>>() {
                    }.getType());
            return result != null ? result : new HashMap<String, String>();
        } catch (Exception e) {
            return new HashMap<String, String>();
        }
    }

    /**
     * -1 when no timestamp was stored; null only for a null id or before initPrefs.
     */
    private static Long getConfigTimestamp(String configId) {
        return configId == null || prefs == null ? null
                : prefs.getLong("config-timestamp-" + configId, -1L);
    }

    private static void setConfigTimestamp(String configId, Long timestamp) {
        if (configId == null || prefs == null) {
            return;
        }
        if (timestamp == null) {
            prefs.edit().remove("config-timestamp-" + configId).commit();
        } else {
            prefs.edit().putLong("config-timestamp-" + configId, timestamp).commit();
        }
    }

    private static void setCustomer(String configId, String customer) {
        if (configId == null || prefs == null) {
            return;
        }
        if (customer == null || customer.isEmpty()) {
            prefs.edit().remove("customer-" + configId).commit();
        } else {
            prefs.edit().putString("customer-" + configId, customer).commit();
        }
    }

    public static String getCustomer(String configId) {
        return configId == null || prefs == null ? null
                : prefs.getString("customer-" + configId, null);
    }

    /**
     * Stores the enum names as a string set, skipping null members; a null or empty set removes
     * the key.
     */
    private static void setFeatures(String configId, Set<CloudConfig.Feature> features) {
        if (configId == null || prefs == null) {
            return;
        }
        if (features == null || features.isEmpty()) {
            prefs.edit().remove("features-" + configId).commit();
        } else {
            Set<String> featuresStr = new HashSet<String>();
            for (CloudConfig.Feature feature : features) {
                if (feature != null) {
                    featuresStr.add(feature.name());
                }
            }
            prefs.edit().putStringSet("features-" + configId, featuresStr).commit();
        }
    }

    /**
     * Null when no config is active and an empty set when none were stored. Names that match no
     * CloudConfig.Feature constant are logged and left out, so the rest still load.
     */
    private static Set<CloudConfig.Feature> getFeatures() {
        if (GlobalContext.configId == null || prefs == null) {
            return null;
        }
        Set<String> featuresStr = prefs.getStringSet("features-" + GlobalContext.configId, null);
        if (featuresStr == null) {
            return Collections.emptySet();
        } else {
            Set<CloudConfig.Feature> features = new HashSet<CloudConfig.Feature>();
            for (String featureStr : featuresStr) {
                try {
                    features.add(CloudConfig.Feature.valueOf(featureStr));
                } catch (Exception e) {
                    AppLog.warn("Unknown feature " + featureStr);
                }
            }
            return features;
        }
    }

    /**
     * Returns a copy because the set from getStringSet must not be modified in place; callers edit
     * the copy and store it back with putStringSet. The first call writes an empty list.
     */
    public static Set<String> getConfigIdSet() {
        if (prefs == null) {
            return new HashSet<String>();
        }
        Set<String> result = prefs.getStringSet("config_id_list", null);

        if (result == null) {
            result = new HashSet<String>();
            prefs.edit().putStringSet("config_id_list", result).commit();
        }

        return new HashSet<String>(result);
    }

    /**
     * An id already in the list is ignored without a write.
     */
    public static void addConfigId(String uid) {
        if (uid == null || prefs == null) {
            return;
        }
        Set<String> set = getConfigIdSet();

        if (set.contains(uid)) {
            return;
        }

        set.add(uid);
        prefs.edit().putStringSet("config_id_list", set).commit();
    }

    /**
     * Also removes the config's description in the same commit.
     */
    private static void removeConfigId(String uid) {
        if (uid == null || prefs == null) {
            return;
        }

        Set<String> set = getConfigIdSet();
        set.remove(uid);
        prefs.edit()
                .putStringSet("config_id_list", set)
                .remove("config-desc-" + uid)
                .commit();
    }

    public static boolean hasConfigId(String uid) {
        return uid != null && prefs != null && getConfigIdSet().contains(uid);
    }

    public static String getConfigDescription(String configId) {
        return configId == null || prefs == null ? null
                : prefs.getString("config-desc-" + configId, null);
    }

    public static String getSelectedConfigDescription() {
        return GlobalContext.configId == null || prefs == null ? null
                : prefs.getString("config-desc-" + GlobalContext.configId, null);
    }

    /**
     * Trims the text and removes the key only for null, so an empty or all-blank description is
     * stored as an empty string.
     */
    private static void setSelectedConfigDescription(String description) {
        if (GlobalContext.configId == null || prefs == null) {
            return;
        }

        if (description != null) {
            description = description.trim();
        }

        if (description == null) {
            prefs.edit().remove("config-desc-" + GlobalContext.configId).commit();
        } else {
            prefs.edit().putString("config-desc-" + GlobalContext.configId, description).commit();
        }
    }

    /**
     * Delegates for the active config; for other ids the text is stored untrimmed and an empty one
     * removes the key. Example: "  Home " becomes "Home" for the active config but stays "  Home "
     * for another; "" is stored for the active config but removes the key for another.
     */
    public static void setConfigDescription(String configId, String description) {
        if (configId == null || prefs == null) {
            return;
        }

        if (configId.equals(GlobalContext.configId)) {
            setSelectedConfigDescription(description);
            return;
        }

        if (description == null || description.isEmpty()) {
            prefs.edit().remove("config-desc-" + configId).commit();
        } else {
            prefs.edit().putString("config-desc-" + configId, description).commit();
        }
    }

    /**
     * App-wide language, kept apart from the per-config "language-" key read by
     * getSelectedConfigLanguage.
     */
    public static String getLanguage() {
        return prefs == null ? null : prefs.getString("language", null);
    }

    public static String getSelectedConfigLanguage() {
        return GlobalContext.configId == null || prefs == null ? null
                : prefs.getString("language-" + GlobalContext.configId, null);
    }

    public static void setLanguage(String language) {
        if (prefs == null) {
            return;
        }

        if (language == null || language.isEmpty()) {
            prefs.edit().remove("language").commit();
        } else {
            prefs.edit().putString("language", language).commit();
        }
    }

    public static String getGraphs() {
        return GlobalContext.configId == null || prefs == null ? null : prefs.getString("graphs-"
                + GlobalContext.configId, null);
    }

    public static String getGraphRanges() {
        return GlobalContext.configId == null || prefs == null ? null : prefs.getString("graph-ranges-"
                + GlobalContext.configId, null);
    }

    // ############ Is this app relevant?

    public static boolean isStored(String configId) {
        // False unless setStored marked the config or the v2 migration did.
        return configId != null && prefs != null && prefs.getBoolean("stored-" + configId, false);
    }

    /**
     * False removes the key rather than storing false, and isStored reads a missing key as false.
     */
    public static void setStored(String configId, boolean stored) {
        if (configId == null || prefs == null) {
            return;
        }
        if (!stored) {
            prefs.edit().remove("stored-" + configId).commit();
        } else {
            prefs.edit().putBoolean("stored-" + configId, true).commit();
        }
    }

    /**
     * Keeps one JSON map per config from uid to login time in milliseconds, updated
     * read-modify-write; unreadable data starts a new map. Null removes the uid, and the key goes
     * too once no times remain. reloadAuthorization passes role uids here.
     */
    public static void setLoginTime(String configId, String controllerUid, org.joda.time.DateTime loginTime) {
        if (configId == null || controllerUid == null || prefs == null) {
            return;
        }

        Map<String, Long> times;
        try {
            String loginTimesStr = prefs.getString("login-time-" + configId, null);
            times = GlobalContext.gson.fromJson(loginTimesStr, new TypeToken<Map<String, Long>>() {
            }.getType());
        } catch (Exception e) {
            times = new HashMap<String, Long>();
        }
        if (times == null) {
            times = new HashMap<String, Long>();
        }

        if (loginTime == null) {
            times.remove(controllerUid);
        } else {
            times.put(controllerUid, loginTime.getMillis());
        }

        if (times.isEmpty()) {
            prefs.edit().remove("login-time-" + configId).commit();
            return;
        }

        prefs.edit().putString("login-time-" + configId, GlobalContext.gson.toJson(times)).commit();
    }

    /**
     * Null when the uid has no entry or the stored JSON cannot be read.
     */
    @SuppressWarnings("ConstantConditions")
    private static org.joda.time.DateTime getLoginTime(String configId, String controllerUid) {
        if (configId == null || prefs == null) {
            return null;
        }

        try {

            Map<String, Long> times = GlobalContext.gson.fromJson(prefs
                            .getString("login-time-" + configId, null),
                    new TypeToken<Map<String, Long>>() {
                    }.getType());

            return times == null || times.get(controllerUid) == null ? null
                    : new org.joda.time.DateTime(times.get(controllerUid));

        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * Looks the uid up in the config's JSON login map and returns null when there is no entry or
     * the JSON cannot be read. reloadAuthorization compares the result with the role's password.
     */
    public static String getLogin(String configId, String controllerUid) {
        if (configId == null || prefs == null) {
            return null;
        }

        try {

            Map<String, String> logins = GlobalContext.gson.fromJson(
                    prefs.getString("login-" + configId, null), new TypeToken<Map<String, String>>() {
                    }.getType());

            return logins == null ? null : logins.get(controllerUid);

        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * Read-modify-write of the same login map: null removes the uid's entry, and the key goes too
     * once the map is empty.
     */
    public static void setLogin(String configId, String controllerUid, String password) {
        if (configId == null || controllerUid == null || prefs == null) {
            return;
        }

        Map<String, String> logins;
        try {
            String loginsStr = prefs.getString("login-" + configId, null);
            logins = GlobalContext.gson.fromJson(loginsStr, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (Exception e) {
            logins = new HashMap<String, String>();
        }
        if (logins == null) {
            logins = new HashMap<String, String>();
        }

        if (password == null) {
            logins.remove(controllerUid);
        } else {
            logins.put(controllerUid, password);
        }

        if (logins.isEmpty()) {
            prefs.edit().remove("login-" + configId).commit();
            return;
        }

        prefs.edit().putString("login-" + configId, GlobalContext.gson.toJson(logins)).commit();
    }

    /**
     * Presets are kept per config as one JSON string, mapping a controller uid to a map of preset
     * uid to preset. Saving a preset with an existing uid replaces it. Unreadable stored JSON is
     * logged and replaced by a new map, so its old entries are dropped on this save.
     */
    public static void saveAdvancedPreset(String configId, String controllerUid, AdvancedPresetsInfo.AdvancedPresetInfo
            advancedPresetInfo) {
        if (configId == null || controllerUid == null || prefs == null) {
            return;
        }

        Map<String, Map<String, AdvancedPresetsInfo.AdvancedPresetInfo>> advancedPresetsPerController = null;
        try {
            String loginsStr = prefs.getString("advancedPreset-" + configId, null);
            advancedPresetsPerController = GlobalContext.gson.fromJson(loginsStr, new TypeToken<Map<String,
                    Map<String, AdvancedPresetsInfo.AdvancedPresetInfo>>>() {
            }.getType());
        } catch (Exception e) {
            AppLog.warn("Unable to deserialize advanced presets", e);
        }
        if (advancedPresetsPerController == null) {
            advancedPresetsPerController = new HashMap<String, Map<String, AdvancedPresetsInfo.AdvancedPresetInfo>>();
        }
        Map<String, AdvancedPresetsInfo.AdvancedPresetInfo> advancedPresetsMap = advancedPresetsPerController
                .get(controllerUid);
        if (advancedPresetsMap == null) {
            advancedPresetsMap = new HashMap<String, AdvancedPresetsInfo.AdvancedPresetInfo>();
            advancedPresetsPerController.put(controllerUid, advancedPresetsMap);
        }
        advancedPresetsMap.put(advancedPresetInfo.getUid(), advancedPresetInfo);

        prefs.edit().putString("advancedPreset-" + configId, GlobalContext.gson.toJson(advancedPresetsPerController)).commit();
    }

    /**
     * Returns null rather than an empty collection when nothing is stored for the controller or
     * the JSON cannot be read; otherwise it returns the values of a newly parsed map.
     */
    public static Collection<AdvancedPresetsInfo.AdvancedPresetInfo> getAdvancedPresets(String configId, String controllerUid) {
        if (configId == null || controllerUid == null || prefs == null) {
            return null;
        }

        Map<String, Map<String, AdvancedPresetsInfo.AdvancedPresetInfo>> advancedPresetsPerController = null;
        try {
            String loginsStr = prefs.getString("advancedPreset-" + configId, null);
            advancedPresetsPerController = GlobalContext.gson.fromJson(loginsStr, new TypeToken<Map<String,
                    Map<String, AdvancedPresetsInfo.AdvancedPresetInfo>>>() {
            }.getType());
        } catch (Exception e) {
            AppLog.warn("Unable to deserialize advanced presets", e);
        }
        if (advancedPresetsPerController == null) return null;
        Map<String, AdvancedPresetsInfo.AdvancedPresetInfo> advancedPresetsMap = advancedPresetsPerController
                .get(controllerUid);
        if (advancedPresetsMap == null || advancedPresetsMap.isEmpty()) {
            return null;
        }
        return advancedPresetsMap.values();
    }

    // ######## Preferences settings

    public static boolean isAutostart() {
        // When unset, the default is true only if the customer check for one customer passes and
        // debug mode is on; false before initPrefs.
        return prefs == null ? false
                : prefs.getBoolean("autostart", CustomerConfig.isCustomer(Customer.OILON) && GlobalContext.debugMode);
    }

    public static long getDisplayTimeout() {
        // Default 5 * 60 * 1000 = 300000 ms, five minutes, used both before initPrefs and when
        // nothing is stored.
        return prefs == null ? 5 * 60 * 1000 : prefs.getLong("displayTimeout", 5 * 60 * 1000);
    }

    public static boolean hasOtsUser() {
        // setOtsUser removes the key for an empty name, so an empty name reads as no user here.
        return getOtsUser() != null;
    }

    public static String getOtsUser() {
        return prefs == null ? null : prefs.getString("ots-user", null);
    }

    public static void setOtsUser(String user) {
        if (prefs == null) {
            return;
        }
        if (user == null || user.isEmpty()) {
            prefs.edit().remove("ots-user").commit();
        } else {
            prefs.edit().putString("ots-user", user).commit();
        }
    }

    public static String getOtsPass() {
        return prefs == null ? null : prefs.getString("ots-pass", null);
    }

    public static void setOtsPass(String pass) {
        if (prefs == null) {
            return;
        }
        if (pass == null || pass.isEmpty()) {
            prefs.edit().remove("ots-pass").commit();
        } else {
            prefs.edit().putString("ots-pass", pass).commit();
        }
    }

    /**
     * The id is normalized with toRawId before the key is built, as the other per-id OTS and EULA
     * keys below are.
     */
    public static String getOtsSiteId(String configId) {
        if (configId == null || prefs == null) {
            return null;
        }
        configId = DeviceIds.toRawId(configId);
        return prefs.getString("ots-siteid-" + configId, null);
    }

    public static long getOtsTimestamp(String configId) {
        if (configId == null || prefs == null) {
            return -1;
        }
        configId = DeviceIds.toRawId(configId);
        // -1 when no timestamp is stored, as well as for a null id or before initPrefs.
        return prefs.getLong("ots-timestamp-" + configId, -1);
    }

    /**
     * When the EULA of the config was accepted, or -1 when it was not.
     */
    public static long getEulaTimestamp(String configId) {
        if (configId == null || prefs == null) {
            return -1;
        }
        configId = DeviceIds.toRawId(configId);
        return prefs.getLong("eula-timestamp-" + configId, -1);
    }

    /**
     * Null removes the key, so getEulaTimestamp returns -1 again.
     */
    public static void setEulaTimestamp(String configId, Long timestamp) {
        if (configId == null || prefs == null) {
            return;
        }

        configId = DeviceIds.toRawId(configId);

        if (timestamp == null) {
            prefs.edit().remove("eula-timestamp-" + configId).commit();
        } else {
            prefs.edit().putLong("eula-timestamp-" + configId, timestamp).commit();
        }
    }

    /**
     * Null only before initPrefs; a missing key or unreadable JSON gives an empty map.
     */
    public static Map<String, Set<String>> getRegisteredTopics() {
        if (prefs == null) {
            return null;
        }
        String topics = prefs.getString("registered-topics", null);
        if (topics == null) {
            return new HashMap<String, Set<String>>();
        }
        try {
            return GlobalContext.gson.fromJson(topics, new TypeToken<HashMap<String, HashSet<String>>>() {
            }.getType());
        } catch (Exception e) {
            AppLog.error(e);
        }
        return new HashMap<String, Set<String>>();
    }

    /**
     * Removes entries with empty sets from the given map in place, then stores it, or removes the
     * key when nothing is left. Example: {"A": [], "B": ["t"]} is stored as {"B": ["t"]}.
     */
    public static void saveRegisteredTopics(Map<String, Set<String>> map) {
        if (prefs == null) {
            return;
        }

        if (map != null) {
            for (Iterator<Map.Entry<String, Set<String>>> it = map.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, Set<String>> item = it.next();
                if (item.getValue().isEmpty()) {
                    it.remove();
                }
            }
        }

        if (map == null || map.isEmpty()) {
            prefs.edit().remove("registered-topics").commit();
        } else {
            prefs.edit().putString("registered-topics", GlobalContext.gson.toJson(map)).commit();
        }
    }

    /**
     * Keyed by config id, as removeConfig shows; handles a missing key or an error the same way
     * getRegisteredTopics does.
     */
    public static Map<String, Set<String>> getWantedRegisteredTopics() {
        if (prefs == null) {
            return null;
        }
        String topics = prefs.getString("wanted-registered-topics", null);
        if (topics == null) {
            return new HashMap<String, Set<String>>();
        }
        try {
            return GlobalContext.gson.fromJson(topics, new TypeToken<HashMap<String, HashSet<String>>>() {
            }.getType());
        } catch (Exception e) {
            AppLog.error(e);
        }
        return new HashMap<String, Set<String>>();
    }

    /**
     * Removes empty sets in place as saveRegisteredTopics does, so an id whose last topic went no
     * longer appears.
     */
    public static void saveWantedRegisteredTopics(Map<String, Set<String>> map) {
        if (prefs == null) {
            return;
        }

        if (map != null) {
            for (Iterator<Map.Entry<String, Set<String>>> it = map.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, Set<String>> item = it.next();
                if (item.getValue().isEmpty()) {
                    it.remove();
                }
            }
        }
        if (map == null || map.isEmpty()) {
            prefs.edit().remove("wanted-registered-topics").commit();
        } else {
            prefs.edit().putString("wanted-registered-topics", GlobalContext.gson.toJson(map)).commit();
        }
    }

    /**
     * Maps a hub id to the config ids that use it as their cloud AP id, in the order setCloudApId
     * saw them; JSON arrays read back into a LinkedHashSet keep that order.
     */
    public static Map<String, LinkedHashSet<String>> getHubIdConfigCache() {
        if (prefs == null) {
            return new HashMap<String, LinkedHashSet<String>>();
        }
        String topics = prefs.getString("hubid-config-cache", null);
        if (topics == null) {
            return new HashMap<String, LinkedHashSet<String>>();
        }
        try {
            return GlobalContext.gson.fromJson(topics, new TypeToken<HashMap<String, LinkedHashSet<String>>>() {
            }.getType());
        } catch (Exception e) {
            AppLog.error(e);
        }
        return new HashMap<String, LinkedHashSet<String>>();
    }

    /**
     * Drops hubs that have no config ids left, so removeConfig taking out a hub's last config also
     * removes the hub entry.
     */
    public static void saveHubIdConfigCache(Map<String, LinkedHashSet<String>> map) {
        if (prefs == null) {
            return;
        }
        if (map != null) {
            for (Iterator<Map.Entry<String, LinkedHashSet<String>>> it = map.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, LinkedHashSet<String>> item = it.next();
                if (item.getValue().isEmpty()) {
                    it.remove();
                }
            }
        }

        if (map == null || map.isEmpty()) {
            prefs.edit().remove("hubid-config-cache").commit();
        } else {
            prefs.edit().putString("hubid-config-cache", GlobalContext.gson.toJson(map)).commit();
        }
    }

}
