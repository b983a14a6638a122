/*
 * Sends push messages straight to IxmeroFirebaseMessagingService.onMessageReceived and reads the
 * posted notifications from the shadow NotificationManager. Configs are stored under their raw id
 * along with a description, and that description becomes the notification's sub text. A message
 * names its config either by the dashed config id or, once the launcher's connection wizard has
 * recorded it, by a hub id. The second test also feeds a notification's content intent into a
 * fresh LauncherActivity and polls until GlobalContext.configId shows that the config loaded.
 * Teardown clears the global context and the selected config id, which are shared across tests.
 */
package eu.ixmero.app.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import eu.ixmero.TestSessions;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.messaging.RemoteMessage;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.LauncherActivity;
import eu.ixmero.app.android.launcher.CredentialsScreen;
import eu.ixmero.app.android.launcher.HubSettingScreen;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.context.GlobalContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * A push message for a stored config shows a notification that opens the launcher on that
 * config; a message for a config not in the list shows nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Before
    public void freshConfigStore() throws Exception {
        // Each test stores its own config into an empty store.
        TestSessions.freshConfigStore();
    }

    @After
    public void tearDown() {
        // Both the loaded config and the selection outlive a test, so both are cleared.
        ConfigUtils.clearGlobalContext();
        ConfigUtils.clearSelectedConfigId();
    }

    private static RemoteMessage message(String configId) {
        // The title and body data become the notification's title and text, as the second test
        // asserts.
        return new RemoteMessage.Builder("push@example").addData("config", configId)
                .addData("title", "Alarm").addData("body", "Boiler fault").build();
    }

    @Test
    public void pushNamingTheHubIdOfAStoredConfigShowsItsNotification() throws Exception {
        TestSessions.storeConfig("ab12cd34ef56", "{'version':5,'topology':{'class':'DeviceGroupInfo','uid':'rooms','children':[]},"
                + "'controllers':{'class':'DeviceGroupInfo','uid':'controllers','children':[{'class':'ClimatixJSONControllerInfo',"
                + "'uid':'boiler','name':'Boiler','username':'ADMIN','firmwareVersion':10,'localAvailable':false}]}}");
        // This description is what the notification shows as its sub text.
        ConfigUtils.setConfigDescription("ab12cd34ef56", "Holiday house");

        // the connection wizard (its only connection type, the cloud) learns the config's hub id
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The decor view is searched by text to find the continue buttons of each wizard screen.
        View decor = activity.getWindow().getDecorView();
        activity.loadConfig("C-AB12-CD34-EF56");
        // Loading the config runs asynchronously, so the test waits for the credentials screen
        // instead of idling once.
        TestSessions.waitFor(() -> activity.currentScreen() instanceof CredentialsScreen);
        ((EditText) activity.currentScreen().findViewById(R.id.edittext)).setText("secret");
        TestSessions.findText(decor, activity.getString(R.string.continue_)).performClick();
        // Idling lets the click's screen change take effect before the screen type is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.currentScreen() instanceof HubSettingScreen);
        ((EditText) activity.currentScreen().findViewById(R.id.edittext)).setText("H-AB12-CD34-EF56");
        TestSessions.findText(decor, activity.getString(R.string.continue_)).performClick();
        // no hub answers here: the pairing ends with its status shown
        TestSessions.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // The service is built only after the wizard, so the hub id is already recorded when the
        // message arrives.
        IxmeroFirebaseMessagingService service = Robolectric.buildService(IxmeroFirebaseMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // This message carries a hub key instead of a config key.
        service.onMessageReceived(new RemoteMessage.Builder("push@example").addData("hub", "H-AB12-CD34-EF56")
                .addData("title", "Alarm").addData("body", "Boiler fault").build());
        // A single notification shows that the hub id led to the stored config.
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Holiday house", notification.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
    }

    @Test
    public void notificationOpensItsConfig() throws Exception {
        TestSessions.storeConfig("ab12cd34ef56", "{\"version\":5,\"topology\":{\"class\":\"DeviceGroupInfo\",\"uid\":\"rooms\",\"children\":[]}}");
        ConfigUtils.setConfigDescription("ab12cd34ef56", "Holiday house");

        IxmeroFirebaseMessagingService service = Robolectric.buildService(IxmeroFirebaseMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // This id is not in the config list, so nothing is posted.
        service.onMessageReceived(message("C-FFFF-FFFF-FFFF"));
        assertEquals(0, shadowOf(manager).size());

        service.onMessageReceived(message("C-AB12-CD34-EF56"));
        // The message names the config by its dashed id while the store holds the raw id, and the
        // notification still appears.
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Alarm", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Boiler fault", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Holiday house", notification.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());

        // a second message for it shows its own notification, which still opens after the first is tapped
        service.onMessageReceived(message("C-AB12-CD34-EF56"));
        // The second message adds a notification of its own instead of replacing the first.
        assertEquals(2, shadowOf(manager).size());
        for (Notification each : shadowOf(manager).getAllNotifications()) {
            // Sends every content intent in turn, so the first is tapped before the second is;
            // PendingIntent.send throws if an intent has been cancelled, which would fail the
            // test.
            each.contentIntent.send();
        }

        // tapping it starts the launcher, which opens the config
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LauncherActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(LauncherActivity.class, open).setup();
        // Polls for up to 200 rounds of 50 ms, about 10 s, because the launcher opens the config
        // off the main thread.
        for (int i = 0; i < 200 && !"ab12cd34ef56".equals(GlobalContext.configId); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals("ab12cd34ef56", GlobalContext.configId);
        // A theme store is present only once the config has been activated, not merely selected.
        assertTrue(GlobalContext.themeStore != null);
    }
}
