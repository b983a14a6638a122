package eu.ixmero.app.android.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.standin.StandIn;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The LAN scan ("find" in the IP settings): one of the fixed hosts is the stand-in controller,
 * which answers on both default ports, so the chooser offers both and the picked one is handed on.
 * Every other probe goes to the closed loopback port that surefire names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClimatixHelperTest {
    @Test
    public void foundControllersAreOfferedAndThePickedOneIsHandedOn() throws Exception {
        StandIn standIn = new StandIn(Files.createTempDirectory("standin").toFile());
        standIn.start(0, 0, 0, 0);
        // The host is part of the property name, so only this one address is sent to the StandIn.
        System.setProperty("ixmero.loopback.192.168.0.17", "http://127.0.0.1:" + standIn.controllerPort());
        try {
            Activity activity = Robolectric.setupActivity(Activity.class);
            WifiInfo wifi = ShadowWifiInfo.newInstance();
            shadowOf(wifi).setInetAddress(InetAddress.getByName("10.0.0.2"));
            shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
            View findButton = new View(activity);
            List<ClimatixHelper.PlcAddress> picked = new ArrayList<>();
            // picked collects whatever address the chooser delivers, so it stays empty until one
            // is chosen.
            ClimatixHelper.bindSelectAction(activity, findButton, picked::add);
            findButton.performClick();

            MaterialDialog chooser = null;
            // The search finishes off the main thread, so the loop idles the looper and sleeps 50
            // ms up to 400 times, about 20 seconds; a dialog without items is not taken as the
            // chooser.
            for (int i = 0; i < 400 && chooser == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Dialog latest = ShadowDialog.getLatestDialog();
                if (latest instanceof MaterialDialog && ((MaterialDialog) latest).getItems() != null) {
                    chooser = (MaterialDialog) latest;
                } else {
                    Thread.sleep(50);
                }
            }
            assertTrue(chooser != null);
            // Both ports answer on the one host, so two entries appear, with :80 first.
            assertEquals(Arrays.asList("192.168.0.17:80", "192.168.0.17:8080"), toStrings(chooser.getItems()));

            chooser.setSelectedIndex(1);
            chooser.getActionButton(DialogAction.POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList(new ClimatixHelper.PlcAddress("192.168.0.17", 8080)), picked);
        } finally {
            System.clearProperty("ixmero.loopback.192.168.0.17");
            standIn.stop();
        }
    }

    /**
     * A CharSequence does not compare by content, so the items are turned into Strings before
     * being compared with the expected list.
     */
    private static List<String> toStrings(List<CharSequence> items) {
        List<String> texts = new ArrayList<>();
        for (CharSequence item : items) {
            texts.add(item.toString());
        }
        return texts;
    }
}
