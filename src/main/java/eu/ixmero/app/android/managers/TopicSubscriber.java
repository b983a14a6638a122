/*
 * Keeps the device's Firebase Messaging topic subscriptions in line with the topics the
 * configuration wants. syncTopics compares the saved registered topics with the wanted ones,
 * unsubscribes from the surplus and subscribes to the new ones, making one blocking call per
 * topic. Each call waits on an AtomicBoolean that SubscribeListener or UnsubscribeListener sets
 * and notifies.
 */
package eu.ixmero.app.android.managers;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import eu.ixmero.app.android.Application;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.util.AppLog;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Subscribes to topics from Firebase.
 */
public final class TopicSubscriber {

    /**
     * Blocks until the task completes. Listeners added without an executor run on the main thread,
     * so this must be called off the main thread or the wait never returns.
     */
    private static synchronized boolean subscribeTopic(@NonNull final String topic) {
        try {
            // Initializes the default Firebase app if none exists yet, so getInstance has an app
            // to use.
            if (FirebaseApp.getApps(Application.getContext()).isEmpty()) {
                FirebaseApp.initializeApp(Application.getContext());
            }
            final AtomicBoolean resultFlag = new AtomicBoolean();
            // The monitor is taken before the listener is added; the listener needs the same
            // monitor, so it cannot notify before wait releases it.
            synchronized (resultFlag) {
                FirebaseMessaging.getInstance().subscribeToTopic(topic)
                        .addOnCompleteListener(SubscribeListener.create(resultFlag, topic));
                try {
                    resultFlag.wait();
                } catch (final InterruptedException e) {
                    AppLog.error(e);
                    // Restores the interrupt status; the method then returns whatever the flag
                    // holds, which is false unless the listener had set it.
                    Thread.currentThread().interrupt();
                }
            }
            return resultFlag.get();
        } catch (final Exception e) {
            AppLog.warn("Could not subscribe to " + topic, e);
            return false;
        }
    }

    /**
     * Mirrors subscribeTopic for leaving a topic, with the same blocking and thread requirement.
     */
    private static synchronized boolean unsubscribeTopic(@NonNull final String topic) {
        try {
            if (FirebaseApp.getApps(Application.getContext()).isEmpty()) {
                FirebaseApp.initializeApp(Application.getContext());
            }
            final AtomicBoolean resultFlag = new AtomicBoolean();
            synchronized (resultFlag) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                        .addOnCompleteListener(UnsubscribeListener.create(resultFlag, topic));
                try {
                    resultFlag.wait();
                } catch (final InterruptedException e) {
                    AppLog.error(e);
                    Thread.currentThread().interrupt();
                }
            }
            return resultFlag.get();
        } catch (final Exception e) {
            AppLog.warn("Could not unsubscribe from " + topic, e);
            return false;
        }
    }

    public static synchronized void syncTopics() {
        //prepare sets of all relevant topics
        final Map<String, Set<String>> registeredTopicsMap = ConfigUtils.getRegisteredTopics();
        final Map<String, Set<String>> wantedTopicsMap = ConfigUtils.getWantedRegisteredTopics();
        final Set<String> registedTopics = new HashSet<>();
        for (final Set<String> topicsSet : registeredTopicsMap.values()) {
            registedTopics.addAll(topicsSet);
        }
        final Set<String> wantedTopics = new HashSet<>();
        for (final Set<String> topicsSet : wantedTopicsMap.values()) {
            wantedTopics.addAll(topicsSet);
        }

        //new topics to register to
        final Set<String> toRegister = new HashSet<>(wantedTopics);
        // Example: registered {a, b} and wanted {b, c} give toRegister {c} and toUnregister {a},
        // and b is left alone.
        toRegister.removeAll(registedTopics);
        toRegister.remove(null);

        //old topics to unregister from
        final Set<String> toUnregister = new HashSet<>(registedTopics);
        toUnregister.removeAll(wantedTopics);

        boolean success = true;
        for (final String topicId : toUnregister) {
            // The compound &= still makes every call, so one failure does not skip the remaining
            // topics.
            success &= unsubscribeTopic(topicId);
        }
        for (final String topicId : toRegister) {
            success &= subscribeTopic(topicId);
        }
        if (!success) {
            AppLog.warn("Error synchronizing topics");
            return;
        }

        //save the new registered topics if there were no errors
        AppLog.info("Registered topics: " + registedTopics);
        // Saving only after full success keeps the old map after any failure, so the next sync
        // retries the same differences.
        ConfigUtils.saveRegisteredTopics(wantedTopicsMap);
    }
}
