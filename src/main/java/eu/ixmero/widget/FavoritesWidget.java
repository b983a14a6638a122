/*
 * Favorites widget that adds nothing to InfoWidget except casting getInfo to FavoritesWidgetInfo.
 */
package eu.ixmero.widget;

import eu.ixmero.info.widgetinfo.FavoritesWidgetInfo;

public final class FavoritesWidget extends InfoWidget {
    public FavoritesWidget(FavoritesWidgetInfo info) {
        super(info);
    }

    @Override

    public FavoritesWidgetInfo getInfo() {
        return (FavoritesWidgetInfo) super.getInfo();
    }
}
