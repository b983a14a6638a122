/*
 * Activation reply for an application, adding a result code and a PLC field to ActivationStatus
 * with the type fixed to APP.
 */
package eu.ixmero.cloudaccess.api2;

import com.google.gson.annotations.Expose;

public class AppActivationStatus extends ActivationStatus
{
	@Expose
	protected final Result result;

	@Expose
	protected final String plc;

	public AppActivationStatus(boolean success, String message, Result result)
	{
		this(false, message, result, null);
	}

	private AppActivationStatus(boolean success, String message, Result result, String plc)
	{
		super(success, message, ActivationStatus.Type.APP);

		this.result = result;
		this.plc = null;
	}

	public final Result getResult()
	{
		return result;
	}

	/**
	 * Activations creates FAILED_OTHER itself when a request throws; no other value is constructed
	 * in this package, so the rest reach callers through a parsed reply.
	 */
	public static enum Result
	{
		ACTIVATED,
		REACTIVATED,
		DEACTIVATED,
		FAILED_BAD_PLC,
		FAILED_BAD_TOKEN,
		FAILED_TOO_MANY_DEVICES,
		FAILED_OTHER,
	}
}
