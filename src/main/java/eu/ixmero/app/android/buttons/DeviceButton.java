/*
 * Button view that shows a topology item as text plus an icon rendered from a picture drawable.
 * The background, text color and icon tint follow the item's state. refresh reads the device state
 * and posts a ButtonUpdateTask to the UI thread, which calls back into updateColor, setIcon and
 * setText here. Icon rendering is lazy: iconPending starts true, onLayout sets the default icon if
 * none is set, onDraw renders a pending icon, and detaching recycles the bitmap and marks it
 * pending again. The package-private fields are read and written directly by ButtonUpdateTask and
 * ButtonLayoutListener.
 */
package eu.ixmero.app.android.buttons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import eu.ixmero.app.android.managers.ImageCache;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.support.ColorHelper;
import eu.ixmero.app.android.support.ColorUtil;
import eu.ixmero.app.android.support.DisplayUtils;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.app.android.views.DeviceButtonLayout;
import eu.ixmero.app.android.views.EllipsizedLastLineTextView;
import eu.ixmero.app.android.views.ListenerHost;
import eu.ixmero.app.android.views.ListenerNotifier;
import eu.ixmero.device.AbstractDevice;
import eu.ixmero.device.Refreshable;
import eu.ixmero.device.StateUpdateRegistrator;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.generic.Pair;
import eu.ixmero.info.DeviceGroupInfo;
import eu.ixmero.info.TopologyInfo;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.Customer;
import eu.ixmero.util.CustomerConfig;
import eu.ixmero.value.StatusValue;

