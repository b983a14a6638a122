package eu.ixmero.app.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.R;
import eu.ixmero.app.android.launcher.ConfigIdScreen;
import eu.ixmero.app.android.launcher.ConfigLabelScreen;
import eu.ixmero.app.android.launcher.ConfigListScreen;
import eu.ixmero.app.android.launcher.EulaScreen;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.functional.Supplier;
import eu.ixmero.standin.StandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * J1-J4 and J6: the launcher starts on the config list, a typed config id is downloaded from the
 * stand-in cloud and activated, the EULA can be refused, the label is asked, and the activation
 * (refused by the stand-in) offers no way past it.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    private static final String CONFIG = "{'version':2,"
            + "'topology':{'class':'DeviceGroupInfo','uid':'rooms','name':'Rooms','children':["
            + "  {'class':'AnalogDeviceInfo','uid':'temp','name':'Temperature'}]}%s}";

    private StandIn standIn;
    private String loopback;

    @Before
    public void startStandIn() throws Exception {
        // ConfigUtils keeps its store in statics; each test's application gets a fresh one
        for (String name : new String[] {"initialized", "prefs"}) {
            java.lang.reflect.Field field = ConfigUtils.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
        File folder = Files.createTempDirectory("standin").toFile();
        new File(folder, "configs").mkdirs();
        write(new File(folder, "configs/C-AB12-CD34-EF56.json"), String.format(CONFIG, ""));
        write(new File(folder, "configs/C-EU1A-EU1A-EU1A.json"), String.format(CONFIG,
                ",'eulaResource':'eula','eulaDescription':'Licence'"));
        standIn = new StandIn(folder);
        standIn.start(0, 0, 0, 0);
        loopback = System.getProperty("ixmero.loopback");
        System.setProperty("ixmero.loopback", "http://127.0.0.1:" + standIn.cloudPort());
    }

    @After
    public void stopStandIn() {
        ConfigUtils.clearGlobalContext();
        if (loopback == null) {
            System.clearProperty("ixmero.loopback");
        } else {
            System.setProperty("ixmero.loopback", loopback);
        }
        standIn.stop();
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the condition holds (the launcher works on its own threads). */
    private static void waitFor(Supplier<Boolean> condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.get(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(condition.get());
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static LauncherActivity start() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void startsOnTheConfigListWithTheStoredConfigs() {
        LauncherActivity activity = start();
        ConfigUtils.addConfigId("ab12cd34ef56");
        ConfigUtils.setConfigDescription("ab12cd34ef56", "Holiday house");
        activity.showHome();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.currentScreen() instanceof ConfigListScreen);
        assertNotNull(findText(activity.getWindow().getDecorView(), "Holiday house"));
    }

    @Test
    public void typedConfigIdIsDownloadedActivatedAndActivationRefused() throws Exception {
        LauncherActivity activity = start();
        View decor = activity.getWindow().getDecorView();
        findText(decor, activity.getString(R.string.add_new)).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.currentScreen() instanceof ConfigIdScreen);
        ((EditText) activity.currentScreen().findViewById(R.id.edittext)).setText("C-AB12-CD34-EF56");
        findText(decor, activity.getString(R.string.continue_)).performClick();

        // downloaded, stored and activated; a new config asks for its label
        waitFor(() -> activity.currentScreen() instanceof ConfigLabelScreen);
        assertTrue(ConfigUtils.hasConfigId("ab12cd34ef56"));
        assertEquals("ab12cd34ef56", GlobalContext.configId);
        assertNotNull(GlobalContext.sessionManager.findOutputByUid("temp"));
        ((EditText) ((ViewGroup) ((ViewGroup) activity.currentScreen()).getChildAt(0)).getChildAt(0)).setText("Office");
        findText(decor, activity.getString(R.string.continue_)).performClick();
        assertEquals("Office", ConfigUtils.getConfigDescription("ab12cd34ef56"));

        // the licence stand-in refuses the activation: retry or cancel, never the dashboard
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        waitFor(() -> activity.currentScreen() instanceof ConfigListScreen && GlobalContext.configId == null);
        assertTrue(!GlobalContext.ready);
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refusedEulaReturnsToTheList() throws Exception {
        LauncherActivity activity = start();
        activity.loadConfig("C-EU1A-EU1A-EU1A");
        waitFor(() -> activity.currentScreen() instanceof EulaScreen);
        View decor = activity.getWindow().getDecorView();
        // accepting before viewing does nothing
        findText(decor, activity.getString(R.string.accept)).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.currentScreen() instanceof EulaScreen);
        assertEquals(-1, ConfigUtils.getEulaTimestamp("eu1aeu1aeu1a"));
        findText(decor, activity.getString(R.string.do_not_accept)).performClick();
        waitFor(() -> activity.currentScreen() instanceof ConfigListScreen);
        assertEquals(-1, ConfigUtils.getEulaTimestamp("eu1aeu1aeu1a"));
        assertNull(GlobalContext.themeStore);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog == null || !dialog.isShowing());
    }
}
