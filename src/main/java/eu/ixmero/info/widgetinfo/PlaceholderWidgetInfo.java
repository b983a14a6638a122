package eu.ixmero.info.widgetinfo;

/**
 * Keeps a place on the info page free; shows nothing.
 */
public class PlaceholderWidgetInfo extends WidgetInfo
{
	private static final long serialVersionUID = 1L;

	public PlaceholderWidgetInfo(final String uuid)
	{
		super(uuid);
	}
}
