/*
 * Opens SettingsActivity on given pages and drives their rows through clicks, dialogs and the main
 * looper. Each test then checks both what is shown and the state the app reads elsewhere:
 * GlobalContext fields, ConfigUtils preferences, the package manager, and for the PLC password a
 * StandIn controller. Tests that need a configuration first call activate, which stores one,
 * activates it and builds its devices. Pages are fetched from PageRegistry by class name or key
 * after each click, and follow reads the key of the fragment that is now shown. Teardown resets
 * the global context, readiness and local mode, all of which outlive a test.
 */
package eu.ixmero.app.android.settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import eu.ixmero.TestSessions;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.SettingsActivity;
import eu.ixmero.app.android.settings.SettingsItem;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.device.AbstractDevice;
import eu.ixmero.device.HouseBuilder;
import eu.ixmero.ft12.Controller;
import eu.ixmero.ft12.ControllerRegistry;
import eu.ixmero.info.RoleInfo;
import eu.ixmero.standin.StandIn;
import eu.ixmero.util.DeviceIds;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * A settings page opened by SettingsActivity shows its rows, and a link row opens the page
 * registered under its key (About, then Libraries and data).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    @After
    public void tearDown() {
        ConfigUtils.clearGlobalContext();
        // Some tests mark the context ready, so it is set back to not ready.
        GlobalContext.setReady(false);
        GlobalContext.localMode = false;
    }

    /**
     * Waits up to 200 rounds of 25 ms; it returns the result instead of asserting, so callers
     * decide what a timeout means.
     */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        return condition.getAsBoolean();
    }

    /** Types into the latest dialog's input, presses OK and waits for the given toast. */
    private static MaterialDialog enter(String text, String toast) throws InterruptedException {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        // Asserting after the wait makes a timeout fail here, with the expected text in the
        // message.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // Returning the dialog lets a caller check whether it stayed open.
        return dialog;
    }

    /** Stores and activates a config as the launcher does, and builds its devices. */
    private static void activate(String json) throws Exception {
        TestSessions.freshConfigStore();
        // selectConfigId takes this dashed id, while activateConfig takes the raw id that
        // DeviceIds.toRawId derives from it.
        String id = "C-0000-0000-0015";
        TestSessions.storeConfig(id, json);
        assertTrue(ConfigUtils.selectConfigId(id));
        assertTrue(ConfigUtils.activateConfig(DeviceIds.toRawId(id)));
        // Building the devices from the theme store lets sessionManager find outputs such as temp.
        HouseBuilder.build(GlobalContext.themeStore);
    }

    private static int login(StandIn standIn, String password) throws java.io.IOException {
        // Sends a read request as ADMIN with the given password and returns only the status code:
        // 200 when accepted and 401 when refused, as asserted below.
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url("http://127.0.0.1:" + standIn.controllerPort() + "/jsongen.html?FN=Read&ID=AAAA&PIN=&LNG=-1&US=1")
                .header("Authorization", okhttp3.Credentials.basic("ADMIN", password)).build()).execute()) {
            return response.code();
        }
    }

    private static SettingsActivity open(Class<? extends BasePage> page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
        // With no page, the activity opens its default screen, which the tests read as
        // MainSettings.
        if (page != null) {
            intent.putExtra("screen", page.getName());
        }
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Idling lets the fragment transaction finish, so the page's rows exist.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void aboutPageLinksToTheLicences() {
        SettingsActivity activity = open(AboutSettingsPage.class);
        BasePage about = PageRegistry.getPage(AboutSettingsPage.class.getName());
        // The first row of About shows the app version.
        assertEquals("v2.23.6", about.getSettingsItems().get(0).getSummaryView().getText().toString());
        SettingsItem libraries = about.getSettingsItems().get(1);
        assertEquals(activity.getString(R.string.libraries_and_data), libraries.getNameView().getText().toString());

        libraries.performClick();
        ShadowLooper.idleMainLooper();

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        BasePage licences = PageRegistry.getPage(LicensesPage.class.getName());
        // The licences page's parent is the settings layout of the fragment now in the content
        // area, so the link replaced the shown page.
        assertTrue(licences.getParent() != null && shown.getView().findViewById(R.id.settings_layout) == licences.getParent());
        assertEquals(activity.getString(R.string.libraries_and_data), activity.getTitle().toString());
        boolean okHttp = false;
        for (SettingsItem item : licences.getSettingsItems()) {
            // OR-ing over all rows finds OkHttp at any position.
            okHttp |= item.getNameView().getText().toString().equals("OkHttp");
        }
        assertTrue(okHttp);
    }

    @Test
    public void theOpenPageIsShownAgainAfterARotation() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra("screen", AboutSettingsPage.class.getName());
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        // Recreating the activity plays the part of a rotation; the page has to be restored under
        // its class-name tag.
        controller.recreate();
        ShadowLooper.idleMainLooper();

        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag(AboutSettingsPage.class.getName()) != null);
        BasePage about = PageRegistry.getPage(AboutSettingsPage.class.getName());
        assertEquals("v2.23.6", about.getSettingsItems().get(0).getSummaryView().getText().toString());
    }

    @Test
    public void aRoleLogsInOnlyWithItsPasswordAndGetsItsAccess() throws Exception {
        // With READ_ONLY as the default and READ_WRITE for tech on temp, temp stays locked until
        // the technician logs in.
        activate("{'version':5,'defaultAccess':'READ_ONLY',"
                + "'roles':{'class':'DeviceGroupInfo','uid':'roles','children':["
                + "  {'class':'RoleInfo','uid':'tech','name':'Technician','password':'4711'}]},"
                + "'topology':{'class':'DeviceGroupInfo','uid':'rooms','children':[{'class':'DeviceGroupInfo','uid':'g','children':["
                + "  {'class':'AnalogDeviceInfo','uid':'temp','permissions':{'tech':'READ_WRITE'}}]}]}}");
        SettingsActivity activity = open(UsersAndRolesPage.class);
        AbstractDevice temp = GlobalContext.sessionManager.findOutputByUid("temp");
        RoleInfo tech = (RoleInfo) GlobalContext.themeStore.roles.findChildById("tech");
        SettingsItem row = PageRegistry.getPage(UsersAndRolesPage.class.getName()).getSettingsItems().get(0);
        assertEquals("Technician", row.getNameView().getText().toString());
        // Under the default access, temp starts out locked.
        assertTrue(temp.isLocked());

        // Toasts and passwords line up by index: the wrong password first, then the right one.
        int[] toasts = {R.string.wrong_password, R.string.logged_in};
        String[] passwords = {"4712", "4711"};
        for (int i = 0; i < passwords.length; i++) {
            row.performClick();
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            dialog.getInputEditText().setText(passwords[i]);
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            // Idling lets the login result and its toast be posted.
            ShadowLooper.idleMainLooper();
            assertEquals(activity.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(activity.getString(R.string.logged_in), row.getSummaryView().getText().toString());
        // A successful login adds the role to GlobalContext.roles, and that unlocks temp.
        assertTrue(GlobalContext.roles.contains(tech));
        assertTrue(!temp.isLocked());

        // logging out takes the access back
        row.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Idling lets the logout take effect before the summary and lock are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.not_logged_in), row.getSummaryView().getText().toString());
        // With the role gone, temp is locked again.
        assertTrue(temp.isLocked());
    }

    @Test
    public void thePlcPasswordChangesOnlyToAStrongRepeatedOne() throws Exception {
        File folder = Files.createTempDirectory("standin").toFile();
        // ADMIN's password on the controller is Secret123, the same one the config stores.
        Files.write(new File(folder, "controller.json").toPath(), "{\"users\":{\"ADMIN\":\"Secret123\"}}".getBytes(StandardCharsets.UTF_8));
        StandIn standIn = new StandIn(folder);
        standIn.start(0, 0, 0, 0);
        try {
            activate("{'version':5,'controllers':{'class':'DeviceGroupInfo','uid':'ctrls','children':["
                    + "  {'class':'ClimatixJSONControllerInfo','uid':'plc','name':'PLC','firmwareVersion':11.0,"
                    + "   'username':'ADMIN','password':'Secret123','host':'127.0.0.1','port':" + standIn.controllerPort() + "}]}}");
            // Creates the controller under uid plc from the activated config, so the next line can
            // find it.
            ControllerRegistry.createControllers(GlobalContext.themeStore.controllers);
            // what the poller does once the licence check has passed
            ControllerRegistry.getController("plc").setAuthentication(Controller.AuthState.AUTHENTICATED);
            // The context is marked ready before main settings is opened, as in the other tests
            // that open it with a config.
            GlobalContext.setReady(true);

            // main settings, Connection, the controller's account page, PLC password
            SettingsActivity activity = open(null);
            // Row 1 of main settings is Connection, and its row 0 is the controller's account
            // page, titled with the controller's name.
            PageRegistry.getPage(MainSettings.class.getName()).getSettingsItems().get(1).performClick();
            ShadowLooper.idleMainLooper();
            PageRegistry.getPage(ConnectionSettings.class.getName()).getSettingsItems().get(0).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("PLC", activity.getTitle().toString());
            // The controller's page is registered under its uid plc; row 1 is the password, and
            // its summary shows the ok string.
            SettingsItem password = PageRegistry.getPage("plc").getSettingsItems().get(1);
            assertEquals(activity.getString(R.string.ok), password.getSummary());
            password.performClick();

            // All lowercase letters plus digits count as too weak; the stored password itself is
            // then refused as unchanged.
            enter("secret123", activity.getString(R.string.password_too_weak));
            enter("Secret123", activity.getString(R.string.same_as_current_password));
            // upper and lower case letters and a digit or another sign
            MaterialDialog first = enter("BETTER456", activity.getString(R.string.password_too_weak));
            assertTrue(first.isShowing());
            // Better#pw has upper and lower case letters and a sign, so the first dialog closes
            // and a repeat dialog follows.
            first.getInputEditText().setText("Better#pw");
            first.getActionButton(DialogAction.POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(!first.isShowing());
            // A repeat that differs by one letter gives the mismatch toast.
            enter("Better#pv", activity.getString(R.string.passwords_do_not_match));
            // The dialog showing after the mismatch takes the correct repeat.
            MaterialDialog repeat = (MaterialDialog) ShadowDialog.getLatestDialog();
            repeat.getInputEditText().setText("Better#pw");
            repeat.getActionButton(DialogAction.POSITIVE).performClick();
            // The dialog closes once the PLC has taken the change, which is checked right after by
            // logging in.
            await(() -> !repeat.isShowing());
            // the PLC now takes the new password only (whether the app then counts the change as
            // done is up to the poller, which runs behind the licence check)
            assertEquals(401, login(standIn, "Secret123"));
            assertEquals(200, login(standIn, "Better#pw"));
        } finally {
            // Runs in finally, so a failed assertion still clears the registered controller and
            // stops the server.
            ControllerRegistry.clear();
            standIn.stop();
        }
    }

    private static void choose(int row) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Selects a row of the single-choice list by index before confirming.
        dialog.setSelectedIndex(row);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static BasePage follow(String from, int row) {
        PageRegistry.getPage(from).getSettingsItems().get(row).performClick();
        ShadowLooper.idleMainLooper();
        // After the click, the fragment in the content area carries the new page's key as its tag;
        // the from page's context is the activity.
        return PageRegistry.getPage(((SettingsActivity) PageRegistry.getPage(from).getContext())
                .getSupportFragmentManager().findFragmentById(R.id.content).getTag());
    }

    @Test
    public void choicesAreStoredWhereTheAppReadsThem() throws Exception {
        // A minimal config is enough here, because these settings are not tied to devices.
        activate("{'version':5}");
        GlobalContext.setReady(true);
        SettingsActivity activity = open(null);
        // The boot receiver's enabled state is the place the start-on-boot setting is stored at.
        android.content.ComponentName receiver = new android.content.ComponentName(activity, eu.ixmero.app.android.activities.AutoStartReceiver.class);

        // start on boot
        SettingsItem autostart = PageRegistry.getPage(MainSettings.class.getName()).getSettingsItems().get(2);
        // Outside local mode, row 2 of main settings is start on boot.
        assertEquals(activity.getString(R.string.launch_ixmero_after_device_boot), autostart.getNameView().getText().toString());
        // One click turns it on, and that changes the stored flag, the summary and the receiver's
        // state together.
        autostart.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ConfigUtils.isAutostart());
        assertEquals(activity.getString(R.string.enabled), autostart.getSummaryView().getText().toString());
        assertEquals(android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                activity.getPackageManager().getComponentEnabledSetting(receiver));

        // the weather location of this configuration
        BasePage localization = follow(MainSettings.class.getName(), 0);
        // Row 2 of the localization page is the weather location.
        SettingsItem location = localization.getSettingsItems().get(2);
        location.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The surrounding spaces are trimmed before the value is stored.
        dialog.getInputEditText().setText(" Vienna ");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Vienna", GlobalContext.location);
        assertEquals("Vienna", location.getSummaryView().getText().toString());
        // Popping the back stack returns to main settings, so the next follow clicks its rows
        // again.
        activity.getSupportFragmentManager().popBackStackImmediate();

        // polling speed, read again when a configuration is activated
        BasePage connection = follow(MainSettings.class.getName(), 1);
        // Row 1 of Connection is the polling speed.
        SettingsItem speed = connection.getSettingsItems().get(1);
        speed.performClick();
        // Index 2 of the list is FAST, which is set at runtime and stored for the next activation.
        choose(2);
        assertEquals(eu.ixmero.ft12.PollingSpeed.FAST, GlobalContext.runMode);
        assertEquals(eu.ixmero.ft12.PollingSpeed.FAST, ConfigUtils.getPollingMode());
        assertEquals(activity.getString(R.string.communication_speed_fast), speed.getSummaryView().getText().toString());
    }

    @Test
    public void aLocalPanelSetsItsScreenTimeoutInsteadOfStartOnBoot() throws Exception {
        activate("{'version':5}");
        GlobalContext.setReady(true);
        // In local mode, row 2 of main settings is the screen timeout instead of start on boot.
        GlobalContext.localMode = true;
        SettingsActivity activity = open(null);
        BasePage main = PageRegistry.getPage(MainSettings.class.getName());
        // Main settings still has 4 rows, with the timeout taking the place of start on boot.
        assertEquals(4, main.getSettingsItems().size());
        SettingsItem timeout = main.getSettingsItems().get(2);
        assertEquals(activity.getString(R.string.screen_timeout), timeout.getNameView().getText().toString());

        timeout.performClick();
        // Index 2 is 60000 ms, which is stored and also applied at once to
        // DisplayUtils.dimTimeoutMillis.
        choose(2);
        assertEquals(60000L, ConfigUtils.getDisplayTimeout());
        assertEquals(60000L, eu.ixmero.app.android.support.DisplayUtils.dimTimeoutMillis);
        timeout.performClick();
        // Index 0 is shown as never.
        choose(0);
        assertEquals(activity.getString(R.string.never), timeout.getSummaryView().getText().toString());
    }
}
