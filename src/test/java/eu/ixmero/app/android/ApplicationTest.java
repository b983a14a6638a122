package eu.ixmero.app.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import eu.ixmero.app.android.support.CrashHandler;
import eu.ixmero.context.GlobalContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/**
 * The manifest's Application is what Robolectric creates, and its constructor installs the crash
 * handler and sets the mode flags from the device model.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
    @Test
    public void constructorInstallsCrashHandlerAndSetsModesFromDeviceModel() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof Application);
        assertSame(app, Application.getContext());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashHandler);
        assertFalse(GlobalContext.localMode || GlobalContext.offlineMode || GlobalContext.debugMode);

        // An HMI panel board with the rk3288 chip of the listed tablet model.
        ShadowBuild.setHardware("am335xevm");
        ShadowBuild.setDevice("rk3288_7306F");
        ShadowBuild.setManufacturer("LENOVO");
        try {
            new Application();
            assertTrue(GlobalContext.localMode);
            assertTrue(GlobalContext.offlineMode);
            assertTrue(GlobalContext.debugMode);
            assertTrue(GlobalContext.isLocal());
        } finally {
            GlobalContext.localMode = GlobalContext.offlineMode = GlobalContext.debugMode = false;
            ReflectionHelpers.setStaticField(Application.class, "applicationContext", app);
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }
}
