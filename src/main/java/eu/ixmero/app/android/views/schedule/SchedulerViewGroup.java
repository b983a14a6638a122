/*
 * Lays out a week schedule as one DayLane per day, each with a day label, plus an hour grid strip
 * that takes up the space left over. setScheduler binds each WeekSchedule day to its lane and
 * registers a per-day listener. When a day changes, that listener recolours the day's label on the
 * UI thread through DayHeaderRefreshTask. onMeasure picks portrait or landscape, rotates the lanes
 * and computes cellSize, leftover and labelSize; onLayout reads those fields, so it depends on a
 * measure pass having run first. As a CollectionListener, the view also adds the schedule and its
 * date/time read device to collected item sets.
 */
package eu.ixmero.app.android.views.schedule;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.ixmero.app.R;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.support.FontUtils;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.device.ChangeEvent;
import eu.ixmero.device.Refreshable;
import eu.ixmero.device.advanced.DateTimeControl;
import eu.ixmero.scheduler.week.WeekSchedule;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.device.listeners.CollectionListener;
import eu.ixmero.util.AppLog;

import java.util.Collection;

import org.apache.log4j.Level;

public class SchedulerViewGroup extends ViewGroup
    implements CollectionListener {

    /**
     * Thickness of one day lane: column width in portrait, row height in landscape. Set in
     * onMeasure.
     */
    private int cellSize;
    private int labelSize;
    /**
     * Pixels left over across the lanes after dayCount cells. They are given to totalLane.
     */
    private int leftover;
    /**
     * Written in onMeasure and read in onLayout.
     */
    boolean portrait;

    /**
     * Package-visible because DayHeaderRefreshTask recolours these labels directly.
     */
    TextView[] dayLabels;
    private DayLane.HourGridView totalLane;
    public DayLane[] lanes;
    private WeekSchedule scheduler;

    private boolean extendedWeek;
    /**
     * Either 7 or 8. It only affects how cellSize is divided; the lanes and dayLabels arrays
     * always have eight entries.
     */
    private int dayCount = 7;

    /**
     * Field initializers run after the super constructor and before init(), so getContext() works
     * here and init() can use dayNames.length (eight) to size dayListeners, dayLabels and lanes.
     */
    private final String[] dayNames =
            {getContext().getString(R.string.day1_short), getContext().getString(R.string.day2_short),
            getContext().getString(R.string.day3_short), getContext().getString(R.string.day4_short),
            getContext().getString(R.string.day5_short), getContext().getString(R.string.day6_short),
            getContext().getString(R.string.day7_short), getContext().getString(R.string.day_exc_short)};

    /**
     * One listener per day index, created once in init. setScheduler removes the same instance it
     * added, which lets the removal match.
     */
    private Refreshable[] dayListeners;
    public SchedulerViewGroup(Context context) {
        super(context);

        init();
    }

    public SchedulerViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public SchedulerViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * Any exception while reaching the date/time read device is swallowed, including when no
     * scheduler is set yet. The scheduler itself can then still be added.
     */
    @Override public final void onItemsChanged(Collection<BaseDevice<?>> items) {
        try {
            DateTimeControl closest = scheduler.getController().specialDevices.dateTimeReadDevice;
            if (closest != null) {
                items.add(closest);
            }
        } catch (Exception e) {
            // ignore
        }
        if (scheduler != null) {
            items.add(scheduler);
        }
    }

    public final void setScheduler(WeekSchedule scheduler, boolean extendedWeek) {
        // Passing the same schedule and the same flag again changes nothing and does not touch the
        // listeners.
        if (this.scheduler == scheduler && this.extendedWeek == extendedWeek) {
            AppLog.log(Level.INFO, "Setting the same scheduler");
            return;
        }
        // Old day listeners are detached before the schedule is replaced, so the old days no
        // longer recolour labels in this view.
        if (this.scheduler != null) {
            for (int i = 0; i < this.scheduler.getDayCount(); i++) {
                this.scheduler.getDay(i).removeListener(ChangeEvent.CHANGE, this.dayListeners[i]);
            }
        }
        this.scheduler = scheduler;
        this.extendedWeek = extendedWeek;
        // With a null schedule every lane is cleared. dayCount and the visibility of the eighth
        // lane keep their previous values.
        if (this.scheduler == null) {
            for (DayLane laneL : lanes) {
                laneL.setSchedulerDay(null);
            }
        } else {
            // extra 8-th day schedule?
            dayCount = (extendedWeek && scheduler.getDayCount() == 8) ? 8 : 7;
            if (dayCount < 8) {
                lanes[7].setVisibility(GONE);
                dayLabels[7].setVisibility(GONE);
            } else {
                lanes[7].setVisibility(VISIBLE);
                dayLabels[7].setVisibility(VISIBLE);
            }
            for (int i = 0; i < scheduler.getDayCount(); i++) {
                lanes[i].setSchedulerDay(scheduler.getDay(i));
                scheduler.getDay(i).addListener(true, ChangeEvent.CHANGE, this.dayListeners[i]);
            }
        }

        // postInvalidate can be called from a thread other than the UI thread.
        postInvalidate();
    }

    /**
     * Called by every constructor. Listeners are built first, then the labels, lanes and hour
     * strip are added as children in that order.
     */
    private void init() {
        this.setBackgroundColor(ThemeManager.getSchedulerBackgroundColor());
        dayListeners = new Refreshable[dayNames.length];
        for (int i = 0; i < dayNames.length; i++) {
            final int i_ = i;
            // The listener reads this.scheduler only when it fires, so it always uses the schedule
            // that is current at that moment. A dirty day turns its label to the warning colours.
            dayListeners[i] =
                () -> UiThread.runOnUiThread(
                    DayHeaderRefreshTask.create(this, this.scheduler.getDay(i_).isDirty(), i_));
        }
        dayLabels = new TextView[dayNames.length];
        for (int i = 0; i < dayNames.length; i++) {
            dayLabels[i] = new TextView(getContext());
            dayLabels[i].setText(dayNames[i]);
            dayLabels[i].setBackgroundColor(ThemeManager.getSchedulerBackgroundColor());
            dayLabels[i].setGravity(Gravity.CENTER);
            dayLabels[i].setTextColor(ThemeManager.getSchedulerForegroundColor());
            dayLabels[i].setTypeface(FontUtils.getDefaultTypeface(getContext()));
            addView(dayLabels[i]);
        }

        lanes = new DayLane[dayNames.length];
        for (int i = 0; i < lanes.length; i++) {
            lanes[i] = new DayLane(getContext());
            lanes[i].schedulerGroup = this;
            addView(lanes[i]);
        }

        // The hour grid is an inner-class instance bound to lanes[0]. It is added last and sits in
        // the leftover space.
        totalLane = lanes[0].new HourGridView(getContext());
        addView(totalLane);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        // A square view counts as landscape.
        portrait = width < height;
        String s = portrait ? "V " : "H ";
        s += width + " x " + height;
        if (!portrait) {
            // In landscape each lane is turned 270° about its top-left corner, and the hour strip
            // is turned 90°, so vertical strips become horizontal rows. In portrait the rotation
            // is reset to 0.
            for (DayLane lane : lanes) {
                lane.setPivotX(0);
                lane.setPivotY(0);
                lane.setRotation(270);
            }
            totalLane.setPivotX(0);
            totalLane.setPivotY(0);
            totalLane.setRotation(90);
        } else {
            for (DayLane lane : lanes) {
                lane.setPivotX(0);
                lane.setPivotY(0);
                lane.setRotation(0);
            }
            totalLane.setPivotX(0);
            totalLane.setPivotY(0);
            totalLane.setRotation(0);
        }
        if (portrait) {
            // Dividing by dayCount + 0.75 leaves about three-quarters of a cell for the hour
            // strip. Example: width 1080 with 7 days gives cellSize round(139.35) = 139, leftover
            // 1080 − 973 = 107 and labelSize 97.
            cellSize = (int) Math.round(width / (dayCount + 0.75));
            leftover = width - dayCount * cellSize;
            labelSize = (int) (cellSize * 0.7);
        } else {
            cellSize = (int) Math.round(height / (dayCount + 0.75));
            leftover = height - dayCount * cellSize;
            labelSize = cellSize;
        }
        int csCellSize = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
        // The lane length is the view's full length minus the label band.
        int lengthMS =
            portrait ? MeasureSpec.makeMeasureSpec(height - labelSize, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(width - labelSize, MeasureSpec.EXACTLY);
        for (DayLane lane : lanes) {
            lane.measure(csCellSize, lengthMS);
        }

        csCellSize = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
        int csLabelSize = MeasureSpec.makeMeasureSpec(labelSize, MeasureSpec.EXACTLY);
        for (TextView dayLabel : dayLabels) {
            if (portrait) {
                dayLabel.measure(csCellSize, csLabelSize);
            } else {
                dayLabel.measure(csLabelSize, csCellSize);
            }
        }

        // The hour strip is measured with leftover as its thickness.
        csCellSize = MeasureSpec.makeMeasureSpec(leftover, MeasureSpec.EXACTLY);
        lengthMS =
            portrait ? MeasureSpec.makeMeasureSpec(height - labelSize, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(width - labelSize, MeasureSpec.EXACTLY);
        totalLane.measure(csCellSize, lengthMS);
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed in this view's own coordinates.
        r -= l;
        b -= t;
        l = 0;
        t = 0;
        // Portrait: columns side by side. The first leftover pixels on the left hold the hour
        // strip, so with cellSize 139 and leftover 107, lane 0 spans x 107 to 246 and lane 1 spans
        // 246 to 385.
        if (portrait) {
            for (int i = 0; i < lanes.length; i++) {
                final int offset = i * cellSize + leftover;

                dayLabels[i].layout(l + offset, t, l + offset + cellSize, t + labelSize);
                lanes[i].layout(l + offset, t + labelSize, l + offset + cellSize, b);
            }

            totalLane.layout(l, t + labelSize, l + leftover, b);
        } else {
            for (int i = 0; i < lanes.length; i++) {
                final int offset = i * cellSize + leftover;

                dayLabels[i].layout(l, t + offset, l + labelSize, t + offset + cellSize);
                // The top edge is one cell below offset. After the 270° turn about the top-left
                // corner, the lane then covers the row from offset to offset + cellSize and
                // extends to the right of the label column.
                lanes[i].layout(l + labelSize, t + offset + cellSize, l + labelSize + cellSize,
                    t + offset + cellSize + (r - l - cellSize));
            }

            // The hour strip is laid out starting at the right edge r. After its 90° turn about
            // the top-left corner it spans x from labelSize to r and y from 0 to leftover, which
            // is the band above the first row.
            totalLane.layout(l + (r - l - labelSize) + labelSize, t + 0, l + (r - l - labelSize)
                + labelSize + leftover, t + 0 + (r - l - labelSize));
        }

        // Sizes are in pixels. Example: labelSize 97 in portrait gives 48.5 px text.
        final float fontSize = portrait ? (labelSize * 0.5f) : (cellSize * 0.4f);
        for (TextView dayLabel : dayLabels) {
            dayLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }
    }
}
