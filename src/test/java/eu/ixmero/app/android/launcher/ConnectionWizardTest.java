/*
 * Each test starts a StandIn server over a temporary folder that holds two configs, an IC cloud
 * account, one controller and a map of access points. The app's cloud is pointed at the server
 * through ixmero.loopback, and the scan address property is pointed at its controller port. The
 * tests open LauncherActivity, load a config by id and click through the wizard screens, finding
 * buttons by their text in the decor view. They use waitFor wherever background work changes the
 * screen, shows a dialog or stores an init state, and then read what was paired through
 * ConfigUtils getters. @After clears the global context and restores the properties so that no
 * state leaks into the next test.
 */
package eu.ixmero.app.android.launcher;

import static eu.ixmero.TestSessions.findText;
import static eu.ixmero.TestSessions.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.TestSessions;
import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.LauncherActivity;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.ft12.Controller;
import eu.ixmero.functional.Supplier;
import eu.ixmero.info.controllerinfo.CloudType;
import eu.ixmero.info.controllerinfo.ConnectionSelection;
import eu.ixmero.standin.StandIn;

import java.io.File;
import java.net.InetAddress;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The connection wizard walks each controller of a loaded config: type choice, the PLC
 * password, the IP settings filled by the LAN scan (its fixed address points at the stand-in
 * controller), pairing over the direct link, and skip for the next controller.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionWizardTest {
    /**
     * Two local JSON controllers: boiler is paired in the test, pool is skipped. The single quotes
     * become double quotes when the file is written.
     */
    private static final String CONFIG = "{'version':2,"
            + "'topology':{'class':'DeviceGroupInfo','uid':'rooms','name':'Rooms','children':["
            + "  {'class':'AnalogDeviceInfo','uid':'temp','name':'Temperature'}]},"
            + "'controllers':{'class':'DeviceGroupInfo','uid':'controllers','name':'Controllers','children':["
            + "  {'class':'ClimatixJSONControllerInfo','uid':'boiler','name':'Boiler','username':'ADMIN','firmwareVersion':11},"
            + "  {'class':'ClimatixJSONControllerInfo','uid':'pool','name':'Pool','username':'ADMIN','firmwareVersion':11}]}}";
    /**
     * Boiler cannot connect locally, so only the cloud is offered. Site offers only the IC cloud,
     * with an account that matches ic.json. Two Modbus controllers follow, each with a table from
     * TestSessions.modbusTable.
     */
    private static final String CLOUD_CONFIG = "{'version':2,"
            + "'topology':{'class':'DeviceGroupInfo','uid':'rooms','name':'Rooms','children':["
            + "  {'class':'AnalogDeviceInfo','uid':'temp','name':'Temperature'}]},"
            + "'controllers':{'class':'DeviceGroupInfo','uid':'controllers','name':'Controllers','children':["
            + "  {'class':'ClimatixJSONControllerInfo','uid':'boiler','name':'Boiler','username':'ADMIN','firmwareVersion':10,"
            + "   'localAvailable':false},"
            + "  {'class':'ClimatixJSONControllerInfo','uid':'site','name':'Site','username':'ADMIN','password':'secret','pin':'1234',"
            + "   'firmwareVersion':11,'localAvailable':false,'ixmeroCloudAvailable':false,'siemensIcCloudAvailable':true,"
            + "   'siemensIcCloudUsername':'ic-user','siemensIcCloudPassword':'ic-pass','siemensIcCloudSiteId':'S1'},"
            + "  {'class':'ClimatixModbusControllerInfo','uid':'heat','name':'Heat pump','specialDeviceInfoDatabase':" + TestSessions.modbusTable("heat") + "},"
            + "  {'class':'ClimatixModbusControllerInfo','uid':'cool','name':'Chiller','specialDeviceInfoDatabase':" + TestSessions.modbusTable("cool") + "}]}}";
    private static final String SCANNED = "ixmero.loopback.192.168.0.17";

    private StandIn standIn;
    private String loopback;

    @Before
    public void startStandIn() throws Exception {
        // Starts from an empty config store, so that configs stored by earlier tests cannot change
        // which screens appear.
        TestSessions.freshConfigStore();
        File folder = Files.createTempDirectory("standin").toFile();
        new File(folder, "configs").mkdirs();
        // Each file name is the formatted config id that a test passes to loadConfig.
        Files.write(new File(folder, "configs/C-AB12-CD34-EF56.json").toPath(),
                CONFIG.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, "configs/C-CL0D-CL0D-CL0D.json").toPath(),
                CLOUD_CONFIG.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        // The IC account and site S1 match the site controller's siemensIcCloud fields, so that
        // connection succeeds without asking the user.
        Files.write(new File(folder, "ic.json").toPath(), ("{'users':{'ic-user':{'password':'ic-pass',"
                + "'sites':[{'Type':'Climatix','Name':'Plant','SerialNr':'1','SiteId':'S1'}]}}}").replace('\'', '"')
                .getBytes(StandardCharsets.UTF_8));
        // The MAC returned on pairing is the one asserted later, and the ADMIN password is the one
        // typed into the credentials screen.
        Files.write(new File(folder, "controller.json").toPath(),
                "{'mac':'02-00-00-00-00-17','users':{'ADMIN':'secret'}}".replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        // Only access point H-AB12-CD34-EF57 has a MAC here, so H-AB12-CD34-EF58 later finds none
        // and is reported as a wrong mapping.
        Files.write(new File(folder, "accesspoints.json").toPath(),
                "{'H-AB12-CD34-EF57':{'mac':'02-00-00-00-00-57'}}".replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        standIn = new StandIn(folder);
        standIn.start(0, 0, 0, 0);
        // Kept so that @After can restore the property.
        loopback = System.getProperty("ixmero.loopback");
        System.setProperty("ixmero.loopback", "http://127.0.0.1:" + standIn.cloudPort());
        // the LAN scan's first fixed address is the stand-in controller
        System.setProperty(SCANNED, "http://127.0.0.1:" + standIn.controllerPort());
    }

    @After
    public void stopStandIn() {
        ConfigUtils.clearGlobalContext();
        System.clearProperty(SCANNED);
        System.setProperty("ixmero.loopback", loopback);
        standIn.stop();
    }

    /**
     * Returns the latest dialog only while it is showing with the given title, otherwise null, so
     * that a waitFor on it ignores earlier or closed dialogs.
     */
    private static MaterialDialog dialogTitled(LauncherActivity activity, int title) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.getTitleView().getText().toString()
                .equals(activity.getString(title)) ? dialog : null;
    }

    @Test
    public void directConnectionFoundByTheLanScanIsPairedAndTheNextControllerSkipped() throws Exception {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Runs the launcher's start-up work posted to the main looper before a config is loaded.
        ShadowLooper.idleMainLooper();
        View decor = activity.getWindow().getDecorView();
        // The description is keyed by the bare lowercase id, while loadConfig takes the formatted
        // id with the C- prefix and dashes.
        ConfigUtils.setConfigDescription("ab12cd34ef56", "Home");
        activity.loadConfig("C-AB12-CD34-EF56");
        // Gives the wifi manager a connection with an address, so the LAN scan has a network to
        // work from.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(wifi).setInetAddress(InetAddress.getByName("10.0.0.2"));
        Shadows.shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        // type choice for the first controller: direct, cloud, both or skip
        waitFor(() -> activity.currentScreen() instanceof ConnectionSelectScreen);
        // Skip is offered next to the connection types.
        assertNotNull(findText(decor, activity.getString(R.string.skip)));
        findText(decor, activity.getString(R.string.local_connection)).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.currentScreen() instanceof CredentialsScreen);
        ((CredentialsScreen) activity.currentScreen()).passwordField.setText("secret");
        findText(decor, activity.getString(R.string.continue_)).performClick();
        ShadowLooper.idleMainLooper();

        // the LAN scan finds the controller on both default ports; the first is taken
        IpSettingScreen ipScreen = (IpSettingScreen) activity.currentScreen();
        // The scan runs in the background, so the chooser dialog is awaited rather than expected
        // at once.
        findText(decor, activity.getString(R.string.find)).performClick();
        waitFor(() -> dialogTitled(activity, R.string.select_your_plc) != null);
        MaterialDialog chooser = dialogTitled(activity, R.string.select_your_plc);
        assertEquals(2, chooser.getItems().size());
        // Choosing the first entry fills the IP screen with the scanned address and port 80.
        chooser.setSelectedIndex(0);
        chooser.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("192.168.0.17", ipScreen.ipField.getText().toString());
        assertEquals("80", ipScreen.portField.getText().toString());
        findText(decor, activity.getString(R.string.continue_)).performClick();

        // paired over the direct link; the second controller is skipped
        waitFor(() -> activity.currentScreen() instanceof ConnectionSelectScreen
                && findText(decor, activity.getString(R.string.local_connection)) != null
                && ConfigUtils.getControllerInitStatus("boiler") == Controller.InitState.FETCHED);
        // The MAC stored for the boiler is the one from controller.json.
        assertEquals("02-00-00-00-00-17", ConfigUtils.getMacsForConfig("ab12cd34ef56").get("boiler"));
        assertEquals("secret", ConfigUtils.getPassword("boiler"));
        assertEquals("192.168.0.17", ConfigUtils.getHost("boiler"));
        assertEquals(Long.valueOf(80), ConfigUtils.getPort("boiler"));
        assertEquals(ConnectionSelection.DIRECT, ConfigUtils.getConnectionSelection("boiler"));
        findText(decor, activity.getString(R.string.skip)).performClick();
        // Skip stores SKIPPED at once, so no wait is needed before this check.
        assertEquals(Controller.InitState.SKIPPED, ConfigUtils.getControllerInitStatus("pool"));

        // then the activation, which the licence stand-in refuses
        waitFor(() -> dialogTitled(activity, R.string.warning_licensing_problem) != null);
    }

    /**
     * The launcher loads the cloud config; its first controller, a hub, is given the password and
     * shows the hub screen.
     */
    private static LauncherActivity openHubScreen() throws InterruptedException {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View decor = activity.getWindow().getDecorView();
        ConfigUtils.setConfigDescription("cl0dcl0dcl0d", "Plant");
        activity.loadConfig("C-CL0D-CL0D-CL0D");

        // a hub: the only cloud is taken without asking, then the password
        waitFor(() -> activity.currentScreen() instanceof ConnectionSelectScreen);
        // The boiler is not available locally, so the direct option is missing and only the cloud
        // can be chosen.
        assertNull(findText(decor, activity.getString(R.string.local_connection)));
        findText(decor, activity.getString(R.string.cloud_connection)).performClick();
        waitFor(() -> activity.currentScreen() instanceof CredentialsScreen);
        ((CredentialsScreen) activity.currentScreen()).passwordField.setText("secret");
        findText(decor, activity.getString(R.string.continue_)).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void scannedHubIdLinkFillsTheHubScreen() throws Exception {
        LauncherActivity activity = openHubScreen();

        // the hub id's row: its field, then the find and the scan buttons
        HubSettingScreen hubScreen = (HubSettingScreen) activity.currentScreen();
        // The hub screen's second child holds the rows; its first row is the hub id's.
        ViewGroup row = (ViewGroup) ((ViewGroup) hubScreen.getChildAt(1)).getChildAt(0);
        ((ViewGroup) row.getChildAt(2)).getChildAt(0).performClick();
        // The scan button starts an activity for a result, and the test answers it with a scanned
        // hub id link.
        Intent scan = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(activity).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "https://" + activity.getString(R.string.brand_hub_id_links_host) + "/id/H-AB12-CD34-EF56"));
        // Only the id after /id/ in the link lands in the field.
        assertEquals("H-AB12-CD34-EF56", hubScreen.hubIdInput.getText().toString());
    }

    @Test
    public void cloudControllersArePairedThroughTheHubTheIcCloudAndTheModbusAccessPoint() throws Exception {
        LauncherActivity activity = openHubScreen();
        View decor = activity.getWindow().getDecorView();
        // then the hub id and position
        HubSettingScreen hubScreen = (HubSettingScreen) activity.currentScreen();
        hubScreen.hubIdInput.setText("H-AB12-CD34-EF56");
        assertTrue(hubScreen.positionInput.isShown());
        // The position typed here is stored as the hub's cloud port, which is 2 below.
        hubScreen.positionInput.setText("2");
        findText(decor, activity.getString(R.string.continue_)).performClick();

        // the IC cloud connects at once with the config's account
        waitFor(() -> ConfigUtils.getControllerInitStatus("boiler") == Controller.InitState.FETCHED
                && activity.currentScreen() instanceof ConnectionSelectScreen);
        assertEquals("H-AB12-CD34-EF56", ConfigUtils.getCloudApId("boiler"));
        assertEquals(Long.valueOf(2), ConfigUtils.getCloudPort("boiler"));
        // Picks the cloud for site, whose only cloud is the IC cloud.
        findText(decor, activity.getString(R.string.cloud_connection)).performClick();
        waitFor(() -> ConfigUtils.getControllerInitStatus("site") == Controller.InitState.FETCHED);
        assertEquals(CloudType.SIEMENS, ConfigUtils.getCloudType("site"));

        // a Modbus controller behind a cloud access point: its id and position are stored, and it
        // pairs with the MAC that the access point serves
        waitFor(() -> activity.currentScreen() instanceof CloudModbusSettingScreen);
        CloudModbusSettingScreen modbusScreen = (CloudModbusSettingScreen) activity.currentScreen();
        // No position is entered for this Modbus controller, and its cloud port is stored as 1.
        modbusScreen.cloudApIdInput.setText("H-AB12-CD34-EF57");
        findText(decor, activity.getString(R.string.continue_)).performClick();
        assertEquals("H-AB12-CD34-EF57", ConfigUtils.getCloudApId("heat"));
        assertEquals(Long.valueOf(1), ConfigUtils.getCloudPort("heat"));
        // A new CloudModbusSettingScreen instance is the screen for the next Modbus controller,
        // which means the first one has finished pairing.
        waitFor(() -> activity.currentScreen() instanceof CloudModbusSettingScreen && activity.currentScreen() != modbusScreen);
        assertEquals(Controller.InitState.FETCHED, ConfigUtils.getControllerInitStatus("heat"));
        assertEquals("02-00-00-00-00-57", ConfigUtils.getMacsForConfig("cl0dcl0dcl0d").get("heat"));
        // an access point that serves no MAC is a wrong mapping; then the activation, which the
        // licence stand-in refuses
        ((CloudModbusSettingScreen) activity.currentScreen()).cloudApIdInput.setText("H-AB12-CD34-EF58");
        findText(decor, activity.getString(R.string.continue_)).performClick();
        waitFor(() -> dialogTitled(activity, R.string.warning_licensing_problem) != null);
        // The wrong-mapping failure is shown as a toast whose text is the WRONG_MAPPING key.
        assertTrue(ShadowToast.showedToast("WRONG_MAPPING"));
    }
}
