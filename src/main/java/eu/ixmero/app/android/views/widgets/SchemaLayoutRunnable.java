/*
 * Places and styles every button of a schema view over its image using the view's current scale.
 * Each button gets a position from its info, padding scaled from the view's base padding, and text
 * size, colors and background alpha taken from the button's own info, then the schema defaults,
 * then a fallback. SchemaWidgetView creates it on each real size change and posts it to the UI
 * thread.
 */
package eu.ixmero.app.android.views.widgets;

import eu.ixmero.app.android.buttons.SchemaButtonView;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.support.DisplayUtils;
import eu.ixmero.info.widgetinfo.SchemaWidgetInfo;

import java.util.Iterator;

final class SchemaLayoutRunnable implements Runnable {

    private final SchemaWidgetView schemaView;

    private SchemaLayoutRunnable(SchemaWidgetView view) {
        this.schemaView = view;
    }

    public static Runnable createLayoutRunnable(SchemaWidgetView view) {
        return new SchemaLayoutRunnable(view);
    }

    @Override
    public final void run() {
        Iterator iterator = this.schemaView.buttons.iterator();

        while(iterator.hasNext()) {
            SchemaButtonView v = (SchemaButtonView)iterator.next();
            // Null buttons, or buttons without info, are skipped and keep their previous placement
            // and style.
            if (v != null && v.getInfo() != null) {
                SchemaWidgetInfo.SchemaButtonInfo info = v.getInfo();
                float x;
                float y;
                // Absolute coordinates are multiplied by the image scale; otherwise x and y are
                // percentages of the image size, so x 25 on a 400-pixel-wide image gives a
                // 100-pixel offset.
                if (this.schemaView.absolutePositions) {
                    x = (float)info.x * this.schemaView.imageView.getScale();
                    y = (float)info.y * this.schemaView.imageView.getScale();
                } else {
                    x = (float)info.x * (float)this.schemaView.imageView.getImageWidth() / 100.0F;
                    y = (float)info.y * (float)this.schemaView.imageView.getImageHeight() / 100.0F;
                }

                // Buttons are anchored to the image's top-left corner by their layout rules, so
                // translation alone moves them into place.
                v.setTranslationX(x);
                v.setTranslationY(y);
                // Minimum sizes are cleared so a button can shrink to its scaled text and padding.
                v.setMinHeight(0);
                v.setMinimumHeight(0);
                v.setMinWidth(0);
                v.setMinimumWidth(0);
                // Left, top, right and bottom padding scale with the widget.
                v.setPadding((int)((float)this.schemaView.paddingLeft * this.schemaView.scale), (int)((float)this.schemaView.paddingTop * this.schemaView.scale), (int)((float)this.schemaView.paddingRight * this.schemaView.scale), (int)((float)this.schemaView.paddingBottom * this.schemaView.scale));
                if (info.size != null) {
                    v.setTextSize((float)info.size * this.schemaView.scale);
                } else if (this.schemaView.schema.defaultSize != null) {
                    v.setTextSize((float)this.schemaView.schema.defaultSize * this.schemaView.scale);
                } else {
                    // With no size in the info or the schema, text size is 16 times the scale, so
                    // a scale of 0.5 gives 8.
                    v.setTextSize(16.0F * this.schemaView.scale);
                }

                ThemeManager.applyDefaultStyle(v);
                // Colors come from the button's hex color, then the schema's default color, and
                // otherwise null is passed with the scale.
                if (info.color != null) {
                    v.applyColors(Integer.valueOf(DisplayUtils.parseHexColor(info.color)), this.schemaView.scale);
                } else if (this.schemaView.schema.defaultColor != null) {
                    v.applyColors(Integer.valueOf(DisplayUtils.parseHexColor(this.schemaView.schema.defaultColor)), this.schemaView.scale);
                } else {
                    v.applyColors(null, this.schemaView.scale);
                }

                // Without an alpha in the info or the schema, the button's background alpha is
                // left unchanged.
                if (info.alpha != null) {
                    v.setBackgroundAlpha(info.alpha);
                } else if (this.schemaView.schema.defaultAlpha != null) {
                    v.setBackgroundAlpha(this.schemaView.schema.defaultAlpha);
                }
            }
        }

    }
}
