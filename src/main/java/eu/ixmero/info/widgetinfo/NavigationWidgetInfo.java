/*
 * Settings of a navigation widget with one device uid for its name.
 */
package eu.ixmero.info.widgetinfo;

public class NavigationWidgetInfo extends WidgetInfo
{

	private static final long serialVersionUID = -2570254661167453248L;

	public String nameDeviceUid;

	@SuppressWarnings("unused")
	protected NavigationWidgetInfo()
	{
		super(null);
	}

}
