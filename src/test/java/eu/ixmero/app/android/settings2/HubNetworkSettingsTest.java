package eu.ixmero.app.android.settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.SettingsActivity;
import eu.ixmero.app.android.settings.SettingsItem;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.hub.Hub;
import eu.ixmero.standin.StandIn;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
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

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * J16: the hub's Ethernet settings read from the hub's REST API (the stand-in server, reached on
 * loopback under the name hub.test) and a static IP set through the settings dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class HubNetworkSettingsTest {
    private StandIn standIn;

    @Before
    public void startHub() throws Exception {
        standIn = new StandIn(Files.createTempDirectory("hub").toFile());
        standIn.start(0, 0, 0, 0);
        System.setProperty("ixmero.loopback.hub.test", "http://127.0.0.1:" + standIn.hubPort());
    }

    @After
    public void stopHub() {
        standIn.stop();
        System.clearProperty("ixmero.loopback.hub.test");
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void ethernetStatusAndStaticIp() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra("screen", HubListFragment.class.getName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        HubListFragment hubs = (HubListFragment) PageRegistry.getPage(HubListFragment.class.getName());
        hubs.openNetworkSetup(new Hub.Info("hub", "hub.test", 8080), new HashMap<>());
        ShadowLooper.idleMainLooper();

        // Ethernet WAN opens the status page, which loads the hub's current settings
        PageRegistry.getPage("hub-setup").getSettingsItems().get(0).performClick();
        ShadowLooper.idleMainLooper();
        BasePage wan = PageRegistry.getPage("hub-network-setup");
        await(() -> wan.getSettingsItems().size() == 2);
        String dhcpEnabled = activity.getString(R.string.dhcp) + ": " + activity.getString(R.string.enabled);
        assertTrue(wan.getSettingsItems().get(0).getSummary().contains(dhcpEnabled));

        SettingsItem staticIp = wan.getSettingsItems().get(1);
        staticIp.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        String[] values = {"127.0.0.2", "255.0.0.0", "127.0.0.1", "127.0.0.1"};
        android.view.ViewGroup fields = (android.view.ViewGroup) dialog.getCustomView();
        for (int i = 0; i < values.length; i++) {
            ((TextInputLayout) fields.getChildAt(i)).getEditText().setText(values[i]);
        }
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> !dialog.isShowing());

        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url("http://127.0.0.1:" + standIn.hubPort() + "/api/network/wan/status").build()).execute()) {
            JsonObject status = GlobalContext.gson.fromJson(response.body().string(), JsonObject.class).getAsJsonObject("result");
            assertEquals("static", status.get("proto").getAsString());
            assertEquals("127.0.0.2", status.get("ipaddr").getAsString());
            assertEquals(8, status.get("netmask").getAsInt());
        }
    }
}