import org.apache.commons.lang3.StringUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class DeviceButton extends EllipsizedLastLineTextView implements ListenerHost, Refreshable {
    /**
     * Paint that ButtonUpdateTask uses to draw a device with an unusable status. It carries the
     * gray color filter only when the static block below builds one.
     */
    public final static Paint GRAY_PAINT = new Paint();

    private final static ColorMatrix GRAY_MATRIX;

    static {
        // When the customer check is true, no filter is built, so GRAY_PAINT stays a plain paint
        // and GRAY_MATRIX stays null.
        if(!CustomerConfig.isOchsner()) {
            GRAY_MATRIX = new ColorMatrix();
            ColorUtil.setBrightness(GRAY_MATRIX, -50f);
            ColorUtil.setSaturation(GRAY_MATRIX, -100f);

            GRAY_PAINT.setColorFilter(new ColorMatrixColorFilter(GRAY_MATRIX));
        } else
            GRAY_MATRIX = null;
    }

    /**
     * When true, redrawIcon uses forceTintDrawable instead of tintDrawable on the rendered bitmap.
     */
    private boolean alwaysRecolorIcon;
    private String icon;
    private BitmapDrawable iconDrawable;
    /**
     * True while the icon still needs rendering. onDraw renders a pending icon, and onLayout sets
     * the default icon when one is pending and none is set.
     */
    private boolean iconPending = true;
    /**
     * Maps a state value to an icon name. ButtonUpdateTask looks it up with the raw device value
     * using equals, so key types must match the value's type, for example Double keys for Double
     * values.
     */
    Map<Object, String> iconsByState = new HashMap<>();
    /**
     * Maps a state value to a background color; updateColor consults it after the help-text color.
     */
    private Map<Object, Integer> colorsByState = new HashMap<>();

    String nameOverride;
    boolean includeParentName;

    String defaultIcon;
    private int defaultColor = ThemeManager.getButtonPassiveInsideColor();

    private final int textColor = ThemeManager.getTextColor();
    private final int highlightColor = ThemeManager.getIconColor();

    private Integer currentTextColor = textColor;
    private Integer iconTint = highlightColor;
    /**
     * Icon edge length in pixels; zero means redrawIcon must derive it from the measured height.
     */
    int iconSize;
    /**
     * Width in grid units, kept at 1 or more by setButtonWidth. ButtonUpdateTask allows ten
     * parent-name characters per unit.
     */
    int buttonWidth = 1;
    private TopologyInfo.IconPosition iconPosition = TopologyInfo.IconPosition.TOP;
    private float textSize;

    AbstractDevice topologyItem;
    /**
     * A copy-on-write set, so listeners can be added while another thread iterates over it. Each
     * pair is one registrator and the Refreshable it updates.
     */
    private Set<Pair<StateUpdateRegistrator, Refreshable>> listeners = new CopyOnWriteArraySet<>();

    /**
     * These flags gate the color, text and icon sections of ButtonUpdateTask. With
     * visibilityChangingActive false, refresh always reports the button as visible.
     */
    boolean colorStateChangingActive = true;
    boolean textStateChangingActive = true;
    boolean iconStateChangingActive = true;
    private boolean visibilityChangingActive = true;

    public DeviceButton(Context context) {
        super(context, null);

        setLastLinePre("<b>");
        setLastLinePost("</b>");

        int padding = DisplayUtils.dimenToPixels(getContext(), 2f, TypedValue.COMPLEX_UNIT_DIP);
        setPadding(padding, padding, padding, padding);

        resetColor();

        setGravity(Gravity.CENTER);

        addOnLayoutChangeListener(ButtonLayoutListener.create(this));

        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Frees the icon bitmap and marks the icon pending, so it is rendered again on the
                // next draw after reattaching.
                recycleIconBitmap("view detached");
            }
        });
    }

    @Override
    public void addListener(StateUpdateRegistrator registrator, Refreshable target) {
        listeners.add(new Pair<>(registrator, target));
    }

    @Override
    public Collection<Pair<StateUpdateRegistrator, Refreshable>> getListeners() {
        return listeners;
    }

    public DeviceButton(Context context, AbstractDevice device) {
        this(context);
        topologyItem = device;

        if(topologyItem != null && !device.getInfo().getShowName()) {
            setLastLinePre("");
            setLastLinePost("");
        }

        // Pairs the device with this button in the set that getListeners exposes to
        // ListenerNotifier.
        listeners.add(new Pair<>(device, this));
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Text size is 13% of the measured height, then scaled by button size. A height of 200
        // gives 26 px, 39 px for MEDIUM, and 78 px for SMALL, or 65 px under the customer check
        // below.
        textSize = getMeasuredHeight() * 0.13f;

        if(this.getParent() instanceof DeviceButtonLayout) {
            if(((DeviceButtonLayout) this.getParent()).getButtonSize() == DeviceGroupInfo.ButtonSize.MEDIUM) {
                textSize *= 1.5;
            } else if (((DeviceButtonLayout) this.getParent()).getButtonSize() == DeviceGroupInfo.ButtonSize.SMALL) {
                if(Customer.isAnyOf(Customer.OCHSNER))
                    textSize *= 2.5;
                else
                    textSize *= 3;
            }
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // Groups get their icon this way, since ButtonIconBuilder turns off icon state changing
        // for them.
        if(iconPending && icon == null) {
            setIcon(defaultIcon);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            // Rendering waits for a draw, when the measured height is known.
            if(iconPending)
                redrawIcon();
            super.onDraw(canvas);
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public void refresh() {
        // The state is read on the calling thread and handed to the UI thread as a fixed snapshot.
        StatusValue statusValue = topologyItem instanceof BaseDevice ? ((BaseDevice) topologyItem).getState() : null;
        Object value = statusValue != null ? statusValue.getValue() : null;

        boolean visible = !visibilityChangingActive || topologyItem.isActive();

        UiThread.runOnUiThread(ButtonUpdateTask.create(this, visible, statusValue, value));
    }

    public void setIcon(String iconName) {
        if(!StringUtils.equals(icon, iconName)) {
            icon = iconName;
            redrawIcon();
        }
    }

    void redrawIcon() {
        try {
            // FILL uses 90% of the measured height and every other position 45%. A height of 200
            // gives 180 or 90, and any result above 1024 is capped at 1024.
            if(iconSize == 0) {
                iconSize = Math.round(getMeasuredHeight() * (iconPosition == TopologyInfo.IconPosition.FILL ? 0.90f : 0.45f));

                // Before measurement the size computes to zero. The icon is then no longer marked
                // pending, and ButtonLayoutListener triggers the render once the bounds change.
                if(iconSize == 0 && icon != null) {
                    iconPending = false;
                    return;
                }
                if(iconSize > 1024) {
                    AppLog.warn("Icon " + icon  + " size " + iconSize + " over the limit, setting to 1024");
                    iconSize = 1024;
                }
            }

            Drawable drawable = ImageCache.loadDrawable(getContext(), icon);

            if(drawable instanceof PictureDrawable) {
                Picture picture = ((PictureDrawable) drawable).getPicture();
                // This leaves a 5% inset on each side: size 90 gives padding 4, so the picture
                // fills the rectangle from 4 to 86.
                float scale = 0.05f;
                int padding = (int) (iconSize * scale);

                //draw new icon
                if(iconDrawable != null) {
                    recycleIconBitmap("icon draw");
                }

                Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);
                canvas.drawPicture(picture, new Rect(padding, padding, iconSize - padding, iconSize - padding));

                if(alwaysRecolorIcon) {
                    iconDrawable = (BitmapDrawable) ThemeManager.forceTintDrawable(new BitmapDrawable(getResources(), bitmap), iconTint);
                } else {
                    iconDrawable = (BitmapDrawable) ThemeManager.tintDrawable(new BitmapDrawable(getResources(), bitmap), iconTint);
                }

                iconDrawable.setBounds(0, 0, iconSize, iconSize);

                // Only one slot receives the drawable; FILL is drawn in the top slot, like TOP.
                setCompoundDrawables(
                    iconPosition == TopologyInfo.IconPosition.LEFT ? iconDrawable : null,
                    iconPosition == TopologyInfo.IconPosition.TOP || iconPosition == TopologyInfo.IconPosition.FILL ? iconDrawable : null,
                    iconPosition == TopologyInfo.IconPosition.RIGHT ? iconDrawable : null,
                    iconPosition == TopologyInfo.IconPosition.BOTTOM ? iconDrawable : null);
                // Icons above or below the text leave room for 3 text lines; side or fill icons,
                // and no icon at all, allow 6.
                setMaxLines(iconPosition == TopologyInfo.IconPosition.TOP || iconPosition == TopologyInfo.IconPosition.BOTTOM ? 3 : 6);
            } else {
                // A drawable that is not a PictureDrawable, or null, removes the icon.
                setCompoundDrawables(null, null, null, null);
                setMaxLines(6);
            }
        } catch (Exception e) {
            AppLog.error("Error drawing icon on: " + getText(), e);
        }

        // Cleared even after an exception, so a failing icon is not retried on every draw.
        iconPending = false;
    }

    void updateColor(Object state) {
        if(!(topologyItem instanceof BaseDevice)) {
            resetColor();
            return;
        }

        String color = null;
        Integer stateColor = null;

        // Priority order: a hex color from the device's help text, then a colorsByState entry for
        // the value, then, for HSV color devices, the value's own hue and saturation, and
        // otherwise the default color.
        color = ((BaseDevice)topologyItem).getHelpText();
        if(color != null) {
            setColor(DisplayUtils.parseHexColor(color));
        } else if((stateColor = colorsByState.get(state)) != null) {
            setColor(stateColor);
        } else if(state instanceof Number && topologyItem.getInfo().getGuiType() == TopologyInfo.GuiType.ANALOG_COLOR_HSV) {
            float[] hsv = eu.ixmero.util.ColorUtil.toHsv(((Number) state).intValue());
            // The value component becomes 0.5 plus half of itself: 0.2 becomes 0.6, and 0 becomes
            // 0.5.
            setColor(Color.HSVToColor(new float[] {hsv[0], hsv[1], 0.5f + (hsv[2] / 2)}));
        } else
            resetColor();
    }

    public void setColor(Integer backgroundColor) {
        Integer prev = iconTint;

        // The background is applied with the original, possibly null, color; only the contrast
        // calculation below substitutes theme colors for null or 0.
        ThemeManager.applyDefaultBackgroundColor(this, backgroundColor);

        backgroundColor = (backgroundColor == null || backgroundColor == 0 ? ThemeManager.getButtonPassiveInsideColor() : backgroundColor);
        backgroundColor = (backgroundColor == null || backgroundColor == 0 ? ThemeManager.getBackgroundColor() : backgroundColor);

        currentTextColor = ColorHelper.pickContrastingColor(backgroundColor, textColor, null, null);
        iconTint = ColorHelper.pickContrastingColor(backgroundColor, highlightColor, null, null);

        setTextColor(currentTextColor);
        // Re-rendering only when the tint changed avoids recreating the bitmap for the same
        // colors.
        if(!iconTint.equals(prev))
            redrawIcon();
    }

    public void setNameOverride(String nameOverride) {
        this.nameOverride = nameOverride;
    }

    private void resetColor() {
        setColor(defaultColor);
    }

    public void setAlwaysRecolorIcon(boolean recolor) {
        alwaysRecolorIcon = recolor;
    }

    public void putIcon(Object state, String icon) {
        iconsByState.put(state, icon);
    }

    public void putColor(Object state, Integer backgroundColor) {
        colorsByState.put(state, backgroundColor);
    }

    public void setDefaultIcon(String icon) {
        defaultIcon = icon;
    }

    public String getDefaultIcon() {
        return defaultIcon;
    }

    public void setDefaultColor(Integer color) {
        if(color != null)
            defaultColor = color;
    }

    public int getDefaultColor() {
        return defaultColor;
    }

    public void setColorStateChangingActive(boolean active) {
        colorStateChangingActive = active;
    }

    public void setIconStateChangingActive(boolean active) {
        iconStateChangingActive = active;
    }

    public void setTextStateChangingActive(boolean active) {
        textStateChangingActive = active;
    }

    public void setVisibilityChangingActive(boolean active) {
        visibilityChangingActive = active;
    }

    public void setIncludeParentName(boolean active) {
        includeParentName = active;
    }

    public int getButtonWidth() {
        return buttonWidth;
    }

    public void setButtonWidth(int width) {
        // Widths of zero or less are ignored, keeping buttonWidth at 1 or more.
        if(width > 0) {
            buttonWidth = width;
            requestLayout();
        }
    }

    public TopologyInfo.IconPosition getIconPosition() {
        return iconPosition;
    }

    public void setIconPosition(TopologyInfo.IconPosition position) {
        // Null or unchanged positions are ignored; a change requests a new layout.
        if(position != null && position != iconPosition) {
            iconPosition = position;
            requestLayout();
        }
    }

    private void recycleIconBitmap(String reason) {
        // The drawable is detached before its bitmap is recycled, so the view does not draw a
        // recycled bitmap.
        if(iconDrawable != null && iconDrawable.getBitmap() != null) {
            setCompoundDrawables(null, null, null, null);
            iconDrawable.getBitmap().recycle();
            iconDrawable = null;
            iconPending = true;
        }
    }

    @Override
    public void onItemsChanged(Collection items) {
        ListenerNotifier.notifyCollectionChanged(this, items);
    }

    @Override
    public void onPause() {
        ListenerNotifier.notifyChangedQuietly(this);
    }

    @Override
    public void onResume() {
        ListenerNotifier.notifyChanged(this);
    }
}
