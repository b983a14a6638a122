/*
 * Process-wide mutable state kept in public static fields: shared Gson and Cloner instances,
 * session, cloud and configuration values, mode flags, and platform flags. The platform flags are
 * computed at class load by probing for marker classes with AgentInfo.isClassAvailable. Only the
 * volatile and AtomicBoolean fields carry Java's cross-thread visibility guarantees; the rest are
 * plain statics. Small helpers combine the flags into local mode, native-app and Android checks.
 */
package eu.ixmero.context;

import com.google.gson.Gson;
import com.rits.cloning.Cloner;

import eu.ixmero.bundle.AppConfig;
import eu.ixmero.cloudaccess.api2.CloudConfig;
import eu.ixmero.ft12.PollingSpeed;
import eu.ixmero.device.DeviceGroup;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.generic.Mapper;
import eu.ixmero.info.RoleInfo;
import eu.ixmero.translation.Language;
import eu.ixmero.util.AgentInfo;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.CloudPresetSource;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

public final class GlobalContext {

	public static final Gson gson = new Gson();
	public static final Cloner cloner = new Cloner();

	static {
		// With null-transient on, transient fields are left null in cloned copies instead of being
		// copied.
		cloner.setNullTransient(true);
	}

	/**
	 * Captured once, when the class is initialised.
	 */
	public static final long startTime = System.currentTimeMillis();
	public static Language primaryApiClient;
	public static Language secondaryApiClient;
	public static Timer timer;
	public static CloudPresetSource storage;
	public static String lastConfigId;
	public static Long lastSyncTime;
	public static Mapper<Void, String> messageCallback;
	public static boolean offlineMode;
	public static boolean verbose = false;
	public static boolean enabled = true;
	public static DeviceGroup sessionManager;
	public static Set<RoleInfo> roles;
	public static String customer;
	public static String location;
	public static SimpleDateFormat dateFormat;
	public static volatile Map<String, String> properties;
	public static String configId;
	public static boolean localMode;
	public static boolean isStudio = AgentInfo.isClassAvailable("eu.ixmero.studio.Program");
	public static boolean isCloud = AgentInfo.isClassAvailable("eu.ixmero.cloud.FrontController");
	public static boolean isWindows = AgentInfo.isClassAvailable("eu.ixmero.platform.win.Windows");
	public static Set<CloudConfig.Feature> features;
	public static String token;
	public static volatile Mapper<Collection<BaseDevice<?>>, Void> jobCallback;
	public static boolean debugMode;

	private static boolean hasAndroidApp = AgentInfo.isClassAvailable("eu.ixmero.app.android.Application");
	private static boolean hasIosApp = AgentInfo.isClassAvailable("eu.ixmero.app.ios.natj.AppDelegate");
	public static PollingSpeed runMode = PollingSpeed.NORMAL;
	public static boolean strictMode;
	public static Boolean androidDetected;

	public static boolean isAndroid() {
		// Only a positive detection is cached, so a negative result re-reads the system properties
		// on each call; a value assigned here from outside overrides detection.
		if (GlobalContext.androidDetected != null) {
			return GlobalContext.androidDetected;
		}

		// Lowercasing with Locale.US keeps the match independent of the default locale; for
		// example, the vendor "The Android Project" matches.
		String javaId = System.getProperty("java.vendor") + " / " + System.getProperty("java.runtime.name");

		if (javaId.toLowerCase(Locale.US).contains("android")) {
			GlobalContext.androidDetected = true;
			return true;
		}

		return false;
	}

	@Deprecated
	public static String secret;
	public static AppConfig themeStore;
	public static AtomicBoolean initialized = new AtomicBoolean(false);
	/** Set by the first restart or exit; later ones only log. */
	public static final AtomicBoolean shutdownInProgress = new AtomicBoolean(false);

	public static boolean isLocal() {

		return localMode || offlineMode;
	}


	public static boolean ready = false;

	public static int timeoutSeconds = 15;

	public static void setReady(boolean ready) {

		// Logs "GlobalContext ready" or "GlobalContext not ready" before storing the flag.
		AppLog.info("GlobalContext " + (ready ? "" : "not ") + "ready");
		GlobalContext.ready = ready;
	}

	public static boolean isNativeApp() {

		// The Windows platform counts as a native app alongside Android and iOS.
		return hasAndroidApp || hasIosApp || isWindows;
	}
}
