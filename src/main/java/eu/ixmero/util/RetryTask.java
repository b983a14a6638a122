/*
 * Runnable that retries a supplier on another thread after the caller's thread overflowed its
 * stack, reporting back through two shared AtomicReferences. run logs the first overflow, then
 * calls the supplier once: its value goes into result, any other throwable into error, and a
 * second overflow is only logged, so result keeps whatever the caller put there.
 */
package eu.ixmero.util;

import java.util.concurrent.atomic.AtomicReference;

import eu.ixmero.functional.Supplier;

/**
 * Runs the supplier again on the safe thread after a stack overflow on the original thread.
 */
final class RetryTask implements Runnable {
    private final StackOverflowError overflow;
    private final String name;
    private final AtomicReference result;
    private final Supplier supplier;
    private final AtomicReference error;

    @Override
    public final void run() {
        StackOverflowError overflow = this.overflow;
        String name = this.name;
        AtomicReference result = this.result;
        Supplier supplier = this.supplier;
        AtomicReference error = this.error;
        // Logging is guarded because building and printing a deep stack trace can itself overflow,
        // and a failure here must not stop the retry.
        try {
            AppLog.warn("Stack overflow on original thread at level " + overflow.getStackTrace().length
                    + " for " + name + ", trying again in this safe thread");
            AppLog.warn(AppLog.formatThrowable(overflow));
        } catch(StackOverflowError ignored) {}
        try {
            result.set(supplier.get());
        } catch(StackOverflowError soe) {
            // result is left untouched here, so the caller's preset value stands as the answer.
            try {
                AppLog.error("Stack overflow on safe thread at level " + soe.getStackTrace().length + " for "
                        + name + " in new thread, returning false");
                AppLog.error(AppLog.formatThrowable(soe));
            } catch(StackOverflowError ignored) {}
        } catch(Throwable e) {
            error.set(e);
        }
    }

    private RetryTask(StackOverflowError overflow, String name, AtomicReference result, Supplier supplier, AtomicReference error) {
        this.overflow = overflow;
        this.name = name;
        this.result = result;
        this.supplier = supplier;
        this.error = error;
    }

    public static Runnable create(StackOverflowError overflow, String name, AtomicReference result, Supplier supplier, AtomicReference error) {
        return new RetryTask(overflow, name, result, supplier, error);
    }
}
