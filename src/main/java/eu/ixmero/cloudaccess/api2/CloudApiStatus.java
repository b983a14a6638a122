package eu.ixmero.cloudaccess.api2;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Basic result of a cloud request: whether it succeeded and an optional message.
 */

public class CloudApiStatus implements Serializable
{
	/**
	 * Changing this value makes instances serialized earlier unreadable.
	 */
	protected static final long serialVersionUID = 0x02;

	@Expose
	protected final boolean success;

	@Expose
	protected final String message;

	public CloudApiStatus(boolean success, String message)
	{
		this.success = success;
		this.message = message;
	}

	/**
	 * Tells whether requested operation was successful.
	 */

	public final boolean isSuccess()
	{
		return success;
	}

	/**
	 * Returns the message associated with this status, e.g. an error.
	 */

	public final String getMessage()
	{
		return message;
	}
}
