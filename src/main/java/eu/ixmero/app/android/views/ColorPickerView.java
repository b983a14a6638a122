/*
 * Combines a hue/saturation wheel and a value slider into one picker that edits a single
 * three-element HSV array in place. setColor gives the wheel, the slider and this layout the same
 * array reference. A drag on the wheel rewrites entries 0 and 1 of the caller's array, a drag on
 * the slider rewrites entry 2, and getColor returns that same array. The wheel renders a coarse
 * grid of colours once per size change and draws the border and thumb over it on each frame. The
 * slider renders a one-pixel-high strip and stretches it to its height. Until setColor runs, each
 * child edits its own default array rather than a shared one.
 */
package eu.ixmero.app.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.support.DisplayUtils;
import eu.ixmero.app.android.support.ViewUtils;

/**
 * Builds a colour wheel with a value slider below it. setColor hands both views the same hsv
 * array; setOnColorChangeListener hands the listener to the wheel, which picks hue and saturation
 * only while one is set.
 */
public final class ColorPickerView extends RelativeLayout {
    /**
     * Same array as the one handed to both child views; null until setColor is called.
     */
    private float[] color;
    private OnColorChangeListener colorChangeListener;
    private HSVColorWheel colorWheel;
    private HSVValueSlider valueSlider;

    protected ColorPickerView() {
        super(null);
    }

