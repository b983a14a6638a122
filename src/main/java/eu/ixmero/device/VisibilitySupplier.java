package eu.ixmero.device;

import eu.ixmero.functional.Supplier;

import java.util.HashSet;

/**
 * wraps the visibility check of a device as a supplier.
 */
final class VisibilitySupplier implements Supplier
{
	private final AbstractDevice device;
		
	private VisibilitySupplier(AbstractDevice device)
	{
		this.device = device;
	}

	public final static Supplier wrap(AbstractDevice device)
	{
		return new VisibilitySupplier(device);
	}
	
	@Override
	public final Object get()
	{
		// Every call starts with an empty path, so each check is a fresh cycle search.
		return device.checkVisibility(new HashSet<AbstractDevice>());
	}
}
