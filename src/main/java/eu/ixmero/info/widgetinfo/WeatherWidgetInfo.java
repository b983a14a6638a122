/*
 * Settings of a weather widget: a temperature device uid and options for the text and the degrees
 * label.
 */
package eu.ixmero.info.widgetinfo;

public class WeatherWidgetInfo extends WidgetInfo {

    private static final long serialVersionUID = 4360560523591418765L;

    public WeatherWidgetInfo(final String uuid) {
        super(uuid);
    }

    public String tempDeviceUid, overrideDegreesString;
    /**
     * Both are Boolean, so each may be null when unset.
     */
    public Boolean showText, overrideDegrees;


}