    public ColorPickerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The wheel gets an id so the slider can be placed below it with a BELOW rule; the wheel
        // measures itself square, so its WRAP_CONTENT height ends up as the smaller of its two
        // spec sizes.
        this.colorWheel = new HSVColorWheel(context, null);
        this.colorWheel.setId(ViewUtils.generateViewId());
        addView(this.colorWheel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.valueSlider = new HSVValueSlider(context, null);
        // The slider is a strip of fixed height below the wheel.
        LayoutParams sliderParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dimenToPixels(context, 32.0f, TypedValue.COMPLEX_UNIT_DIP));
        sliderParams.addRule(BELOW, this.colorWheel.getId());
        addView(this.valueSlider, sliderParams);
    }

    public final void setColor(float[] hsv) {
        // A redraw is enough for the wheel because its grid bitmap depends only on size, while the
        // slider must rebuild its strip because its shades follow hue and saturation.
        this.colorWheel.hsv = hsv;
        this.colorWheel.invalidate();
        HSVValueSlider slider = this.valueSlider;
        slider.hsv = hsv;
        slider.updateBitmap();
        this.color = hsv;
        invalidate();
    }

    public final float[] getColor() {
        return this.color;
    }

    public final void setOnColorChangeListener(OnColorChangeListener onColorChangeListener) {
        this.colorChangeListener = onColorChangeListener;
        // Passing null stops the wheel from editing the array again; the slider is not affected
        // and keeps accepting drags.
        this.colorWheel.colorChangeListener = onColorChangeListener;
    }

    public interface OnColorChangeListener {
    }

    /**
     * Horizontal value strip whose shades run from value 0.5 at the left edge to 1.0 at the right,
     * with a three-pixel marker at the current value.
     */
    static class HSVValueSlider extends View {
        private Bitmap bitmap;
        private Rect dstRect;
        /**
         * Replaced by setColor with the shared array; this default applies only until then.
         */
        float[] hsv = new float[]{0.0f, 0.0f, 1.0f};
        private int[] pixels;
        private Rect srcRect;

        public HSVValueSlider(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);
        }

        public HSVValueSlider(Context context, AttributeSet attributeSet, int defStyleAttr) {
            super(context, attributeSet, defStyleAttr);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (this.bitmap != null) {
                canvas.drawBitmap(this.bitmap, this.srcRect, this.dstRect, null);
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // The bitmap is one pixel high, and srcRect/dstRect stretch that single row over the
            // full view height when drawn.
            this.srcRect = new Rect(0, 0, w, 1);
            this.dstRect = new Rect(0, 0, w, h);
            if (this.bitmap != null) {
                // The old bitmap is released before a new one of the new width replaces it.
                this.bitmap.recycle();
            }
            this.bitmap = Bitmap.createBitmap(w, 1, Bitmap.Config.ARGB_8888);
            this.pixels = new int[w];
            updateBitmap();
        }

        void updateBitmap() {
            if (this.bitmap != null) {
                int width = getWidth();
                float[] pixelHsv = new float[3];
                pixelHsv[0] = this.hsv[0];
                pixelHsv[1] = this.hsv[1];
                pixelHsv[2] = 1.0f;
                // Example: value 0.5 on a 200-pixel strip puts the marker at 100, so pixels 99 to
                // 101 take the marker colour.
                float markerPosition = this.hsv[2] * ((float) width);
                float value = 0.5f;
                // value starts at 0.5 and rises by 1/(2*width) before each pixel, so pixel x shows
                // 0.5 + (x+1)/(2*width); for width 200 that is 0.5025 at x=0 and exactly 1.0 at
                // x=199.
                float step = (1.0f / ((float) width)) / 2.0f;
                for (int x = 0; x < width; x++) {
                    value += step;
                    if (x < ((int) markerPosition) - 1 || x > ((int) markerPosition) + 1) {
                        pixelHsv[2] = value;
                        this.pixels[x] = Color.HSVToColor(pixelHsv);
                    } else {
                        // marker at the current value: opaque grey inverse to the brightness here
                        this.pixels[x] = -16777216 + ((255 - ((int) (255.0f * value))) * 65793);
                    }
                }
                this.bitmap.setPixels(this.pixels, 0, width, 0, 0, width, 1);
                invalidate();
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent motionEvent) {
            switch (motionEvent.getActionMasked()) {
                // Action codes 0 and 2 are ACTION_DOWN and ACTION_MOVE, so both a tap and a drag
                // set the value; returning true keeps the later events of the gesture coming here.
                case 0:
                case 2:
                    // x is clamped to 0..width and then divided by width, so the value runs from
                    // 0 up to 1.0 at the right edge.
                    float max = ((float) Math.max(0, Math.min(this.bitmap.getWidth(), (int) motionEvent.getX()))) / ((float) this.bitmap.getWidth());
                    // The strip is rebuilt only when the value actually changes, which also moves
                    // the marker.
                    if (this.hsv[2] != max) {
                        this.hsv[2] = max;
                        updateBitmap();
                    }
                    return true;
                default:
                    return super.onTouchEvent(motionEvent);
            }
        }
    }

    /**
     * Disc where hue follows the angle around the centre and saturation the distance from it, with
     * a fading rim, a border ring and a thumb drawn at the current colour.
     */
    static class HSVColorWheel extends View {
        private Bitmap bitmap;
        private OnColorChangeListener colorChangeListener;
        private final Context context;
        /**
         * centerRadius, valueRadius and ringWidth are measured in grid cells, while outerRadius
         * and innerRadius are in pixels.
         */
        private float centerRadius;
        private float valueRadius;
        private float ringWidth;
        private int gridColumns;
        private int gridRows;
        private int thumbRadius;
        private int borderWidth;
        float[] hsv = new float[]{0.0f, 0.0f, 1.0f};
        private Point thumbPoint;
        private Paint thumbPaint;
        private Paint borderPaint;
        private Paint fillPaint;
        /**
         * Pixel size of one grid cell (1.5dp); the disc is computed per cell, and each cell fills
         * a scale-by-scale block.
         */
        private int scale;
        private int[] wheelPixels;
        private int[] pixels;
        private float outerRadius;
        private float innerRadius;
        private Rect rect;

        public HSVColorWheel(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);
            this.thumbPaint = new Paint();
            this.borderPaint = new Paint();
            this.fillPaint = new Paint();
            this.thumbPoint = new Point();
            this.context = context;
            init();
        }

        public HSVColorWheel(Context context, AttributeSet attributeSet, int defStyleAttr) {
            super(context, attributeSet, defStyleAttr);
            this.thumbPaint = new Paint();
            this.borderPaint = new Paint();
            this.fillPaint = new Paint();
            this.thumbPoint = new Point();
            this.context = context;
            init();
        }

        private void init() {
            this.scale = DisplayUtils.dimenToPixels(this.context, 1.5f, TypedValue.COMPLEX_UNIT_DIP);
            this.thumbRadius = DisplayUtils.dimenToPixels(this.context, 12.0f, TypedValue.COMPLEX_UNIT_DIP);
            this.fillPaint.setAntiAlias(true);
            this.thumbPaint.setAntiAlias(true);
            this.thumbPaint.setColor(Color.BLACK);
            this.thumbPaint.setStyle(Paint.Style.STROKE);
            this.thumbPaint.setStrokeWidth((float) DisplayUtils.dimenToPixels(this.context, 3.0f, TypedValue.COMPLEX_UNIT_DIP));
            this.borderPaint.setAntiAlias(true);
            this.borderPaint.setColor(ThemeManager.getStrongTextColor());
            this.borderPaint.setStyle(Paint.Style.STROKE);
            // The rect is inset by this amount on every side, so a thumb of thumbRadius placed at
            // the rim stays inside the view.
            this.borderWidth = this.thumbRadius;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (this.bitmap != null) {
                canvas.drawBitmap(this.bitmap, null, this.rect, null);
                // The border stroke is as wide as the gap between the inner and outer radius and
                // is centred between them, so it covers the outermost 2% of the disc.
                this.borderPaint.setStrokeWidth(this.outerRadius - this.innerRadius);
                canvas.drawCircle(this.rect.exactCenterX() + 1.0f, this.rect.exactCenterY() - 1.0f, ((this.innerRadius + this.outerRadius) / 2.0f) + 1.0f, this.borderPaint);
                // Hue in degrees becomes radians, and the negated cos/sin put hue 0 left of
                // centre, matching the +180 offset used when painting the disc and reading a
                // touch. Example: hue 90 with saturation 1 puts the thumb innerRadius above the
                // centre.
                float angle = (this.hsv[0] / 180.0f) * 3.1415927f;
                this.thumbPoint.x = this.rect.left + ((int) (((-Math.cos((double) angle)) * ((double) this.hsv[1]) * ((double) this.innerRadius)) + ((double) this.outerRadius)));
                this.thumbPoint.y = this.rect.top + ((int) (((-Math.sin((double) angle)) * ((double) this.hsv[1]) * ((double) this.innerRadius)) + ((double) this.outerRadius)));
                // The thumb fill maps value 0..1 to 0.5..1, the same range the slider strip shows.
                this.fillPaint.setColor(Color.HSVToColor(new float[]{this.hsv[0], this.hsv[1], (this.hsv[2] / 2.0f) + 0.5f}));
                canvas.drawCircle((float) this.thumbPoint.x, (float) this.thumbPoint.y, (float) this.thumbRadius, this.thumbPaint);
                canvas.drawCircle((float) this.thumbPoint.x, (float) this.thumbPoint.y, (float) this.thumbRadius, this.fillPaint);
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            this.rect = new Rect(this.borderWidth, this.borderWidth, w - this.borderWidth, h - this.borderWidth);
            if (this.bitmap != null) {
                this.bitmap.recycle();
            }
            // Example: a 324-pixel square view with a 24-pixel border gives a 276-pixel rect; with
            // scale 3 that becomes a 92-by-92 grid, centerRadius 46, valueRadius 45.08 and a ring
            // 0.92 cells wide.
            this.bitmap = Bitmap.createBitmap(w - (this.borderWidth * 2), h - (this.borderWidth * 2), Bitmap.Config.ARGB_8888);
            this.outerRadius = ((float) (Math.min(this.rect.width(), this.rect.height()) / 2)) * 1.0f;
            this.innerRadius = ((float) (Math.min(this.rect.width(), this.rect.height()) / 2)) * 0.98f;
            this.gridColumns = this.rect.width() / this.scale;
            this.gridRows = this.rect.height() / this.scale;
            this.centerRadius = (float) (Math.min(this.gridColumns, this.gridRows) / 2);
            this.valueRadius = 0.98f * this.centerRadius;
            this.ringWidth = this.centerRadius - this.valueRadius;
            this.wheelPixels = new int[(this.gridColumns * this.gridRows)];
            this.pixels = new int[(this.rect.width() * this.rect.height())];
            updatePixels();
        }

        private void updatePixels() {
            int width = this.rect.width();
            int height = this.rect.height();
            float[] pixelHsv = new float[]{0.0f, 0.0f, 1.0f};
            int x = (int) (-this.centerRadius);
            int y = (int) (-this.centerRadius);
            // The grid is walked row by row: index 0 starts at x=-centerRadius and
            // y=-centerRadius+1, and each multiple of gridColumns resets x and moves to the next
            // y.
            for (int index = 0; index < this.wheelPixels.length; index++) {
                if (index % this.gridColumns == 0) {
                    x = (int) (-this.centerRadius);
                    y++;
                } else {
                    x++;
                }
                double sqrt = Math.sqrt((double) ((x * x) + (y * y)));
                // Cells beyond centerRadius stay fully transparent. Inside the rim, alpha falls
                // linearly; for example, a cell halfway between valueRadius and centerRadius gets
                // alpha 255 - 127 = 128.
                if (sqrt <= ((double) this.centerRadius)) {
                    // atan2 yields -180..180 degrees, so adding 180 gives hue 0..360.
                    pixelHsv[0] = ((float) ((Math.atan2((double) y, (double) x) / 3.141592653589793d) * 180.0d)) + 180.0f;
                    // Saturation reaches 1 at valueRadius and goes above 1 inside the fading ring.
                    pixelHsv[1] = (float) (sqrt / ((double) this.valueRadius));
                    // alpha fades out across the outer ring
                    this.wheelPixels[index] = Color.HSVToColor(sqrt <= ((double) this.valueRadius) ? 255 : 255 - ((int) (((sqrt - ((double) this.valueRadius)) / ((double) this.ringWidth)) * 255.0d)), pixelHsv);
                } else {
                    this.wheelPixels[index] = 0;
                }
            }
            // Each output slot copies the grid cell that its column and row divide down to; the
            // clamp covers the leftover pixels when the rect size is not a multiple of scale.
            for (int column = 0; column < width; column++) {
                int gridX = column / this.scale;
                if (gridX >= this.gridColumns) {
                    gridX = this.gridColumns - 1;
                }
                for (int row = 0; row < height; row++) {
                    int gridY = row / this.scale;
                    if (gridY >= this.gridRows) {
                        gridY = this.gridRows - 1;
                    }
                    this.pixels[(column * height) + row] = this.wheelPixels[(this.gridRows * gridX) + gridY];
                }
            }
            this.bitmap.setPixels(this.pixels, 0, width, 0, 0, width, height);
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Both spec sizes are used whatever their mode, and the view is measured square at the
            // smaller of them.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int size = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(Math.min(width, size), Math.min(width, size));
        }

        @Override
        public boolean onTouchEvent(MotionEvent motionEvent) {
            switch (motionEvent.getActionMasked()) {
                case 0:
                case 2:
                    // With no listener, the touch is still consumed and a redraw requested, but
                    // hsv is left unchanged.
                    if (this.colorChangeListener != null) {
                        // The position is taken relative to the disc centre, which sits
                        // outerRadius from the top-left corner of the rect.
                        float x = motionEvent.getX() - this.rect.left - this.outerRadius;
                        float y = motionEvent.getY() - this.rect.top - this.outerRadius;
                        double sqrt = Math.sqrt((double) ((x * x) + (y * y)));
                        this.hsv[0] = ((float) ((Math.atan2((double) y, (double) x) / 3.141592653589793d) * 180.0d)) + 180.0f;
                        // Saturation is the distance divided by innerRadius and clamped to 0..1,
                        // so a touch outside the disc pins the thumb to the rim at the touch
                        // angle.
                        this.hsv[1] = Math.max(0.0f, Math.min(1.0f, (float) (sqrt / ((double) this.innerRadius))));
                        float[] hsvValues = this.hsv;
                    }
                    invalidate();
                    return true;
                default:
                    return super.onTouchEvent(motionEvent);
            }
        }
    }
}
