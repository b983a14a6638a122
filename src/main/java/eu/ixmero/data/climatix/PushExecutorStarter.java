package eu.ixmero.data.climatix;

import eu.ixmero.util.AppLog;

import java.util.Map;

import org.apache.log4j.Level;

final class PushExecutorStarter implements Runnable {

    private final ClimatixModbusClient client;
    private final Map map;

    private PushExecutorStarter(final ClimatixModbusClient client, final Map map) {
        this.client = client;
        this.map = map;
    }

    public static Runnable create(final ClimatixModbusClient client, final Map map) {
        return new PushExecutorStarter(client, map);
    }

    @Override
    public final void run() {
        // The subscription's lock is held for the whole retry loop, so a newer starter waits until
        // this loop ends; startPushExecutor ends it by an interrupt.
        synchronized (client.pushActionExecutor) {

            // Any earlier subscription is ended before retrying.
            client.pushActionExecutor.stop();

            // retry the subscription until it succeeds or the thread is interrupted
            while (!Thread.currentThread().isInterrupted() && !client.pushActionExecutor.subscribe(map)) {
                try {
                    // Waits two seconds between failed attempts.
                    Thread.sleep(2_000L);
                } catch (InterruptedException ex) {
                    AppLog.log(Level.INFO, "Sleep interrupted");
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
