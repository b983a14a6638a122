/*
 * Lays out children in rows of equal squares sized from a configured button width, wrapping to a
 * new row when the next child no longer fits. onMeasure derives the squares per row, the square
 * size and the row count. onLayout reuses those fields to place the children, so it depends on a
 * preceding measure pass. DeviceButton children may cover several adjacent squares, while any
 * other child takes one. Registered source/listener pairs are attached in onResume and detached in
 * onPause, and both calls are passed on to child ListenerHosts.
 */
package eu.ixmero.app.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import eu.ixmero.app.android.buttons.DeviceButton;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.support.DisplayUtils;
import eu.ixmero.device.ChangeEvent;
import eu.ixmero.device.Refreshable;
import eu.ixmero.device.StateUpdateRegistrator;
import eu.ixmero.device.listeners.CollectionListener;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.generic.Pair;
import eu.ixmero.info.DeviceGroupInfo;
import eu.ixmero.util.AppLog;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class DeviceButtonLayout extends ViewGroup implements ListenerHost {
    private final Set<Pair<StateUpdateRegistrator, Refreshable>> listeners = new CopyOnWriteArraySet<>();

    /**
     * Static, so every instance shares the values from the most recent initSizes call.
     */
    private static int buttonWidth;
    private static float smallScale = 0.35f;
    private static float mediumScale = 0.66f;
    private static int spacing;
    private int localButtonHeight;
    private int localButtonWidth;
    private int rowCount;
    private volatile int squaresPerRow;

    public DeviceButtonLayout(Context context) {
        super(context);
        initSizes(context);
    }

    public DeviceButtonLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initSizes(context);
    }

    public DeviceButtonLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initSizes(context);
    }

    private static void initSizes(Context context) {
        // Button width comes from the theme spacing in millimetres, and the gap between squares is
        // 0.8mm.
        buttonWidth = DisplayUtils.dimenToPixels(context, ThemeManager.getSpacing(), TypedValue.COMPLEX_UNIT_MM);
        spacing = DisplayUtils.dimenToPixels(context, 0.8f, TypedValue.COMPLEX_UNIT_MM);
    }

    public int getSquaresPerRow() {
        return this.squaresPerRow;
    }

    public static int getDefaultButtonWidth(Context context) {
        // Zero means no instance has computed the sizes yet, so a static caller triggers the
        // computation itself.
        if (buttonWidth == 0) {
            initSizes(context);
        }
        return buttonWidth;
    }

    public int getButtonWidth() {
        // Base width times the per-instance scale; onMeasure divides the row width by this target
        // size.
        return (int) (((float) getDefaultButtonWidth(getContext())) * this.scale);
    }

    public DeviceGroupInfo.ButtonSize getButtonSize() {
        return this.buttonSize;
    }

    public void setButtonSize(DeviceGroupInfo.ButtonSize buttonSize) {
        this.buttonSize = buttonSize;
    }

    public float getScale() {
        return this.scale;
    }

    public void setScale(float f) {
        this.scale = f;
    }

    /**
     * Registered sources (e.g. the widget visibility listener) are attached on resume and detached
     * on pause.
     */
    @Override
    public void addListener(StateUpdateRegistrator stateUpdateRegistrator, Refreshable refreshable) {
        listeners.add(new Pair<>(stateUpdateRegistrator, refreshable));
    }

    @Override
    public Collection<Pair<StateUpdateRegistrator, Refreshable>> getListeners() {
        return listeners;
    }

    @Override
    public void onResume() {
        // CopyOnWriteArraySet iterates over a snapshot, so pairs added during this loop are not
        // attached until the next resume.
        for (Pair<StateUpdateRegistrator, Refreshable> pair : listeners) {
            pair.first.addListener(true, ChangeEvent.CHANGE, pair.second);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            if (childAt instanceof ListenerHost) {
                ((ListenerHost) childAt).onResume();
            }
        }
    }

    @Override
    public void onPause() {
        for (Pair<StateUpdateRegistrator, Refreshable> pair : listeners) {
            pair.first.removeListener(ChangeEvent.CHANGE, pair.second);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            if (childAt instanceof ListenerHost) {
                ((ListenerHost) childAt).onPause();
            }
        }
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    @Override
    public void onItemsChanged(Collection<BaseDevice<?>> collection) {
        // Only a VISIBLE (0) layout handles the update; otherwise neither the notifier nor the
        // children receive it.
        if (getVisibility() == 0) {
            ListenerNotifier.notifyCollectionChanged(this, collection);
            for (int i = 0; i < getChildCount(); i++) {
                View childAt = getChildAt(i);
                if (childAt instanceof CollectionListener) {
                    ((CollectionListener) childAt).onItemsChanged(collection);
                }
            }
        }
    }

    private DeviceGroupInfo.ButtonSize buttonSize = DeviceGroupInfo.ButtonSize.NORMAL;
    private float scale = 1.0f;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            int childCount = getChildCount();
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            int size = MeasureSpec.getSize(widthMeasureSpec);
            // Mode 0 is UNSPECIFIED: with no width to divide there is no grid, so the default
            // measurement is used and the grid fields keep their previous values.
            if (mode == 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            // Example: width 1000, spacing 10 and button width 200 give round(990 / 210) = 5
            // squares per row and localButtonWidth = 990 / 5 - 10 = 188.
            this.squaresPerRow = (int) Math.round(((double) (size - spacing)) / ((double) (getButtonWidth() + spacing)));
            // Rounding gives 0 for a very narrow width, and forcing at least one square avoids a
            // division by zero on the next line.
            if (this.squaresPerRow == 0) {
                this.squaresPerRow = 1;
            }
            this.localButtonWidth = ((size - spacing) / this.squaresPerRow) - spacing;
            // SMALL and MEDIUM make squares 35% and 66% as high as wide; the example above gives
            // heights of 65 and 124 pixels.
            switch (this.buttonSize) {
                case SMALL:
                    this.localButtonHeight = (int) (((float) this.localButtonWidth) * smallScale);
                    break;
                case MEDIUM:
                    this.localButtonHeight = (int) (((float) this.localButtonWidth) * mediumScale);
                    break;
                default:
                    this.localButtonHeight = this.localButtonWidth;
                    break;
            }
            int span = 0;
            this.rowCount = 0;
            // Starting usedSquares at a full row makes the first visible child open row one, so
            // rowCount ends as the number of rows used.
            int usedSquares = this.squaresPerRow;
            for (int index = 0; index < childCount; index++) {
                View child = getChildAt(index);
                // 8 is GONE, so gone children take no square.
                if (child.getVisibility() != 8) {
                    span = child instanceof DeviceButton ? ((DeviceButton) child).getButtonWidth() : 1;
                    if (span + usedSquares > this.squaresPerRow) {
                        this.rowCount++;
                        usedSquares = span;
                    } else {
                        usedSquares += span;
                    }
                }
            }
            // Example: seven one-square children at 5 per row need 2 rows, so height = 2 * (188 +
            // 10) + 10 = 406.
            int height = (this.rowCount * (this.localButtonHeight + spacing)) + spacing;
            int heightSpec = MeasureSpec.makeMeasureSpec(this.localButtonHeight, 1073741824);
            for (int index = 0; index < childCount; index++) {
                View child = getChildAt(index);
                if (child.getVisibility() != 8) {
                    if (child instanceof DeviceButton) {
                        // The span is capped at a full row here. A wider child covers its squares
                        // plus the gaps between them; for example, span 2 is measured 188 + 198 =
                        // 386 wide. 1073741824 is MeasureSpec.EXACTLY.
                        span = Math.min(this.squaresPerRow, ((DeviceButton) child).getButtonWidth());
                    } else {
                        span = 1;
                    }
                    child.measure(MeasureSpec.makeMeasureSpec(this.localButtonWidth + ((span - 1) * (this.localButtonWidth + spacing)), 1073741824), heightSpec);
                }
            }
            setMeasuredDimension(Math.max(size, getSuggestedMinimumWidth()), Math.max(height, getSuggestedMinimumHeight()));
        } catch (Exception e) {
            AppLog.error("Could not measure device button layout", e);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = getChildCount();
        int column = 0;
        int row = 0;
        for (int index = 0; index < childCount; index++) {
            View childAt = getChildAt(index);
            if (childAt.getVisibility() != 8) {
                int span = childAt instanceof DeviceButton ? Math.min(this.squaresPerRow, ((DeviceButton) childAt).getButtonWidth()) : 1;
                // A child that does not fit in what is left of the row starts the next row at
                // column 0.
                if (column + span > this.squaresPerRow) {
                    row++;
                    column = 0;
                }
                int childLeft = ((this.localButtonWidth + spacing) * column) + spacing;
                int childTop = ((this.localButtonHeight + spacing) * row) + spacing;
                childAt.layout(childLeft, childTop, (this.localButtonWidth + childLeft) + ((this.localButtonWidth + spacing) * (span - 1)), this.localButtonHeight + childTop);
                column += span;
                // Once a row is filled exactly, the next child starts on a new row.
                if (column >= this.squaresPerRow) {
                    row++;
                    column = 0;
                }
            }
        }
    }
}
