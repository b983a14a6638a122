package eu.ixmero.app.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.TestSessions;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.standin.StandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

/**
 * An uncaught exception is logged, the logs go up to the stand-in cloud, and the crash report
 * shows it with close, start again (through PhoenixActivity to the launcher) and quit.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    /** Restart and quit end the process; here the exit is refused and seen as an exception. */
    private static final class NoExit extends SecurityManager {
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }
    }

    private StandIn standIn;
    private String loopback;

    @After
    public void tearDown() {
        System.setSecurityManager(null);
        GlobalContext.shutdownInProgress.set(false);
        GlobalContext.configId = null;
        System.setProperty("ixmero.loopback", loopback);
        standIn.stop();
    }

    private static MaterialDialog report(Intent intent) {
        Robolectric.buildActivity(CrashReportActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static boolean exitRefused(Runnable action) {
        try {
            action.run();
            ShadowLooper.idleMainLooper();
        } catch (SecurityException e) {
            return true;
        }
        return false;
    }

    @Test
    public void crashIsReportedUploadedAndOffersRestartQuitClose() throws Exception {
        File folder = Files.createTempDirectory("standin").toFile();
        standIn = new StandIn(folder);
        standIn.start(0, 0, 0, 0);
        loopback = System.setProperty("ixmero.loopback", "http://127.0.0.1:" + standIn.cloudPort());
        ConfigUtils.initPrefs(RuntimeEnvironment.getApplication());
        ConfigUtils.selectConfigId("ab12cd34ef56");

        // the handler the Application installs
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CrashReportActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("report").contains("boom"));

        // the logs up to the crash reach the cloud under the config's id
        File logs = new File(folder, "uploads/logs/ab12cd34ef56.json");
        for (int i = 0; i < 100 && !(logs.isFile() && new String(Files.readAllBytes(logs.toPath()), StandardCharsets.UTF_8).contains("boom")); i++) {
            Thread.sleep(100);
        }
        assertTrue(new String(Files.readAllBytes(logs.toPath()), StandardCharsets.UTF_8).contains("boom"));
        // then the process, whose main thread died, ends
        TestSessions.waitFor(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));

        // close: the report goes away and the app lives on
        MaterialDialog dialog = report(intent);
        assertTrue(dialog.getContentView().getText().toString().contains("C-AB12-CD34-EF56"));
        dialog.getActionButton(DialogAction.NEUTRAL).performClick();
        assertFalse(GlobalContext.shutdownInProgress.get());

        System.setSecurityManager(new NoExit());
        // start again: the phoenix activity is started to open the launcher, then the process ends
        MaterialDialog restart = report(intent);
        assertTrue(exitRefused(() -> restart.getActionButton(DialogAction.POSITIVE).performClick()));
        Intent phoenix = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PhoenixActivity.class.getName(), phoenix.getComponent().getClassName());
        Intent next = phoenix.getParcelableExtra("next_intent");
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());

        // quit: the process ends
        GlobalContext.shutdownInProgress.set(false);
        MaterialDialog quit = report(intent);
        assertTrue(exitRefused(() -> quit.getActionButton(DialogAction.NEGATIVE).performClick()));
    }
}
