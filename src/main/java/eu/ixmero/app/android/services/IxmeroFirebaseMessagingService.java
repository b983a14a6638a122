/*
 * Turns an incoming Firebase Cloud Messaging message into a system notification for one stored
 * configuration. The message's title and body are read from the data payload, and the notification
 * payload's fields override them when present. A configuration id is then found in one of three
 * ways: directly from the message, by matching a device MAC against every stored configuration, or
 * through the hub-id cache. Messages whose id does not resolve to a known configuration are logged
 * and dropped. Otherwise a notification on a fixed channel opens LauncherActivity through a deep
 * link to that configuration.
 */
package eu.ixmero.app.android.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.LauncherActivity;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.app.android.support.DeepLinkUtils;
import eu.ixmero.app.android.support.DeviceNetworkUtils;
import eu.ixmero.cloudaccess.api2.DeviceType;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.DeviceIds;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;

public class IxmeroFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        try {
            ConfigUtils.initialize(this);

            // Data-payload keys the sender may set; any of them can be absent, giving null.
            String notifConfigId = remoteMessage.getData().get("config");
            String notifHubId = remoteMessage.getData().get("hub");
            String notifMac = remoteMessage.getData().get("mac");
            String notifTitle = remoteMessage.getData().get("title");
            String notifBody = remoteMessage.getData().get("body");

            // Notification-payload values win over the data payload, but only field by field and
            // only when non-null.
            if (remoteMessage.getNotification() != null) {
                if (remoteMessage.getNotification().getTitle() != null)
                    notifTitle = remoteMessage.getNotification().getTitle();
                if (remoteMessage.getNotification().getBody() != null)
                    notifBody = remoteMessage.getNotification().getBody();
            }

            // A cloud-form config id is used as it is; the MAC and hub lookups are tried only when
            // it is not.
            if (DeviceIds.isCloudId(notifConfigId)) {
                AppLog.info("Notification with Config ID: " + notifConfigId);
            } else {

                // If no stored configuration holds this MAC, notifConfigId keeps the raw
                // data-payload value and is checked as such below.
                if (DeviceType.CLIMATIX.matches(notifMac)) {
                    AppLog.info("Notification with MAC: " + notifMac);
                    // The last config holding this MAC wins
                    for (String configId : ConfigUtils.getConfigIdSet()) {
                        Map<String, String> macMap = ConfigUtils.getMacsForConfig(configId);
                        for (String mac : macMap.values()) {
                            if (ObjectUtils.equals(notifMac, mac)) {
                                notifConfigId = configId;
                                // The break leaves only the inner loop, so the outer loop keeps
                                // going and a later matching configuration overwrites an earlier
                                // one.
                                break;
                            }
                        }
                    }
                } else if (DeviceIds.isHostOrResourceId(notifHubId)) {
                    AppLog.info("Notification with Hub ID: " + notifHubId);
                    LinkedHashSet<String> hubIdConfigIds = ConfigUtils.getHubIdConfigCache().get(notifHubId);
                    if (hubIdConfigIds != null && !hubIdConfigIds.isEmpty()) {
                        // A LinkedHashSet iterates in insertion order, so index size - 1 is the
                        // most recently inserted id; for the set {A, B, C} this picks C.
                        notifConfigId = CollectionUtils.get(hubIdConfigIds, (hubIdConfigIds.size() - 1));
                    }
                }
            }

            // From here on the raw form is used for the lookup, the deep link, the group and the
            // notify tag; toCloudId converts it back only for log and subtext display.
            notifConfigId = DeviceIds.toRawId(notifConfigId);
            // An unresolved or unknown id ends handling here, so no notification is shown.
            if (!ConfigUtils.hasConfigId(notifConfigId)) {
                AppLog.error("No Config ID or not in list");
                return;
            }

            Intent intent = new Intent(DeepLinkUtils.viewFromNotificationAction, Uri.parse(DeepLinkUtils.buildConfigLink(this, notifConfigId)), this, LauncherActivity.class);

            // A random request code keeps the PendingIntents of separate notifications from
            // matching each other; FLAG_ONE_SHOT lets each be sent once, and FLAG_IMMUTABLE sets
            // the mutability that newer Android versions require.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            String configName = ConfigUtils.getConfigDescription(notifConfigId);
            AppLog.info("Showing notification: " + remoteMessage.getFrom() + ", time: " + remoteMessage.getSentTime() + ", config: " + DeviceIds.toCloudId(notifConfigId) + ", title: " + notifTitle + ", body: " + notifBody);

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());

            // Notification channels exist from API 26; creating a channel whose id already exists
            // does not reset the settings the user has changed on it.
            if (DeviceNetworkUtils.isSdkAtLeast(26)) {
                NotificationChannelCompat channelCompat = new NotificationChannelCompat.Builder("fcm_fallback_notification_channel",
                        NotificationManagerCompat.IMPORTANCE_MAX)
                        .setName(getResources().getString(R.string.fcm_fallback_notification_channel_label))
                        .build();
                notificationManager.createNotificationChannel(channelCompat);
            }

            // The channel id here must equal the one created above, or the notification has no
            // channel on API 26+.
            Notification notification = new NotificationCompat.Builder(this, "fcm_fallback_notification_channel")
                    .setAllowSystemGeneratedContextualActions(false)
                    .setCategory(NotificationCompat.CATEGORY_ALARM)
                    .setSmallIcon(R.drawable.brand_notifications_logo)
                    .setColor(ContextCompat.getColor(this, R.color.brand_primary))
                    .setContentTitle(notifTitle)
                    .setContentText(notifBody)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(notifBody))
                    .setSubText((configName != null && !configName.isEmpty() ? configName : DeviceIds.toCloudId(notifConfigId)))
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setGroup(notifConfigId)
                    .setLocalOnly(false)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setWhen(remoteMessage.getSentTime())
                    .setShowWhen(true)
                    .setContentIntent(pendingIntent)
                    .build();

            // With the config id as tag and a random id, a new notification does not replace an
            // earlier one for the same configuration, except on a rare id collision.
            notificationManager.notify(notifConfigId, new Random().nextInt(), notification);
        } catch (Exception | Error e) {
            AppLog.error("Notification error", e);
        }
    }
}
