package eu.ixmero.info.widgetinfo;

/**
 * Shows the bar of preset buttons.
 */
public class PresetsWidgetInfo extends WidgetInfo
{
	private static final long serialVersionUID = 1L;

	public PresetsWidgetInfo(final String uuid)
	{
		super(uuid);
	}
}
