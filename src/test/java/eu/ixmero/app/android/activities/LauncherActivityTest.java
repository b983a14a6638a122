/*
 * Runs the launcher flow under Robolectric against a StandIn that serves config JSON files from a
 * temporary folder and answers as a controller on its own port. Each test starts from a fresh
 * config store. The StandIn's cloud address is published through the ixmero.loopback property, and
 * an AppLog sink records every message. Tests build LauncherActivity, click through screens by
 * their string resources and idle the main looper, then use waitFor for work that finishes on
 * other threads. They then check what ConfigUtils and GlobalContext hold. Teardown removes the
 * sink, clears the global context, restores the property and stops the StandIn.
 */
package eu.ixmero.app.android.activities;

import static eu.ixmero.TestSessions.find;
import static eu.ixmero.TestSessions.findText;
import static eu.ixmero.TestSessions.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.TestSessions;
import eu.ixmero.app.R;
import eu.ixmero.app.android.launcher.ConfigIdScreen;
import eu.ixmero.app.android.launcher.ConfigLabelScreen;
import eu.ixmero.app.android.launcher.ConfigListScreen;
import eu.ixmero.app.android.launcher.EulaScreen;
import eu.ixmero.app.android.managers.UpdateManager;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.ft12.Controller;
import eu.ixmero.functional.Supplier;
import eu.ixmero.info.controllerinfo.ConnectionSelection;
import eu.ixmero.standin.StandIn;
import eu.ixmero.util.AppLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The launcher jobs through the app's Application and LauncherActivity, against the stand-in
 * cloud and controller: start, config list, config id entry, EULA and label,
 * pairing and the activation that the licence stand-in refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    /**
     * A format template whose %s lets a test put extra top-level members (EULA fields, a
     * controllers group) before the topology, which always holds one analog device with uid temp;
     * with "" a file has only version 2 and that topology.
     */
    private static final String CONFIG = "{'version':2,%s"
            + "'topology':{'class':'DeviceGroupInfo','uid':'rooms','name':'Rooms','children':["
            + "  {'class':'AnalogDeviceInfo','uid':'temp','name':'Temperature'}]}}";

    private StandIn standIn;
    /**
     * The property's value before the test; null when it was unset, which tells teardown to clear
     * the property instead of setting it.
     */
    private String loopback;
    /**
     * Copy-on-write, so the stream in refusals() iterates a snapshot and cannot fail if a message
     * is appended while it counts.
     */
    private final List<String> log = new CopyOnWriteArrayList<>();
    /**
     * Keeps only the message text and drops level, throwable and call site, which is all the
     * substring match in refusals() needs.
     */
    private final AppLog.LogSink sink = (level, message, throwable, callSite) -> log.add(message);

    @Before
    public void startStandIn() throws Exception {
        // Runs first so ids stored by an earlier test never reach the list; the typed-id test
        // relies on this when it asserts the id set is empty.
        TestSessions.freshConfigStore();
        File folder = Files.createTempDirectory("standin").toFile();
        standIn = new StandIn(folder);
        // The test never fixes a port itself; it reads cloudPort() and controllerPort() after
        // start.
        standIn.start(0, 0, 0, 0);
        // Files.write does not create parent folders, so configs must exist before the files below
        // are written.
        new File(folder, "configs").mkdirs();
        // This file and the next have the same body and differ only in the id their file names
        // carry.
        write(new File(folder, "configs/C-AB12-CD34-EF56.json"), String.format(CONFIG, ""));
        write(new File(folder, "configs/C-F00D-F00D-F00D.json"), String.format(CONFIG, ""));
        // The only config with eulaResource and eulaDescription, which is what sends loadConfig to
        // the EulaScreen in the EULA test.
        write(new File(folder, "configs/C-EU1A-EU1A-EU1A.json"), String.format(CONFIG,
                "'eulaResource':'eula','eulaDescription':'Licence',"));
        // a controller reached directly on the stand-in's controller port
        write(new File(folder, "configs/C-PA1R-PA1R-PA1R.json"), String.format(CONFIG,
                "'controllers':{'class':'DeviceGroupInfo','uid':'ctrls','children':[{'class':'ClimatixJSONControllerInfo',"
                + "'uid':'plc','name':'PLC','host':'127.0.0.1','port':" + standIn.controllerPort()
                + ",'username':'ADMIN','password':'standin','firmwareVersion':11.0}]},"));
        // Saved before it is overridden, so teardown can put back exactly what was there.
        loopback = System.getProperty("ixmero.loopback");
        // Points downloads made during the test at the StandIn's cloud port.
        System.setProperty("ixmero.loopback", "http://127.0.0.1:" + standIn.cloudPort());
        // The sink is registered last and removed first, so it spans the whole test.
        AppLog.addSink(sink);
    }

    @After
    public void stopStandIn() {
        // Removed from AppLog.sinks directly; otherwise later tests would keep adding messages to
        // this instance's list.
        AppLog.sinks.remove(sink);
        // Drops any config activated by the test (configId, session) so the next test starts with
        // nothing active.
        ConfigUtils.clearGlobalContext();
        // System.setProperty throws a NullPointerException for a null value, so an unset property
        // is cleared instead.
        if (loopback == null) {
            System.clearProperty("ixmero.loopback");
        } else {
            System.setProperty("ixmero.loopback", loopback);
        }
        standIn.stop();
    }

    private static void write(File file, String text) throws Exception {
        // Every single quote becomes a double quote, which lets the JSON templates be written
        // without escapes; for the same reason no template value may contain an apostrophe.
        Files.write(file.toPath(), text.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    /** Downloads and stores a config as the list keeps it (the app's own update path). */
    private static void store(String rawId, String label) {
        Application app = RuntimeEnvironment.getApplication();
        // ConfigUtils is initialised before the update and id calls below use it.
        ConfigUtils.initialize(app);
        // fetchUpdate downloads the config for the raw id from the cloud, and applyUpdate stores
        // it in the app's files folder, as the app does itself.
        UpdateManager.applyUpdate(rawId, UpdateManager.fetchUpdate(rawId, null, app.getFilesDir()), app.getFilesDir());
        // Putting the id on the list is a separate step from storing the config body.
        ConfigUtils.addConfigId(rawId);
        // A null label leaves the config unnamed: the list then shows its dashed id, as with
        // C-F00D-F00D-F00D, and opening it asks for a label.
        if (label != null) {
            ConfigUtils.setConfigDescription(rawId, label);
        }
    }

    private static void click(LauncherActivity activity, int text) {
        // Takes the first view under the decor view that shows the resource's text.
        findText(activity.getWindow().getDecorView(), activity.getString(text)).performClick();
        // Idling runs work posted to the main thread, but not work on other threads; that is why
        // the tests also use waitFor.
        ShadowLooper.idleMainLooper();
    }

    private static MaterialDialog dialog() {
        // Null while no dialog has been shown; the cast passes null through.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * True only when a dialog other than before is the latest one and is showing. Capturing the
     * latest dialog before an action waits for a new one to appear, and null accepts any showing
     * dialog.
     */
    private static boolean dialogShown(MaterialDialog before) {
        return ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing();
    }

    private long refusals() {
        // Each refused activation attempt is expected to log this text once, which is why the test
        // expects 1 after start and 2 after a retry.
        return log.stream().filter(m -> m.contains("Activation is refused by the stand-in")).count();
    }

    private static LauncherActivity start() {
        // No intent is given; setup() runs create, start and resume before the looper is idled.
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void launcherIconBootAndAutostartOpenTheConfigList() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof eu.ixmero.app.android.Application);
        // The package's launch intent comes from the manifest and must name LauncherActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        // With no configs stored, the launcher opens on the list, which offers add_new.
        assertTrue(activity.currentScreen() instanceof ConfigListScreen);
        assertNotNull(findText(activity.getWindow().getDecorView(), activity.getString(R.string.add_new)));

        // the boot activity hands on to the launcher and closes
        BootActivity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
        // BootActivity finishes itself during setup after starting the launcher.
        assertTrue(boot.isFinishing());
        assertEquals(LauncherActivity.class.getName(),
                Shadows.shadowOf(boot).getNextStartedActivity().getComponent().getClassName());

        // the device's boot broadcast starts the launcher in a task of its own
        Shadows.shadowOf(app).clearNextStartedActivities();
        // The started-activity queue was cleared just before, so the intent read below is the one
        // the boot receiver started and not BootActivity's earlier one.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), started.getComponent().getClassName());
        // The test expects the receiver's intent to carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void configListRenamesDeletesAndOpens() throws Exception {
        // One config has a label and the other has none, so the list shows one by label and one by
        // its dashed id.
        store("ab12cd34ef56", "Holiday house");
        store("f00df00df00d", null);
        LauncherActivity activity = start();
        View decor = activity.getWindow().getDecorView();
        assertTrue(activity.currentScreen() instanceof ConfigListScreen);
        assertNotNull(findText(decor, "Holiday house"));
        assertNotNull(findText(decor, "C-F00D-F00D-F00D"));
        // The list of the current screen; the clicks below go to it by position.
        ListView list = find(activity.currentScreen(), ListView.class);
        // Assumes the list shows entries in the order of getSortedConfigIds, so this index is the
        // row of the labelled config.
        int held = ConfigUtils.getSortedConfigIds().indexOf("ab12cd34ef56");

        // hold an entry: rename it
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(held), held, held);
        // dialog() here is the rename dialog opened by the long click, with the text field for the
        // new label.
        dialog().getInputEditText().setText("Office");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The new label is stored and the list shows it straight away.
        assertEquals("Office", ConfigUtils.getConfigDescription("ab12cd34ef56"));
        assertNotNull(findText(decor, "Office"));

        // hold it again: delete it, after a confirmation
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(held), held, held);
        // NEUTRAL on the held-entry dialog chooses delete, which opens a confirmation dialog; the
        // next dialog() call therefore returns that confirmation.
        dialog().getActionButton(DialogAction.NEUTRAL).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // a wait screen hides the list while a thread removes the config; then the list shows again
        ShadowLooper.idleMainLooper();
        // Both conditions are needed: the id is removed on another thread, and the list comes back
        // only after the wait screen goes.
        waitFor(() -> !ConfigUtils.hasConfigId("ab12cd34ef56") && list.isShown());
        assertNull(findText(decor, "Office"));
        // Only the unlabelled config is left, at position 0.
        assertEquals(1, list.getCount());

        // open the other one: it is activated and, having no label yet, asks for one
        list.performItemClick(list.getChildAt(0), 0, 0);
        // With no label stored, activation ends on the label screen rather than the dashboard.
        waitFor(() -> activity.currentScreen() instanceof ConfigLabelScreen);
        // Activation sets the raw id and builds a session whose outputs include temp from the
        // config's topology.
        assertEquals("f00df00df00d", GlobalContext.configId);
        assertNotNull(GlobalContext.sessionManager.findOutputByUid("temp"));
    }

    @Test
    public void typedConfigIdIsDownloadedAndActivated() throws Exception {
        LauncherActivity activity = start();
        click(activity, R.string.add_new);
        assertTrue(activity.currentScreen() instanceof ConfigIdScreen);

        // an id the cloud does not know: back to the list, nothing stored
        ((EditText) activity.currentScreen().findViewById(R.id.edittext)).setText("C-0BAD-0BAD-0BAD");
        // The StandIn has no file for this id, so the fetch fails.
        click(activity, R.string.continue_);
        waitFor(() -> activity.currentScreen() instanceof ConfigListScreen);
        // The failed fetch shows this toast and returns to the list.
        assertEquals(activity.getString(R.string.fetching_failed), ShadowToast.getTextOfLatestToast());
        // Nothing is stored for the unknown id.
        assertTrue(ConfigUtils.getConfigIdSet().isEmpty());

        // A second attempt with an id the StandIn serves.
        click(activity, R.string.add_new);
        ((EditText) activity.currentScreen().findViewById(R.id.edittext)).setText("C-AB12-CD34-EF56");
        click(activity, R.string.continue_);
        // downloaded, stored and activated; a new config asks for its label
        waitFor(() -> activity.currentScreen() instanceof ConfigLabelScreen);
        // The typed dashed id is stored and activated as ab12cd34ef56.
        assertTrue(ConfigUtils.hasConfigId("ab12cd34ef56"));
        assertEquals("ab12cd34ef56", GlobalContext.configId);
        assertNotNull(GlobalContext.sessionManager.findOutputByUid("temp"));
    }

    @Test
    public void scannedConfigIdIsDownloadedAndActivated() throws Exception {
        LauncherActivity activity = start();
        click(activity, R.string.add_new);
        // the id screen's scan button starts zxing's scanner, which the manifest declares
        find(activity.currentScreen(), AppCompatButton.class).performClick();
        // The scan button starts the scanner for a result; the request's intent is read back here.
        Intent scan = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        // Resolves only because the manifest declares an activity for the scanner's intent.
        assertNotNull(activity.getPackageManager().resolveActivity(scan, 0));

        // a code that is no config id: the invalid-format message, nothing stored
        Shadows.shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "hello"));
        // receiveResult delivers the result; idling runs its handling on the main thread.
        ShadowLooper.idleMainLooper();
        // A scanned text that is not in config-id form shows this toast and starts no download.
        assertEquals(activity.getString(R.string.invalid_config_id_format), ShadowToast.getTextOfLatestToast());
        assertTrue(ConfigUtils.getConfigIdSet().isEmpty());

        // A new scan request is started, since the first result was used up.
        find(activity.currentScreen(), AppCompatButton.class).performClick();
        scan = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "C-AB12-CD34-EF56"));
        // The scanned id then follows the same path as a typed one: download, store, activate,
        // label.
        waitFor(() -> activity.currentScreen() instanceof ConfigLabelScreen);
        assertTrue(ConfigUtils.hasConfigId("ab12cd34ef56"));
        assertEquals("ab12cd34ef56", GlobalContext.configId);
    }

    @Test
    public void eulaIsRefusedOrViewedAndAcceptedThenTheLabelIsAsked() throws Exception {
        LauncherActivity activity = start();
        // loadConfig takes the dashed form of the id.
        activity.loadConfig("C-EU1A-EU1A-EU1A");
        waitFor(() -> activity.currentScreen() instanceof EulaScreen);
        // accepting before viewing does nothing
        click(activity, R.string.accept);
        // Accepting before viewing leaves the screen unchanged and only shows a toast.
        assertTrue(activity.currentScreen() instanceof EulaScreen);
        assertEquals(activity.getString(R.string.please_read_the_document_first), ShadowToast.getTextOfLatestToast());
        click(activity, R.string.do_not_accept);
        waitFor(() -> activity.currentScreen() instanceof ConfigListScreen);
        // -1 means no acceptance was recorded for the config.
        assertEquals(-1, ConfigUtils.getEulaTimestamp("eu1aeu1aeu1a"));
        // No theme store after refusal: the config was not activated.
        assertNull(GlobalContext.themeStore);

        activity.loadConfig("C-EU1A-EU1A-EU1A");
        waitFor(() -> activity.currentScreen() instanceof EulaScreen);
        // View opens the document in PdfActivity.
        click(activity, R.string.view);
        Intent pdf = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), pdf.getComponent().getClassName());
        // Advances the main looper clock by one second and runs the tasks that fall due in that
        // time, before accept is clicked.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        click(activity, R.string.accept);
        // Accepting after viewing records a timestamp for the config.
        assertNotEquals(-1, ConfigUtils.getEulaTimestamp("eu1aeu1aeu1a"));

        waitFor(() -> activity.currentScreen() instanceof ConfigLabelScreen);
        find(activity.currentScreen(), EditText.class).setText("Office");
        // The latest dialog before continue; dialogShown(none) then waits for a different one.
        MaterialDialog none = dialog();
        click(activity, R.string.continue_);
        // The label is stored at the moment continue is clicked.
        assertEquals("Office", ConfigUtils.getConfigDescription("eu1aeu1aeu1a"));
        // the launch goes on to the activation (refused here); cancel it
        waitFor(() -> dialogShown(none));
        // NEGATIVE on the refused-activation dialog cancels the launch.
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        // Cancel returns to the list and clears the active config id.
        waitFor(() -> activity.currentScreen() instanceof ConfigListScreen && GlobalContext.configId == null);
    }

    @Test
    public void controllerPairsAndTheLicenceStandInRefusesTheActivation() throws Exception {
        // Stored with a label, so start-up does not stop on the label screen.
        store("pa1rpa1rpa1r", "Plant");
        // the app restarts on the selected config, whose controller has its stored connection
        ConfigUtils.selectConfigId("pa1rpa1rpa1r");
        ConfigUtils.setConnectionSelection(ConnectionSelection.DIRECT, "plc");
        LauncherActivity activity = start();
        // null accepts any showing dialog, because none was shown before start.
        waitFor(() -> dialogShown(null));
        MaterialDialog refused = dialog();
        // The refusal is shown as the licensing-problem dialog.
        assertEquals(activity.getString(R.string.warning_licensing_problem), refused.getTitleView().getText().toString());
        // the MAC read from the controller went to the licence stand-in, which refused it
        assertEquals(log.toString(), 1, refusals());
        // No activity is started, so the dashboard never opens while activation is refused.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());

        // retry pairs and asks again, and is refused again; cancel goes back to the list with the
        // session closed
        refused.getActionButton(DialogAction.POSITIVE).performClick();
        // Waits for a dialog other than refused, which is the one shown by the retry.
        waitFor(() -> dialogShown(refused));
        // The retry adds exactly one more refusal.
        assertEquals(log.toString(), 2, refusals());
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        // Cancel clears the config id and returns to the list.
        waitFor(() -> activity.currentScreen() instanceof ConfigListScreen && GlobalContext.configId == null);
        // The session is not marked ready after cancel.
        assertTrue(!GlobalContext.ready);
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        // A refused activation leaves no token stored for the config.
        assertNull(ConfigUtils.getToken("pa1rpa1rpa1r"));
        // Cancel cleared configId; the test sets it again before reading plc's init status, and
        // tearDown clears it afterwards.
        GlobalContext.configId = "pa1rpa1rpa1r";
        // plc is not left initialised after the cancelled pairing.
        assertNotEquals(Controller.InitState.INITIALIZED, ConfigUtils.getControllerInitStatus("plc"));
    }
}
