/*
 * Base for a controller request whose result arrives later: a controller executes it, some thread
 * calls deliverResult, and any thread blocked in getResult is then released while an optional
 * callback receives the same value. Actions order by their numeric priority and can be
 * shallow-copied.
 */
package eu.ixmero.ft12;

import eu.ixmero.generic.Mapper;
import eu.ixmero.util.AppLog;

import java.net.URLEncoder;

import org.apache.log4j.Level;

public abstract class Action<T> implements Prioritized, Cloneable, Comparable  {

    /**
     * The kinds of action, returned by getActionType; only actions of one kind are batched together.
     */
    public static final class ActionType {
        public static final int DUMMY = 0; // used to check if controller is online
        public static final int READ = 1; // single read
        public static final int READ_TREND = 2; // read trend
        public static final int WRITE = 3; // write
    }

    private boolean special = false;

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public int compareTo(final Object action) {
        // Ascending order, so a smaller priority value sorts first; comparing with a non-Action
        // throws ClassCastException.
        return Integer.compare(getPriority(), ((Action) action).getPriority());
    }

    protected Action() {
    }

    public final Action<T> copy() {
        try {
            // Object.clone copies fields by reference, so the copy shares the lock, the callback
            // and any already delivered result and done flag.
            return (Action<T>) super.clone();
        } catch (CloneNotSupportedException e) {
            AppLog.log(Level.ERROR, e);
        }
        return null;
    }

    protected int priority;
    @Override
    public int getPriority() {
        return priority;
    }

    public boolean isSpecial() {
        return special;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }

    public abstract String getQuery();

    public abstract int getActionType();

    public String getEncodedQuery() {
        final String query = getQuery();
        if(query != null) {
            try {
                // Spaces that became + are turned back into plain spaces while everything else
                // stays percent-encoded, e.g. a b&c becomes a+b%26c and then a b%26c.
                return URLEncoder.encode(query, "UTF-8").replace('+', ' ');
            } catch (Exception e) {
                AppLog.log(Level.WARN, e);
                return query;
            }
        }
        return null;
    }

    private final Object lock = new Object();
    private boolean isDone = false;
    protected T result = null;
    public Mapper<Void, T> callback = null;

    public final void deliverResult(final T result) {
        // Written before the lock is taken; getResult reads it only after seeing isDone under the
        // same lock, so the value is visible to it.
        this.result = result;

        synchronized (lock) {
            isDone = true;
            lock.notifyAll();
        }

        // The callback runs on the delivering thread after waiters are released, and its
        // exceptions are logged rather than thrown.
        final Mapper<Void, T> callback = this.callback;
        if(callback != null) {
            try {
                callback.map(result);
            } catch (Exception e) {
                AppLog.error("Couldn't deliver result: \n" + result, e);
            }
        }
    }

    /**
     * Blocks until deliverResult has been called; an interrupt while waiting returns null instead
     * of a result.
     */
    public final T getResult() {
        T getResult;
        synchronized (lock) {
            try {
                while (!isDone) {
                    lock.wait();
                }
                getResult = result;
            } catch (InterruptedException e) {
                AppLog.error("Interrupted", e);
                return null;
            }
        }
        return getResult;
    }

}
