/*
 * Holds the result of a PLC data read: a base status plus the data map and time. Gson fills the
 * exposed fields when decoding a reply, while the two-argument constructor builds a failed status
 * whose data and time are null.
 */
package eu.ixmero.cloudaccess.api2;

import com.google.gson.annotations.Expose;

import java.util.List;
import java.util.Map;

public class PlcDataStatus extends CloudApiStatus {

	@Expose
	public final Map<String, Object> data;

	@Expose
	private final List<String> messageDetails = null;

	@Expose
	private final Long time;

	public PlcDataStatus(boolean success, String message) {
		this(false, message, null);
	}

	private PlcDataStatus(boolean success, String message, List<String> messageDetails) {
		super(success, message);
		data = null;
		time = null;
	}

	public PlcDataStatus(boolean success, String message, Map<String, Object> data, Long time) {
		super(success, message);
		this.data = data;
		this.time = time;
	}
}
