/*
 * Reports the outcome of a topic subscription task back to a thread that is blocked in
 * TopicSubscriber.subscribeTopic. Both sides share one AtomicBoolean: the listener stores success
 * or failure in it and calls notifyAll under its monitor, which wakes the waiting thread to read
 * the value.
 */
package eu.ixmero.app.android.managers;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import eu.ixmero.util.AppLog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Listener for subscription task.
 */
final class SubscribeListener implements OnCompleteListener<Void> {

    private final AtomicBoolean resultFlag;
    private final String topic;

    private SubscribeListener(@NonNull final AtomicBoolean resultFlag, @NonNull final String topic) {
        this.resultFlag = resultFlag;
        this.topic = topic;
    }

    @Override
    public void onComplete(@NonNull final Task<Void> task) {
        final AtomicBoolean resultFlag = this.resultFlag;
        final String topic = this.topic;
        // notifyAll needs this monitor, and holding it while setting the flag means the woken
        // waiter sees the stored result.
        synchronized (resultFlag) {
            if (task.isSuccessful()) {
                AppLog.info("Subscribed to " + topic);
                resultFlag.set(true);
            } else {
                resultFlag.set(false);
                AppLog.warn("Could not subscribe to " + topic, task.getException());
            }
            resultFlag.notifyAll();
        }
    }

    public static OnCompleteListener<Void> create(@NonNull final AtomicBoolean resultFlag, @NonNull final String topic) {
        return new SubscribeListener(resultFlag, topic);
    }
}
