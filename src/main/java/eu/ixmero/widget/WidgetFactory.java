/*
 * Builds the widget object for a configuration entry by testing the info's runtime type against
 * each known info class in order and calling the matching constructor. The first test that matches
 * wins, so an info type that fits several branches gets the earliest one. An unmatched type, a
 * trends widget in local mode, or an exception during construction all yield null. The unmatched
 * and exception cases also log an error and, when a theme store exists, mark the configuration as
 * not fully compatible.
 */
package eu.ixmero.widget;

import eu.ixmero.context.GlobalContext;
import eu.ixmero.info.deviceinfo.AdvancedPresetsInfo;
import eu.ixmero.info.widgetinfo.AdvancedSchemaWidgetInfo;
import eu.ixmero.info.widgetinfo.AlarmsWidgetInfo;
import eu.ixmero.info.widgetinfo.ClockWidgetInfo;
import eu.ixmero.info.widgetinfo.FavoritesWidgetInfo;
import eu.ixmero.info.widgetinfo.HTMLWidgetInfo;
import eu.ixmero.info.widgetinfo.HeaderWidgetInfo;
import eu.ixmero.info.widgetinfo.ImageWidgetInfo;
import eu.ixmero.info.widgetinfo.LinksWidgetInfo;
import eu.ixmero.info.widgetinfo.NavigationWidgetInfo;
import eu.ixmero.info.widgetinfo.PdfWidgetInfo;
import eu.ixmero.info.widgetinfo.PlaceholderWidgetInfo;
import eu.ixmero.info.widgetinfo.PresetsWidgetInfo;
import eu.ixmero.info.widgetinfo.SchemaWidgetInfo;
import eu.ixmero.info.widgetinfo.TrendsWidgetInfo;
import eu.ixmero.info.widgetinfo.WeatherWidgetInfo;
import eu.ixmero.info.widgetinfo.WidgetInfo;
import eu.ixmero.util.AppLog;

public final class WidgetFactory {
    public static eu.ixmero.widget.InfoWidget create(WidgetInfo info) {
        try {
            eu.ixmero.widget.InfoWidget result = null;

            if (info instanceof ClockWidgetInfo) result = new ClockWidget((ClockWidgetInfo) info);
            else if (info instanceof FavoritesWidgetInfo) result = new FavoritesWidget((FavoritesWidgetInfo)info);
            else if (info instanceof HeaderWidgetInfo) result = new HeaderWidget((HeaderWidgetInfo) info);
            else if (info instanceof HTMLWidgetInfo) result = new HtmlWidget((HTMLWidgetInfo) info);
            else if (info instanceof ImageWidgetInfo) result = new ImageWidget((ImageWidgetInfo) info);
            else if (info instanceof LinksWidgetInfo) result = new LinksWidget((LinksWidgetInfo) info);
            else if (info instanceof PresetsWidgetInfo) result = new PresetsWidget((PresetsWidgetInfo) info);
            else if (info instanceof SchemaWidgetInfo) result = new SchemaWidget2((SchemaWidgetInfo) info);
            else if (info instanceof AdvancedSchemaWidgetInfo) result = new SchemaWidget((AdvancedSchemaWidgetInfo) info);
            else if (info instanceof TrendsWidgetInfo) {
                // In local mode, trends return immediately and skip the null handling below: only
                // a warning is logged, and the theme store's compatibility flag is left unchanged.
                if (GlobalContext.localMode) {
                    AppLog.warn("Trends not supported on FT1.2 TP");
                    return null;
                }
                result = new TrendsWidget((TrendsWidgetInfo) info);
            }
            else if (info instanceof WeatherWidgetInfo) result = new WeatherWidget((WeatherWidgetInfo) info);
            else if (info instanceof NavigationWidgetInfo) result = new NavigationWidget((NavigationWidgetInfo) info);
            else if (info instanceof AdvancedPresetsInfo) result = new AdvancedPresetsWidget((AdvancedPresetsInfo) info);
            else if (info instanceof PdfWidgetInfo) result = new PdfWidget((PdfWidgetInfo) info);
            else if (info instanceof AlarmsWidgetInfo) result = new AlarmsWidget((AlarmsWidgetInfo) info);
            else if (info instanceof PlaceholderWidgetInfo) result = new PlaceholderWidget((PlaceholderWidgetInfo) info);

            // A null result here means no branch matched the info's type. The error includes the
            // class, uid and name so the entry can be found in the configuration.
            if (result == null) {
                AppLog.error("Could not create widget type " + info.getClass() + " / " + info.getUid() + " / " + info.name);
                if (GlobalContext.themeStore != null) {
                    AppLog.warn("Marking config as not fully compatible");
                    GlobalContext.themeStore.setFullyCompatible(false);
                }
            }

            return result;
        } catch (Exception e) {
            // An exception thrown during construction is logged with its cause and handled like an
            // unknown type, so the caller gets null instead of the exception.
            AppLog.error("Could not create widget " + info.getUid() + " / " + info.name, e);
            if (GlobalContext.themeStore != null) {
                AppLog.warn("Marking config as not fully compatible");
                GlobalContext.themeStore.setFullyCompatible(false);
            }

            return null;
        }
    }
}
