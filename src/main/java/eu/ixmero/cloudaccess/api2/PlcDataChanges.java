/*
 * Streams PLC data change records from a reader that holds a JSON array, decoding each element on
 * a background thread and passing it to registered listeners. A status built from a reader is
 * marked successful and owns a JsonReader. The other constructor marks failure and has no stream,
 * so start refuses to run. Callers add listeners and then call start once; finish clears the
 * listeners and interrupts the thread. Listener access and notification share the instance lock,
 * so addListener and finish wait while a notification is running.
 */
package eu.ixmero.cloudaccess.api2;

import com.google.gson.annotations.Expose;
import com.google.gson.stream.JsonReader;

import eu.ixmero.context.GlobalContext;
import eu.ixmero.util.AppLog;

import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;

public class PlcDataChanges extends CloudApiStatus {
	/**
	 * One decoded array element; only elements whose data map is present reach listeners'
	 * onChange.
	 */
	public static class Change {
		@Expose
		public Long time;

		@Expose
		public Map<String, Object> data;
	}

	/**
	 * Callbacks run on the reading thread while the instance lock is held.
	 */
	public interface Listener {
		public void onChange(Change change);

		public void onError(Exception e);
	}

	private Thread thread;
	private final Set<Listener> listeners = new LinkedHashSet<Listener>();

	/**
	 * Null only when built by the failure constructor, which start checks before launching the
	 * thread.
	 */
	final JsonReader jsonReader;

	public PlcDataChanges(Reader reader) {
		super(true, "OK");
		this.jsonReader = new JsonReader(reader);
	}

	public PlcDataChanges(boolean success, String message) {
		super(false, message);
		this.jsonReader = null;
	}

	/**
	 * Returns false without side effects when already started or when there is no stream. The
	 * thread field is never reset, so a second start after the stream ends still returns false.
	 */
	public final synchronized boolean start() {
		if (this.thread != null) {
			AppLog.log(Level.WARN, "Change processing already started");
			return false;
		}

		if (this.jsonReader == null) {
			AppLog.log(Level.WARN, "No stream to process");
			return false;
		}

		this.thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					jsonReader.beginArray();
					// Thread.interrupted clears the flag, and it is checked only between elements,
					// so finish stops reading after the current element but does not unblock a
					// read in progress.
					while (!Thread.interrupted() && jsonReader.hasNext()) {
						// Gson consumes exactly one array element from the shared reader per call.
						final Change c = GlobalContext.gson.fromJson(jsonReader, Change.class);
						if (c.data != null) {
							notifyChange(c);
						} else {
							ignoreChange(c);
						}
					}
				} catch (Exception e) {
					AppLog.warn("Change read exception " + e);
					// Any parse or I/O failure ends the loop: listeners get onError once and no
					// further changes.
					notifyError(e);
				} finally {
					try {
						// Close errors are discarded so they cannot replace the outcome already
						// reported.
						jsonReader.close();
					} catch (IOException e) {
					}
				}
			}
		}, "PLC data changes");
		this.thread.start();

		return true;
	}

	/**
	 * Clearing listeners first means a change decoded after finish reaches nobody, even if the
	 * thread has not yet seen the interrupt.
	 */
	public final synchronized void finish() {
		this.listeners.clear();
		if (this.thread != null) {
			this.thread.interrupt();
		}
	}

	public final synchronized void addListener(Listener listener) {
		this.listeners.add(listener);
	}

	private synchronized void notifyChange(Change c) {
		for (Listener listener : this.listeners) {
			listener.onChange(c);
		}
	}

	private synchronized void ignoreChange(Change c) {
		for (Listener listener : this.listeners) {
		}
	}

	private synchronized void notifyError(Exception e) {
		for (Listener listener : this.listeners) {
			listener.onError(e);
		}
	}
}
