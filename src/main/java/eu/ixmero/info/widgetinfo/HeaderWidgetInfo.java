/*
 * Settings of a header widget: a target uid and two color strings.
 */
package eu.ixmero.info.widgetinfo;

public class HeaderWidgetInfo extends WidgetInfo
{

	private static final long serialVersionUID = -1979265156797404044L;

	public String targetUid, backgroundColor, textColor;

	@SuppressWarnings("unused")
	protected HeaderWidgetInfo()
	{
		super(null);
	}

}
