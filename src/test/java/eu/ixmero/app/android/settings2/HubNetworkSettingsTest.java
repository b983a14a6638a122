/*
 * Walks the hub screens of SettingsActivity against a StandIn server that plays the hub, reached
 * through the ixmero.loopback.hub.test property, and checks each effect through the hub's own
 * status endpoint. Setup writes a hub.json listing five Wi-Fi networks and opens the hub list.
 * openHub types the name hub.test into the manual entry dialog, openNetwork goes one level deeper,
 * and await polls the main looper until the UI or the hub settles. Pages are looked up by key in
 * PageRegistry, so each lookup must come after the click that shows the page. The static IP dialog
 * is filled by field position.
 */
package eu.ixmero.app.android.settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.SettingsActivity;
import eu.ixmero.app.android.settings.SettingsItem;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.standin.StandIn;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A hub entered by hand on the hub list; its network settings read from and written to the hub's REST API (the stand-in
 * server, reached on loopback under the name hub.test): Ethernet static IP and back to DHCP,
 * invalid parameters refused before they are sent, Wi-Fi scan, connect and disconnect.
 */
@RunWith(RobolectricTestRunner.class)
public class HubNetworkSettingsTest {
    /**
     * The placeholders are SSID, BSSID, signal in dBm and whether encryption is on; every
     * network's key is password1, the one the Wi-Fi test joins with.
     */
    private static final String NETWORK = "{'ssid':'%s','bssid':'%s','channel':6,'signal':%d,"
            + "'encryption':{'enabled':%b,'wpa':[2],'authentication':['psk'],'ciphers':['ccmp']},'key':'password1'}";

    private StandIn standIn;
    private SettingsActivity activity;

