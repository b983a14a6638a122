package eu.ixmero.controller.action.cloud;

import eu.ixmero.cloudaccess.Http;

import java.util.List;

import okhttp3.Call;

/**
 * Cancels the calls on the controller's main client, keyed by the controller's hashCode, that
 * were queued or running when the task was created; calls made after that (e.g. the MAC read of a
 * pairing that pauses the controller first) go on. It runs through TaskRunner, off the caller's
 * thread.
 */
final class ClearHttpClientTask implements Runnable {
    private final List<Call> calls;

    private ClearHttpClientTask(BaseCloudController controller) {
        calls = Http.callsOf(controller.httpClient, controller.hashCode());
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
