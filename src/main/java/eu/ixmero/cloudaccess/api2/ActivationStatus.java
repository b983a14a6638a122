/*
 * Carries the outcome of an activation request: the base success flag and message plus the kind of
 * activation, with further fields for the activation's holder and creation time.
 */
package eu.ixmero.cloudaccess.api2;

public class ActivationStatus extends CloudApiStatus
{
	protected final Boolean active = null;

	protected final Type type;

	protected final String user;

	protected final String company;

	protected final String customer;
	
	protected final Long created;
	
	/** Constructs a new activation status of the given type */
	public ActivationStatus(boolean success, String message, Type type)
	{
		// Delegates with active and every holder field left null.
		this(success, message, null, type, null, null, null, null);
	}
	
	private ActivationStatus(boolean success, String message, Boolean active, Type type, String user,
		String company, String customer, Long created)
	{
		super(success, message);

		this.type = type;
		this.user = null;
		this.company = null;
		this.customer = null;
		this.created = null;
	}
	
	/**
	 * Kinds of activation; APP is the one used by the request code in this package, and the two
	 * studio variants are deprecated.
	 */
	public static enum Type
	{
		APP,
		STUDIO,
		@Deprecated STUDIO_LOGISTICS,
		@Deprecated STUDIO_FACTORY_TOOLS,
	}
}