    @Before
    public void startHub() throws Exception {
        File folder = Files.createTempDirectory("hub").toFile();
        // Far (-90 dBm), Open (unencrypted) and the unnamed network each fail one rule of the scan
        // list, which leaves Home (-50) ahead of Near (-70).
        String networks = String.join(",", String.format(NETWORK, "Far", "b1", -90, true),
                String.format(NETWORK, "Open", "b2", -40, false), String.format(NETWORK, "", "b3", -45, true),
                String.format(NETWORK, "Near", "b4", -70, true), String.format(NETWORK, "Home", "b5", -50, true));
        // The single quotes become double quotes, so the file is valid JSON.
        Files.write(new File(folder, "hub.json").toPath(), ("{'networks':[" + networks + "]}").replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        standIn = new StandIn(folder);
        standIn.start(0, 0, 0, 0);
        // Maps the host name hub.test to the server's hub port; teardown clears it again.
        System.setProperty("ixmero.loopback.hub.test", "http://127.0.0.1:" + standIn.hubPort());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra("screen", HubListFragment.class.getName());
        activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    @After
    public void stopHub() {
        standIn.stop();
        System.clearProperty("ixmero.loopback.hub.test");
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Waits up to 200 rounds of 25 ms, about 5 s; the final assert fails the test if the
        // condition never holds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static List<String> names(BasePage page) {
        List<String> names = new ArrayList<>();
        for (SettingsItem item : page.getSettingsItems()) {
            // Reads the visible titles, which is what the assertions compare against.
            names.add(item.getNameView().getText().toString());
        }
        return names;
    }

    /** Enters the hub by hand on the hub list and opens its network setup. */
    private BasePage openHub() throws InterruptedException {
        // The last row of the hub list opens the dialog for entering a hub by hand.
        List<SettingsItem> hubs = PageRegistry.getPage(HubListFragment.class.getName()).getSettingsItems();
        hubs.get(hubs.size() - 1).performClick();
        MaterialDialog entry = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((TextInputLayout) ((android.view.ViewGroup) entry.getCustomView()).getChildAt(1)).getEditText().setText("hub.test");
        entry.getActionButton(DialogAction.POSITIVE).performClick();
        // Waits for a newer dialog than the entry dialog to show, which means the hub answered;
        // its positive button is pressed next.
        await(() -> ShadowDialog.getLatestDialog() != entry && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Idling lets the hub setup page be shown and registered before it is looked up.
        ShadowLooper.idleMainLooper();
        return PageRegistry.getPage("hub-setup");
    }

    /** Opens the hub's Ethernet (0) or Wi-Fi client (1) page and waits for its rows. */
    private BasePage openNetwork(int row, int rows) throws InterruptedException {
        // On hub setup, row 0 is Ethernet, row 1 the Wi-Fi client and row 2 the access point
        // password, as the tests use them.
        openHub().getSettingsItems().get(row).performClick();
        ShadowLooper.idleMainLooper();
        BasePage page = PageRegistry.getPage("hub-network-setup");
        // The row count depends on the hub's state: Ethernet shows 2 rows under DHCP and 3 with a
        // static address, so the count tells when loading has finished.
        await(() -> page.getSettingsItems().size() == rows);
        return page;
    }

    private JsonObject status(String network) {
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url("http://127.0.0.1:" + standIn.hubPort() + "/api/network/" + network + "/status").build()).execute()) {
            // The hub wraps its answer in a result object, and only that part is returned.
            return GlobalContext.gson.fromJson(response.body().string(), JsonObject.class).getAsJsonObject("result");
        } catch (IOException e) {
            // An unchecked exception lets status be called inside the BooleanSupplier lambdas.
            throw new UncheckedIOException(e);
        }
    }

    private static MaterialDialog staticIpDialog(BasePage page, String... values) {
        // The last row of the Ethernet page opens the static IP dialog.
        page.getSettingsItems().get(page.getSettingsItems().size() - 1).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        android.view.ViewGroup fields = (android.view.ViewGroup) dialog.getCustomView();
        // Values fill the fields in order; the error cases show that the first three are address,
        // netmask and gateway.
        for (int i = 0; i < values.length; i++) {
            ((TextInputLayout) fields.getChildAt(i)).getEditText().setText(values[i]);
        }
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Returning the dialog lets callers check whether it closed or stayed open.
        return dialog;
    }

    @Test
    public void ethernetStaticIpAndBackToDhcp() throws Exception {
        // Ethernet WAN opens the status page, which loads the hub's current settings
        BasePage wan = openNetwork(0, 2);
        String dhcpEnabled = activity.getString(R.string.dhcp) + ": " + activity.getString(R.string.enabled);
        // Under DHCP the first row's summary reads, for example, "DHCP: enabled".
        assertTrue(wan.getSettingsItems().get(0).getSummary().contains(dhcpEnabled));

        MaterialDialog dialog = staticIpDialog(wan, "127.0.0.2", "255.0.0.0", "127.0.0.1", "127.0.0.1");
        // A closed dialog means the hub accepted the settings.
        await(() -> !dialog.isShowing());
        JsonObject status = status("wan");
        assertEquals("static", status.get("proto").getAsString());
        assertEquals("127.0.0.2", status.get("ipaddr").getAsString());
        assertEquals(8, status.get("netmask").getAsInt());

        // with a static address the page offers DHCP again
        BasePage again = openNetwork(0, 3);
        // With a static address, row 1 offers going back to DHCP.
        assertEquals(activity.getString(R.string.acitvate_dhcp), names(again).get(1));
        // Clearing the toasts keeps the next wait from matching an older one.
        ShadowToast.reset();
        again.getSettingsItems().get(1).performClick();
        await(() -> activity.getString(R.string.success_connection_changed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("dhcp", status("wan").get("proto").getAsString());
    }

    @Test
    public void invalidStaticParametersAreNotSent() throws Exception {
        BasePage wan = openNetwork(0, 2);
        String[][] cases = {
                {"127.0.0.256", "255.0.0.0", "127.0.0.1", "127.0.0.1"},
                {"127.0.0.2", "255.0.255.0", "127.0.0.1", "127.0.0.1"},
                {"127.0.0.2", "255.0.0.0", "127.0.0", "127.0.0.1"}};
        // Errors line up with cases by index.
        int[] errors = {R.string.ip_format_incorrect, R.string.netmask_format_incorrect, R.string.gateway_format_incorrect};
        for (int i = 0; i < cases.length; i++) {
            MaterialDialog dialog = staticIpDialog(wan, cases[i]);
            String error = activity.getString(errors[i]);
            await(() -> error.equals(ShadowToast.getTextOfLatestToast()));
            // On a format error the dialog stays open, so the input can be corrected.
            assertTrue(dialog.isShowing());
            // Dismissing it makes sure the next staticIpDialog reads its own newly opened dialog
            // as the latest one.
            dialog.dismiss();
        }
        // The hub still runs DHCP, so none of the invalid settings was sent.
        assertEquals("dhcp", status("wan").get("proto").getAsString());
    }

    @Test
    public void wifiClientJoinsAScannedNetworkAndLeavesIt() throws Exception {
        // The Wi-Fi client page has 4 rows; row 1 opens the scan list.
        BasePage wwan = openNetwork(1, 4);
        wwan.getSettingsItems().get(1).performClick();
        ShadowLooper.idleMainLooper();

        // protected, named networks above -85 dBm, strongest first
        BasePage scan = PageRegistry.getPage("hub-wifi-list");
        // While the scan runs, the first row is a placeholder, so the wait is for real entries.
        await(() -> !scan.getSettingsItems().isEmpty() && !names(scan).get(0).equals(activity.getString(R.string.scanning_please_wait)));
        assertEquals(Arrays.asList("Home", "Near"), names(scan));

        scan.getSettingsItems().get(0).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("wrong-key");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // This text comes from the hub rather than from a string resource, and the dialog stays
        // open for another try.
        await(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        dialog.getInputEditText().setText("password1");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> !dialog.isShowing());
        // The hub's wwan status confirms the join with the scanned SSID.
        assertEquals("Home", status("wwan").get("ssid").getAsString());
        // back on the hub list
        await(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);

        BasePage connected = openNetwork(1, 4);
        // Reopened, the first row's summary names the joined network.
        assertTrue(connected.getSettingsItems().get(0).getSummary().contains("Home"));
        // Row 2 disconnects after the confirmation dialog's positive button is pressed.
        connected.getSettingsItems().get(2).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The hub takes a moment to bring the link down, so its status is polled.
        await(() -> !status("wwan").get("up").getAsBoolean());
    }

    @Test
    public void accessPointPasswordIsSetOnTheHub() throws Exception {
        // Row 2 of hub setup opens the access point password dialog.
        openHub().getSettingsItems().get(2).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.new_access_point_password), dialog.getTitleView().getText().toString());

        // the hub's own rule is shown and the dialog stays
        dialog.getInputEditText().setText("short");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The hub's own message is shown word for word, and the dialog stays open.
        await(() -> "The password must have 8 to 63 characters".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());

        dialog.getInputEditText().setText("long enough");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> activity.getString(R.string.success_password_changed).equals(ShadowToast.getTextOfLatestToast()));
        // After success the dialog closes and the screen returns to the hub list.
        await(() -> !dialog.isShowing() && activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
    }
}
