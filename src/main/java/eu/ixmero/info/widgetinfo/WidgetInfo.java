package eu.ixmero.info.widgetinfo;

import eu.ixmero.info.TopologyInfo;

/**
 * This the base abstract class for all widget types.
 */
public abstract class WidgetInfo extends TopologyInfo
{

	private static final long serialVersionUID = -6538684512113221120L;

	public WidgetInfo(final String uuid)
	{
		super(uuid);
	}

	@Override
	public final boolean isSwitchable()
	{
		// Every widget type is switchable, and final keeps subclasses from changing that.
		return true;
	}

}
