/*
 * Settings of a widget that shows HTML content taken from its source string.
 */
package eu.ixmero.info.widgetinfo;

public class HTMLWidgetInfo extends WidgetInfo {

	private static final long serialVersionUID = -3642118835431149063L;
	
	public String source;
	
	protected HTMLWidgetInfo() {
		super(null);
	}

}
