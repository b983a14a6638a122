/*
 * Sets up process-wide state when the app process is created. It installs the crash handler,
 * derives the local, offline and debug modes from the device hardware, sets the initial config id
 * and the customer flag, and logs the branding. Once the base context is attached it initializes
 * the time library in local mode only. It also clears cached images under memory pressure, and
 * getContext hands out the instance stored at construction.
 */
package eu.ixmero.app.android;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import androidx.multidex.MultiDexApplication;

import eu.ixmero.app.Defaults;
import eu.ixmero.app.android.support.CrashHandler;
import eu.ixmero.app.android.support.DeviceNetworkUtils;
import eu.ixmero.app.android.managers.ImageCache;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.CustomerConfig;

import org.apache.log4j.Level;

/**
 * Main application class.
 */
public class Application extends MultiDexApplication {
    /**
     * Set in the constructor, before the framework calls attachBaseContext, so for a short window
     * it exists but has no base context; getContext checks for exactly that case.
     */
    private static Context applicationContext;

    public Application() {
        applicationContext = this;
        // Installed before the mode detection and logging below, so an uncaught exception thrown
        // by that setup still reaches the crash handler.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.create(this));
        GlobalContext.localMode = DeviceNetworkUtils.isSamkoonOrAm335();
        GlobalContext.offlineMode = DeviceNetworkUtils.isRk3288();
        // Debug mode is on only for two device models of one manufacturer, matched by substring on
        // the build fields.
        GlobalContext.debugMode = Build.MANUFACTURER.contains("LENOVO") && (Build.DEVICE.contains("7305F") || Build.DEVICE.contains("7306F"));

        // The initial config id is a fixed string, assigned on every process start.
        GlobalContext.lastConfigId = "6cb497f9-01f5-4f0f-ba7e-43fcae82d7fd";
        CustomerConfig.customerFlagEnabled = Defaults.defaultFlag;

        AppLog.info("Branding: " + CustomerConfig.getCurrentCustomer());

        AppLog.info("Application started");
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The time library is initialized only on local-mode devices; other modes skip it.
        if (GlobalContext.isLocal()) {
            net.time4j.android.ApplicationStarter.initialize(Application.this, false);
        }
    }

    /**
     * Returns a static reference to application's Context.
     * Logs a fatal message if the context is not initialized yet.
     *
     * @return A static reference to application's Context.
     */
    public static Context getContext() {
        if (applicationContext == null || ((applicationContext instanceof ContextWrapper) && ((ContextWrapper) applicationContext).getBaseContext() == null)) {
            AppLog.log(Level.FATAL, "Null static application context, things will probably break!", null);
        }
        return applicationContext;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        AppLog.log(Level.WARN, "System low memory while in the foreground");
        ImageCache.clear();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_COMPLETE is the highest trim level, so images are cleared only at that
        // level, while the gc request below runs on every call.
        if (level >= TRIM_MEMORY_COMPLETE) { // Consider system low-memory
            AppLog.warn("System low memory level " + level + " while in the background");
            ImageCache.clear();
        }
        Runtime.getRuntime().gc();
    }
}
