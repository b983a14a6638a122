package eu.ixmero.util;

import java.util.concurrent.atomic.AtomicReference;

import eu.ixmero.functional.Supplier;

/**
 * Provides a way to run a Supplier again in a non-original (safe) thread when it throws StackOverflowError.
 * When it overflows there too, a default object value is returned as fallback.
 * Throws RuntimeException with given Throwable if there is some other problem in running a Supplier there.
 */
public final class SafeExecutor {
    /**
     * Runs supplier; on StackOverflowError runs it again in a new thread and catches the StackOverflowError there.
     * When this happens, returns fallback as result.
     * Throws RuntimeException with given Throwable if there is some other problem in running a Supplier there.
     */
    public static <T> T runSafely(Supplier<T> supplier, T fallback, String name) {
        try {
            return supplier.get();
        } catch(StackOverflowError soe) {
            AtomicReference<T> result = new AtomicReference<>(fallback);
            AtomicReference<Throwable> th = new AtomicReference<>();
            // 16 MB of stack, twice an Android main thread's, so the retry gets further than the
            // caller did.
            Thread safeThread = new Thread(null, RetryTask.create(soe, name, result, supplier, th), "Stack overflow error safe thread", (1 << 14) * 1024);
            safeThread.start();
            boolean interrupted = false;
            while (safeThread.isAlive()) {
                try { safeThread.join(); } catch (InterruptedException ignored) { interrupted = true; }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
            if(th.get() != null) {
                throw new RuntimeException(th.get());
            }
            return result.get();
        }
    }
}
