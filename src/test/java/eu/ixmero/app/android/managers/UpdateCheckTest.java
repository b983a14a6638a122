/*
 * Runs the app's update check end to end against a StandIn server reached over loopback. Setup
 * writes one config and a release list into a temporary folder that the server serves, and the
 * test rewrites those files between three calls of runUpdateCheck to reach each outcome. The
 * config must first be fetched, applied and activated the way the launcher does it, because the
 * later checks work from GlobalContext.configId and the app's files dir. UpdateManager.stopped,
 * GlobalContext.androidDetected and the ixmero.loopback property belong to the whole process, so
 * teardown puts each of them back.
 */
package eu.ixmero.app.android.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import eu.ixmero.TestSessions;
import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.R;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.standin.StandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The update check asks the stand-in cloud for a newer config first, then for a newer app
 * release: nothing new gives the "not available" toast, a newer release the update dialog, and a
 * changed config is parked for the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * Dashed config id, used both as the file name under configs/ and in every UpdateManager call.
     */
    private static final String CONFIG_ID = "C-AB12-CD34-EF56";

    private StandIn standIn;
    private File folder;
    /**
     * Value the ixmero.loopback property held before setup, or null, so teardown can restore it or
     * clear it.
     */
    private String loopback;

    @Before
    public void startStandIn() throws Exception {
        // An empty config store keeps configs left by earlier tests from changing what the check
        // finds.
        TestSessions.freshConfigStore();
        folder = Files.createTempDirectory("standin").toFile();
        new File(folder, "configs").mkdirs();
        // write turns the single quotes into double quotes, so this lands on disk as valid JSON.
        write("configs/" + CONFIG_ID + ".json", "{'version':5,'topology':{'class':'DeviceGroupInfo','uid':'rooms','name':'Rooms'}}");
        // The only release listed is 2.23.6, the version the About page reports, so the first
        // check finds nothing newer.
        write("versions.json", "{'ixmero/app/android':[{'id':22306,'name':'2.23.6','date':1000}]}");
        standIn = new StandIn(folder);
        standIn.start(0, 0, 0, 0);
        // setProperty returns the previous value, which is kept for teardown; the port is known
        // only after start.
        loopback = System.setProperty("ixmero.loopback", "http://127.0.0.1:" + standIn.cloudPort());
        // Android's VM names itself in java.vendor; Robolectric runs on the host's JVM
        GlobalContext.androidDetected = true;
    }

    @After
    public void stopStandIn() {
        // Clears the activated config, so the next test starts with none.
        ConfigUtils.clearGlobalContext();
        // The second check sets this flag when it offers a release, so it is reset here.
        UpdateManager.stopped = false;
        GlobalContext.androidDetected = null;
        if (loopback == null) {
            System.clearProperty("ixmero.loopback");
        } else {
            System.setProperty("ixmero.loopback", loopback);
        }
        standIn.stop();
    }

    private void write(String name, String text) throws Exception {
        // Lets the JSON in these tests be written with single quotes inside Java strings.
        Files.write(new File(folder, name).toPath(), text.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void checkFindsNothingThenANewReleaseThenAChangedConfig() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File filesDir = activity.getFilesDir();
        // ConfigUtils needs the activity as context before any config can be stored or selected.
        ConfigUtils.initialize(activity);
        // the launcher's download and activation of the config
        UpdateManager.applyUpdate(CONFIG_ID, UpdateManager.fetchUpdate(CONFIG_ID, null, filesDir), filesDir);
        ConfigUtils.selectConfigId(CONFIG_ID);
        assertTrue(ConfigUtils.activateConfig(CONFIG_ID));

        // the manual check (urgent, says when nothing is found)
        UpdateManager.runUpdateCheck(activity, true, true, true, true, false);
        // The result of the check is posted to the main looper, so the toast only exists after
        // idling.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.update_not_available), ShadowToast.getTextOfLatestToast());
        // With no newer release, only the toast appears and no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // The date is in epoch milliseconds, like System.currentTimeMillis.
        long fourDaysAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(4);
        write("versions.json", "{'ixmero/app/android':[{'id':22306,'name':'2.23.6','date':1000},"
                + "{'id':22400,'name':'2.24.0','date':" + fourDaysAgo + "}]}");
        UpdateManager.runUpdateCheck(activity, true, true, true, true, false);
        ShadowLooper.idleMainLooper();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.getTitleView().getText().toString().endsWith("2.24.0"));
        // Offering the release leaves UpdateManager.stopped set.
        assertTrue(UpdateManager.stopped);

        File config = new File(folder, "configs/" + CONFIG_ID + ".json");
        // Pushes the file's time one minute later, so a file at t ms now reads t + 60000 and the
        // server reports a changed config.
        long modified = config.lastModified() + 60000;
        assertTrue(config.setLastModified(modified));
        // Nothing is parked before the third check, so the assertion after it shows that the check
        // parked it.
        assertNull(UpdateManager.loadUpdate(GlobalContext.configId, filesDir));
        // loadUpdate runs right after this call without idling the looper, so the changed config
        // is parked during the call itself.
        UpdateManager.runUpdateCheck(activity, true, true, true, true, false);
        UpdateManager.UpdateBundle parked = UpdateManager.loadUpdate(GlobalContext.configId, filesDir);
        // The parked bundle carries the file's new modified time.
        assertEquals(Long.valueOf(modified), parked.cloudConfig.modified);
    }
}
