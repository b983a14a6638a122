package eu.ixmero.info.widgetinfo;

/**
 * Shows the clock of the controller named by controllerId.
 */
public class ClockWidgetInfo extends WidgetWithControllerInfo
{
	private static final long serialVersionUID = 1L;

	public ClockWidgetInfo(final String uuid)
	{
		super(uuid);
	}
}
