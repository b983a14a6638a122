package eu.ixmero.cloudaccess.siemens;

/**
 * Outcome of an IC cloud call: success, a message (the error, or the session id after a login)
 * and the parsed reply.
 */
public final class IcStatus<T> {
    public final boolean success;
    public final String message;
    public final T result;

    public IcStatus(final boolean success, final String message, final T result) {
        this.success = success;
        this.message = message;
        this.result = result;
    }

    public IcStatus(final T result) {
        this(true, null, result);
    }
}
