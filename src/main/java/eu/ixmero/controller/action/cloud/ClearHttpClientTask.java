package eu.ixmero.controller.action.cloud;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Cancels the calls on the controller's main client, keyed by the controller's hashCode, that
 * were queued or running when the task was created; calls made after that (e.g. the MAC read of a
 * pairing that pauses the controller first) go on. It runs through TaskRunner, off the caller's
 * thread.
 */
final class ClearHttpClientTask implements Runnable {
    private final List<Call> calls = new ArrayList<>();

    private ClearHttpClientTask(BaseCloudController controller) {
        calls.addAll(controller.httpClient.dispatcher().queuedCalls());
        calls.addAll(controller.httpClient.dispatcher().runningCalls());
        calls.removeIf(call -> !Integer.valueOf(controller.hashCode()).equals(call.request().tag()));
    }

    @Override
    public final void run() {
        for (Call call : calls) {
            call.cancel();
        }
    }

    public static Runnable create(BaseCloudController controller) {
        return new ClearHttpClientTask(controller);
    }
}
