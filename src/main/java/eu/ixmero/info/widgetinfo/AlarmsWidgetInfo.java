/*
 * Settings of an alarms widget bound to a controller, with an optional reset flag.
 */
package eu.ixmero.info.widgetinfo;

public class AlarmsWidgetInfo extends WidgetWithControllerInfo
{
	/**
	 * A Boolean, so it may be null when unset.
	 */
	public Boolean showReset;
	
	@SuppressWarnings("unused")
	protected AlarmsWidgetInfo()
	{
		super(null);
	}
}
