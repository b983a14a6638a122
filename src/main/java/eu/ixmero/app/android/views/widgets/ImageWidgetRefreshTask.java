/*
 * Rebuilds the content of an ImageWidgetView from its current iconPath on the UI thread. Every run
 * first removes all child views, then adds one image view chosen by file extension: an
 * SvgPictureView for .svg, or a ResizableImageView stretched with FIT_XY for .jpg or .png. Both
 * kinds get full width and a height that fills only when the model is fit-to-screen. Both also get
 * a drawable from ImageCache and a size rule from the model, and then a new layout pass is
 * requested.
 */
package eu.ixmero.app.android.views.widgets;

import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import eu.ixmero.app.android.managers.ImageCache;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.support.DisplayUtils;
import eu.ixmero.app.android.views.ResizableImageView;
import eu.ixmero.app.android.views.SvgPictureView;

final class ImageWidgetRefreshTask implements Runnable {
    private final ImageWidgetView widget;

    private ImageWidgetRefreshTask(ImageWidgetView widget) {
        this.widget = widget;
    }

    public static Runnable create(ImageWidgetView widget) {
        return new ImageWidgetRefreshTask(widget);
    }

    @Override
    public final void run() {
        // Clearing comes first, so a null path or any other extension leaves the widget empty.
        this.widget.removeAllViews();
        if (this.widget.iconPath != null && this.widget.iconPath.endsWith(".svg")) {
            SvgPictureView svgView = new SvgPictureView(this.widget.getContext());

            // Only the SVG branch applies the theme tint; bitmap images keep their own colours.
            if (this.widget.widgetModel.getInfo().applyIconTheme) {
                ThemeManager.tintImageIcon(svgView);
            }

            svgView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    this.widget.widgetModel.isFitToScreen() ? RelativeLayout.LayoutParams.MATCH_PARENT : RelativeLayout.LayoutParams.WRAP_CONTENT));
            svgView.setImageDrawable(ImageCache.loadDrawable(this.widget.getContext(), this.widget.iconPath));
            // Adjusting bounds keeps the aspect ratio, so a maximum width set below also limits
            // the height.
            svgView.setAdjustViewBounds(true);
            this.widget.addView(svgView);

            // Default size caps the width at 800 dp converted to pixels. Best fit is applied only
            // when default size is off, and with neither flag no extra size rule is set.
            if (this.widget.widgetModel.isDefaultSize()) {
                svgView.setMaxWidth(DisplayUtils.dimenToPixels(this.widget.getContext(), 800, TypedValue.COMPLEX_UNIT_DIP));
            } else if (this.widget.widgetModel.isBestFit()) {
                DisplayUtils.fitImageHeight(svgView, null);
            }

            // Needed because the child was replaced and its size limits changed after addView.
            this.widget.requestLayout();
        } else if (this.widget.iconPath != null && (this.widget.iconPath.endsWith(".jpg") || this.widget.iconPath.endsWith(".png"))) {
            ResizableImageView imageView = new ResizableImageView(this.widget.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    this.widget.widgetModel.isFitToScreen() ? RelativeLayout.LayoutParams.MATCH_PARENT : RelativeLayout.LayoutParams.WRAP_CONTENT));
            imageView.setImageDrawable(ImageCache.loadDrawable(this.widget.getContext(), this.widget.iconPath));
            imageView.setAdjustViewBounds(true);
            this.widget.addView(imageView);

            if (this.widget.widgetModel.isDefaultSize()) {
                imageView.setMaxWidth(DisplayUtils.dimenToPixels(this.widget.getContext(), 800, TypedValue.COMPLEX_UNIT_DIP));
            } else if (this.widget.widgetModel.isBestFit()) {
                DisplayUtils.fitImageHeight(imageView, null);
            }

            this.widget.requestLayout();
        }
    }
}
