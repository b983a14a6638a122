package eu.ixmero.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs short jobs, such as cancelling HTTP calls, off the caller's thread on one shared pool.
 */
public final class TaskRunner {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    private TaskRunner() {
    }

    public static void execute(final Runnable task) {
        POOL.execute(task);
    }

    public static void runInBackground(final Runnable task) {
        execute(task);
    }
}
