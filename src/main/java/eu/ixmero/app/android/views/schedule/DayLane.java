/*
 * Draws one day of a weekly schedule as a vertical lane and lets the user edit it by touch. A
 * DaySchedule2 supplies the entries, and refresh turns each one into an EventBlock circle placed
 * by its minute of day. onDraw then paints hour dots, translucent bands coloured by the mode in
 * force between consecutive entries, the circles, and a marker for the current time. Long presses
 * open a mode dialog to add, recolour or remove an entry, and drags move an entry's time while a
 * floating label shows it. The edited list is written back through setEvents, and the lane is
 * locked against touch while the schedule is refreshing, invalid or absent.
 */
package eu.ixmero.app.android.views.schedule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.PaintDrawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GestureDetectorCompat;

import eu.ixmero.app.R;
import eu.ixmero.app.android.dialogs.AnalogDialog;
import eu.ixmero.app.android.managers.LanguageManager;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.support.ColorHelper;
import eu.ixmero.app.android.support.ColorUtil;
import eu.ixmero.app.android.support.DisplayUtils;
import eu.ixmero.app.android.support.FontUtils;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.device.ChangeEvent;
import eu.ixmero.device.Refreshable;
import eu.ixmero.device.advanced.DateTimeControl;
import eu.ixmero.scheduler.week.DaySchedule2;
import eu.ixmero.scheduler.week.ScheduleEntry;
import eu.ixmero.ft12.ControllerRegistry;
import eu.ixmero.generic.DayOfWeek;
import eu.ixmero.info.deviceinfo.EnumStateInfo;
import eu.ixmero.info.deviceinfo.StateInfo;
import eu.ixmero.translation.TranslationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.nightwhistler.htmlspanner.HtmlSpanner;

import org.joda.time.LocalTime;

public class DayLane extends View {

    /**
     * Shared by every lane; like the other static paints, its colour is read from ThemeManager
     * once, when the class is loaded.
     */
    static Paint tickPaint;

    /**
     * Holds the grey colour filter that updateLane applies as the layer paint of a locked lane.
     */
    static Paint dimPaint;

    private static ColorMatrix grayMatrix;

    /**
     * Recoloured before each band in onDraw, just as blockPaint is recoloured before each circle.
     */
    private static Paint eventPaint;
	private static Paint blockPaint;
    /**
     * labelPaint and labelBackgroundPaint are used by HourGridView, whose onDraw resets the label
     * text size on every draw.
     */
    private static Paint labelPaint;
    private static Paint labelBackgroundPaint;

    /**
     * Holds timeLabel; it is shown near the finger while a block is dragged and dismissed on
     * release or refresh.
     */
    private PopupWindow popupWindow;
    private TextView timeLabel;

    /**
     * One drawn entry: a circle whose centre follows the entry's minute of day, plus the drag
     * state that onTouchEvent uses. Sorting uses the entry's own time comparison.
     */
    final class EventBlock implements Comparable {

        ScheduleEntry event;
		protected RectF bounds = new RectF();

		/**
		 * Fixed from the lane's measured width when the block is created, so a block built before
		 * layout has radius zero; onLayout calls refresh to rebuild the blocks.
		 */
		private final float radius;
		private String label;

		/**
		 * Minute and touch y captured when a drag switches to fine adjustment; later moves are
		 * measured relative to these.
		 */
		int dragStartMinute;
		int dragStartY;

		/**
		 * True once the drag has entered fine adjustment; it is reset on finger up or cancel.
		 */
		boolean moved = false;

		@Override
		public int compareTo(Object another) {
			EventBlock other = (EventBlock) another;
			return this.event.compareTime(other.event);
		}

		public EventBlock(ScheduleEntry event) {
            double width = DayLane.this.getMeasuredWidth();
            this.radius = (float) (width / 2.4);
            bindEvent(event);
        }

		/**
		 * Recomputes the circle and the label from the entry, so it must be called again after the
		 * entry's time changes.
		 */
		void bindEvent(ScheduleEntry event) {
			this.event = event;
			float cx = DayLane.this.getMeasuredWidth()/2;
			// The centre y is minutes since midnight times pixelsPerMinute, plus the top padding.
			// With padding 50 and 1.0 px per minute, 06:30 gives 390 + 50 = 440.
			float cy = (float) ( (double)(event.time.getHourOfDay() * 60 + event.time.getMinuteOfHour()) * pixelsPerMinute) + padding;
			bounds.set(cx-radius, cy-radius, cx+radius, cy+radius);

			label = event.formatTime();
		}
		
		public void draw(Canvas canvas) {
			// Entries without a mode get a grey that ColorHelper picks against the theme
			// background.
			if(this.event.mode != null) {
				blockPaint.setColor(DisplayUtils.parseHexColor(this.event.mode.color));
			} else {
				blockPaint.setColor(ColorHelper.pickContrastingColor(ThemeManager.getBackgroundColor(),
						DisplayUtils.parseHexColor("#555555"), null, null));
			}
			canvas.drawOval(bounds, blockPaint);

			// The text colour is picked to contrast with the circle's fill, so it must follow the
			// blockPaint colour set above.
			Paint p = new Paint();
			p.setColor(
                    ColorHelper.pickContrastingColor(blockPaint.getColor(), ThemeManager.getSchedulerForegroundColor(), null, null));
			p.setTextAlign(Paint.Align.CENTER);
			p.setTextSize(radius * 0.65f);
			p.setAntiAlias(true);
			p.setSubpixelText(false);
			p.setTypeface(FontUtils.getDefaultTypeface(DayLane.this.getContext()));
			
			// When isHorizontal is false, the text is rotated 90 degrees about the circle centre;
			// this save is paired with the restore below under the same condition.
			if( !DayLane.this.isHorizontal() )
			{
				canvas.save();
				canvas.rotate(90, bounds.left + radius, bounds.top + radius);
			}
			// Subtracting half of descent plus ascent shifts the baseline so the glyphs are
			// centred vertically on the circle.
			canvas.drawText(label, bounds.left + radius, bounds.top + radius - ((p.descent() + p.ascent()) / 2), p);
			if( !DayLane.this.isHorizontal() )
				canvas.restore();
		}
		
	}
	
	/**
	 * Handles press and long-press gestures; moves and releases are handled in onTouchEvent.
	 */
	final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// Hit test in list order: the first circle containing the point becomes the selection,
			// which onTouchEvent then drags.
			selectedBlock = null;

			for(EventBlock block : blocks) {
				if(block.bounds.contains(e.getX(), e.getY())) {
					selectedBlock = block;
					break;
				}
			}

			// While a block is held, the parent is told not to intercept, so a scrolling container
			// does not take over the drag.
			if(selectedBlock != null) {
				DayLane.this.getParent().requestDisallowInterceptTouchEvent(true);
			} else {
				DayLane.this.getParent().requestDisallowInterceptTouchEvent(false);
			}

			// Returning true on down keeps the detector tracking the gesture, which it needs in
			// order to report a long press.
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			int x = (int) e.getX();
			int y = (int) e.getY();
			if(selectedBlock != null)
			{
				showModeDialog(x, y, selectedBlock, false);
			}
			else
			{
				// New entries are capped at six per day, and the cap is checked only here.
				if(DayLane.this.blocks.size() >= 6)
				{
					((Vibrator)DayLane.this.getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(20);
                    Toast.makeText(DayLane.this.getContext(), DayLane.this.getContext().getString(R.string.max_6_items_per_day), Toast.LENGTH_LONG).show();
					return;
				}

				double localY = e.getY() - padding;
				// The minute is clamped to 0..1439 and then truncated to the hour. With padding 50
				// and 1.0 px per minute, a press at y 445 gives 395 minutes, so 06:00.
				int minutes = Math.min(24*60 - 1, Math.max(0, (int)(localY / pixelsPerMinute)));
				ScheduleEntry entry = new ScheduleEntry(new LocalTime(minutes / 60, 0), null);
                // new block, added to the lane only once a mode is chosen
				selectedBlock = new EventBlock(entry);

                showModeDialog(x, y, selectedBlock, true);
			}
        }
    }

    /**
     * Field initialisers run after the View constructor, so getContext() is already set here.
     */
    private final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(this.getContext(), new GestureHandler());

    private boolean locked = false;
    /**
     * Schedule changes trigger a refresh, which is always run through UiThread because refresh
     * dismisses the popup and rebuilds view state.
     */
    private Refreshable dayValueListener = () -> UiThread.runOnUiThread(this::refresh);

    /**
     * Blocks stay in the order they were built or added; onDraw sorts a copy, so this list itself
     * stays unsorted.
     */
    final List<EventBlock> blocks;
	private EventBlock selectedBlock;
	SchedulerViewGroup schedulerGroup;
    /**
     * True while the mode dialog is open. onTouchEvent then forwards events straight to the
     * detector and skips the write-back on release.
     */
    volatile boolean dragging;
    DaySchedule2 schedulerDay;

    /**
     * The clock device of the schedule's controller, looked up in setSchedulerDay; onDraw uses its
     * value to place the current-time marker.
     */
    private DateTimeControl currentDayValue;

	/**
	 * Returns the group's portrait flag, so schedulerGroup must be set through
	 * setSchedulerViewGroup before blocks are drawn or dragged.
	 */
	public final boolean isHorizontal() {
		return schedulerGroup.portrait;
	}
    /**
     * Set in onLayout to the height left after top and bottom padding, divided by the 1440 minutes
     * of a day.
     */
    private double pixelsPerMinute;

    /**
     * Set in onLayout to half the measured width, so circles at 00:00 and 24:00 stay inside the
     * view, because the radius of width / 2.4 is less than width / 2.
     */
    private int padding;
	/**
	 * Day index taken from the schedule; onDraw compares it with the day of week of the clock
	 * value.
	 */
	private int day;

	static
	{
		tickPaint = new Paint();
		tickPaint.setAntiAlias(true);
		tickPaint.setColor(ThemeManager.getSchedulerForegroundColor());
		tickPaint.setStyle(Paint.Style.FILL);

		dimPaint = new Paint();
		
		grayMatrix = new ColorMatrix();
		ColorUtil.setSaturation(grayMatrix, -50.0f);
		ColorUtil.setBrightness(grayMatrix, -100.0f);
		dimPaint.setColorFilter(new ColorMatrixColorFilter(grayMatrix));

		eventPaint = new Paint();
		blockPaint = new Paint();
        blockPaint.setAntiAlias(true);

		labelPaint = new Paint();
		labelBackgroundPaint = new Paint();
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setAntiAlias(true);
		labelPaint.setColor(ThemeManager.getSchedulerForegroundColor());
		labelBackgroundPaint.setColor(ThemeManager.getSchedulerBackgroundColor());
	}

	/**
	 * All three constructors set the same initial state and then call init.
	 */
	public DayLane(Context context) {
		super(context);
		blocks = new ArrayList<>(6);
		this.selectedBlock = null;
        this.schedulerGroup = null;
        this.dragging = false;
		init(context);
	}

	public DayLane(Context context, AttributeSet attrs) {
		super(context, attrs);
		blocks = new ArrayList<>(6);
		this.selectedBlock = null;
        this.schedulerGroup = null;
        this.dragging = false;
		init(context);
	}

	public DayLane(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		blocks = new ArrayList<>(6);
		this.selectedBlock = null;
        this.schedulerGroup = null;
        this.dragging = false;
		init(context);
	}
	
	private void init(Context context) {
		setBackgroundColor(ThemeManager.getBackgroundColor());

        popupWindow = new PopupWindow(context);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        // The popup neither takes focus nor reacts to outside touches, so the lane keeps receiving
        // drag events while it is shown.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(false);

		timeLabel = new TextView(context);
		timeLabel.setGravity(Gravity.CENTER);
        timeLabel.setTextSize(30.0F);
        timeLabel.setBackgroundColor(ThemeManager.getBackgroundColor());
        timeLabel.setTextColor(ThemeManager.getTextColor());
        timeLabel.setTypeface(FontUtils.getDefaultTypeface(getContext()));

		// The label is measured once here with unbounded specs, before any text is set;
		// onTouchEvent offsets the popup by these measured sizes.
		int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		timeLabel.measure(widthMeasureSpec, heightMeasureSpec);

        popupWindow.setContentView(timeLabel);
	}

	/**
	 * Swaps the observed schedule. The listener moves from the old schedule to the new one, a null
	 * schedule locks the lane and clears its blocks, and a non-null one also supplies the day
	 * index and the controller's clock device.
	 */
	public final void setSchedulerDay(DaySchedule2 schedulerDay) {
		// For the same instance there is nothing to do, and the listener is not registered twice.
		if(this.schedulerDay == schedulerDay) {
			return;
		} else if(this.schedulerDay != null) {
			this.schedulerDay.removeListener(ChangeEvent.CHANGE, this.dayValueListener);
		}
		this.schedulerDay = schedulerDay;
		if(this.schedulerDay == null) {
			this.schedulerDay = null;
			setLocked(true);
			refresh();
			return;
		} else {
			this.day = schedulerDay.getDay();
			this.currentDayValue =
                    ControllerRegistry.getController(schedulerDay.getDeviceInfo().getControllerId()).specialDevices.dateTimeReadDevice;
            this.schedulerDay.addListener(false, ChangeEvent.CHANGE, this.dayValueListener);

			refresh();
		}
	}

	/**
	 * Drops any popup and selection, then rebuilds every block from the schedule's current
	 * entries.
	 */
	public final void refresh() {
		if(popupWindow.isShowing()) {
            popupWindow.dismiss();
		}
		selectedBlock = null;

        if(this.schedulerDay == null) {
            this.blocks.clear();
            return;
        }

        // A schedule that is refreshing or not valid locks the lane, which blocks all touch input.
        setLocked(this.schedulerDay.isRefreshing() || !this.schedulerDay.isValid());

        // rebuild blocks
		this.rebuildBlocks(this.schedulerDay.getEvents());

		postInvalidate();
	}

	/**
	 * Blocks are built in the schedule's list order and sized from the current measured width.
	 */
	private void rebuildBlocks(List<ScheduleEntry> events) {
		this.blocks.clear();
        for(ScheduleEntry entry : events) {
			EventBlock block = new EventBlock(entry);
			this.blocks.add(block);
		}
		postInvalidate();
	}

    /**
     * Returns a new list each time, in block order; its elements are the blocks' own ScheduleEntry
     * objects, so later edits to a block change them too.
     */
    public final List<ScheduleEntry> getDisplayedEvents() {
        final List<ScheduleEntry> list = new ArrayList<>(this.blocks.size());
        for(EventBlock block : blocks) {
            list.add(block.event);
        }
        return list;
    }

	/**
	 * Acts only when the value changes, and posts the visual update to the UI thread.
	 */
	private void setLocked(boolean locked) {
        if( this.locked != locked ) {
            this.locked = locked;
            // a locked lane is drawn dimmed
            UiThread.runOnUiThread(DayLaneRefreshTask.create(this, locked));
        }
	}

	/**
	 * A hardware layer with dimPaint applies the grey colour filter to everything the lane draws,
	 * and passing null removes it.
	 */
	static void updateLane(DayLane lane, boolean locked) {
        if(locked) {
            lane.setLayerType(LAYER_TYPE_HARDWARE, dimPaint);
        } else {
            lane.setLayerType(LAYER_TYPE_HARDWARE, null);
        }
        lane.postInvalidate();
	}

	/**
	 * Takes whatever sizes the specs carry, whatever their mode, so an unspecified spec yields
	 * zero.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		padding = this.getMeasuredWidth() / 2;
		// Example: width 100 and height 1540 give padding 50 and (1540 − 100) / 1440 = 1.0 pixel
		// per minute.
		pixelsPerMinute = (this.getMeasuredHeight() - 2 * padding) / (24.0 * 60.0);
        // Blocks depend on width and pixelsPerMinute, so they are rebuilt after every layout.
        refresh();
    }

	private void drawNowMarker(LocalTime time, Canvas canvas, boolean highlight )
	{
        // This is the offset from midnight only; padding is added to startY below.
        int y = (int)(pixelsPerMinute * (time.getHourOfDay() * 60 + time.getMinuteOfHour()) );
		int lineSize = DisplayUtils.dimenToPixels(getContext(), 4, TypedValue.COMPLEX_UNIT_DIP);
		int lineWidth = DisplayUtils.dimenToPixels(getContext(), 1, TypedValue.COMPLEX_UNIT_DIP);
		int lineGap = DisplayUtils.dimenToPixels(getContext(), 4, TypedValue.COMPLEX_UNIT_DIP);

        PaintDrawable lineStroke = new PaintDrawable(ThemeManager.getWarningForegroundColor());

        PaintDrawable lineFill = new PaintDrawable(ThemeManager.getWarningBackgroundColor());

		// A 4 dp tall bar inset 4 dp from each side, drawn over a rectangle 1 dp larger on every
		// side, which forms its outline.
		int startX = 0 + lineSize;
		int endX = getMeasuredWidth() - lineSize;

        int startY = padding + y;
        int endY = padding + y + lineGap;

        canvas.drawRect(startX - lineWidth, startY - lineWidth, endX + lineWidth, endY + lineWidth, lineStroke.getPaint());
        canvas.drawRect(startX, startY, endX, endY, lineFill.getPaint());

        // for highlight we want to draw box
        if(highlight) {
            // The highlight adds two 1 dp vertical strokes, at one third and two thirds of the
            // width.
            canvas.drawRect(getMeasuredWidth()/3.0f, startY - lineWidth, getMeasuredWidth()/3.0f + lineWidth, endY + lineWidth,
                    new PaintDrawable(ThemeManager.getWarningForegroundColor()).getPaint());
            canvas.drawRect(getMeasuredWidth() * 2 / 3.0f - lineWidth, startY - lineWidth,
                    getMeasuredWidth() * 2 / 3.0f, endY + lineWidth,
                    new PaintDrawable(ThemeManager.getWarningForegroundColor()).getPaint());
        }

	}

	
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

        // A lane without a schedule draws only its background.
        if(this.schedulerDay == null) { return; }
		
		float cd = (float) ((double)getWidth() / 2.0);
		// Draws 25 dots along the centre line, one for each hour from 00 to 24 inclusive.
		for(int hour = 0; hour <= 24; hour++ ) {
            int y = (int)((hour * 60) * pixelsPerMinute);
			y += padding;
			canvas.drawCircle(cd, y, 1, tickPaint);
		}

        // Bands and circles use a sorted copy, so the blocks themselves can stay in insertion
        // order.
        List<EventBlock> sortedBlocks = new ArrayList<EventBlock>(this.blocks);
		Collections.sort(sortedBlocks);
		EventBlock currentEvent = null;
		EventBlock nextEvent = null;
		
		// The loop below draws one band per gap: before the first entry, between each pair, and
		// after the last. With entries A and B that makes three bands; with none, a single band
		// covers the whole lane.
		Iterator<EventBlock> it = sortedBlocks.iterator();

		if(it.hasNext()) {
			currentEvent = null;
			nextEvent = it.next();
		} else {
			currentEvent = null;
			nextEvent = null;
		}
		while(true) {
            // The first band starts at −60 − padding, above the view, and the last ends at 26
            // hours, below it, so the bands reach both edges.
            int start = currentEvent != null ? (int)( (currentEvent.event.time.getHourOfDay() * 60 + currentEvent.event.time.getMinuteOfHour()) * pixelsPerMinute) : -60 - padding;
			int end = nextEvent != null ? (int)( (nextEvent.event.time.getHourOfDay() * 60 +nextEvent.event.time.getMinuteOfHour()) * pixelsPerMinute) : (int)((24 + 2) * 60 * pixelsPerMinute);
			// Before the first entry the schedule's currentState colours the band; after that, the
			// band takes the mode of the entry that opened it.
			StateInfo mode = (currentEvent != null) ? currentEvent.event.mode : this.schedulerDay.currentState;
			if(mode != null) {
				eventPaint.setColor(DisplayUtils.parseHexColor(mode.color));
				eventPaint.setAlpha(150);
			} else {
				eventPaint.setColor(ColorHelper.pickContrastingColor(ThemeManager.getBackgroundColor(),
						DisplayUtils.parseHexColor("#555555"), null, null));
                eventPaint.setAlpha(150);
			}
			// Bands span the middle three fifths of the width and are translucent at alpha 150.
			int startX = 0 + getMeasuredWidth()/5;
			int endX = getMeasuredWidth() - getMeasuredWidth()/5;
			canvas.drawRect(startX, start + padding, endX, end + padding, eventPaint);
			
			// The lookahead is taken before the null check, so the final band after the last entry
			// is still drawn before the loop ends.
			EventBlock followingEvent = it.hasNext() ? it.next() : null;
			
			if(nextEvent == null) {
				break;
			} else {
				currentEvent = nextEvent;
				nextEvent = followingEvent;
			}
		}

        // Circles are drawn after the bands so they sit on top.
        for(EventBlock block : sortedBlocks) {
            block.draw(canvas);
        }

        // get current day value
        org.joda.time.DateTime currentValue =
                (currentDayValue != null && currentDayValue.getState().isKnown()) ?
                        currentDayValue.getState().getValue() : null;

        // A known device clock on this lane's day places the marker at its time; a known clock on
        // another day draws no marker.
        if(currentValue != null && day == DayOfWeek.fromJoda( currentValue.getDayOfWeek() ).toInt()) {
            drawNowMarker( new LocalTime( currentValue.getMillis(), currentValue.getChronology() ), canvas, false);
        }
        // no absolute day value, simply use current hour to display
        else if(currentValue == null && day == DayOfWeek.getCurrentDay().toInt()) {
            // Falls back to the phone's local time and adds the highlight strokes.
            drawNowMarker( LocalTime.now(), canvas, true );
        }
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        // A locked lane ignores every touch and does not pass it to the gesture detector.
        if(this.locked) { return false; }

        // While the mode dialog is open only the detector sees events, so no dragging and no
        // write-back happen.
        if( this.dragging ) {
            return gestureDetector.onTouchEvent(event);
        }

		switch(event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if( this.selectedBlock != null ) {
				EventBlock block = this.selectedBlock;
				int x = (int)event.getX();
				// The touch point is lifted by two thirds of the padding before it is converted to
				// minutes, and the result is clamped to 0..1440.
				int y = (int)event.getY() - padding * 2 / 3;
				int newMinutes = (int)Math.round((double) y / pixelsPerMinute);
				if(newMinutes < 0) {
					newMinutes = 0;
				} else if(newMinutes > 24*60) {
					newMinutes = 24*60;
				}
				
				if(!block.moved) {
					// Integer division: with width 100, x from −49 to 149 gives 0 and snaps to the
					// hour. x from 150 to 249, or from −149 to −50, gives ±1 and snaps to the
					// quarter hour, and anything further out starts fine mode.
					int locX = (x - getMeasuredWidth()/2 ) / getMeasuredWidth();
					if( Math.abs(locX) == 0 ) {
						// Example with padding 50 and 1.0 px per minute: a touch at y 440 becomes
						// 407 minutes, snapped to 360, so 06:00.
						block.event.setMinutes(newMinutes/60*60);
					} else if(Math.abs(locX) == 1) {
                        block.event.setMinutes(newMinutes/15*15);
					}
					else {
						// Fine mode starts from the block's current minute and this y, and the
						// block stays in this mode until release.
						block.dragStartMinute = block.event.time.getHourOfDay() * 60 + block.event.time.getMinuteOfHour();
						block.dragStartY = y;
						block.moved = true;
					}
				} else {
					// Each 16 units of travel in minutes move the entry one minute: at 1.0 px per
					// minute, dragging 160 px down adds 10 minutes. The division truncates toward
					// zero.
					int newMinute = block.dragStartMinute + (int) (Math.round((double)(y - block.dragStartY) / pixelsPerMinute)) / 16;
					block.event.setMinutes(newMinute);
				}
				
				// Rebinding moves the circle and refreshes its label, and the day is marked dirty
				// as soon as the time changes.
				block.bindEvent(block.event);
				this.schedulerDay.setDirty(true);

				int displayX;
				int displayY;
                String label;
				// In the non-horizontal layout the touch axes are swapped and x is negated to
				// place the popup. In both layouts the popup is then shifted from the view's
				// position, left by half the label width and down by its height.
				if(this.isHorizontal())
				{
                    displayX = (int)event.getX();
                    displayY = (int)event.getY();
				} else
				{
                    displayX = (int)event.getY();
                    displayY = -(int)event.getX();
				}
                label = block.label;

				displayX = displayX + (getLeft() - timeLabel.getMeasuredWidth()/2);
				displayY = displayY + (getTop() + timeLabel.getMeasuredHeight());
				
				// The popup is shown on the first move and only repositioned after that.
				if(!this.popupWindow.isShowing()) {
					this.popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, displayX, displayY);
				} else {
					// -1 keeps the current popup size
					this.popupWindow.update(displayX, displayY, -1, -1);
				}
				
				this.timeLabel.setText(label);

				this.postInvalidate();
			}
			return this.gestureDetector.onTouchEvent(event);
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			
			// Release or cancel ends the drag and clears fine mode, the selection and the popup.
			if(this.selectedBlock != null) {
                this.selectedBlock.moved = false;
				this.selectedBlock = null;

                if(this.popupWindow.isShowing()) {
					this.popupWindow.dismiss();
				}

                // The edited list is written back only when no dialog is open; while one is,
                // selectItem writes the events once a mode is picked.
                if(!this.dragging) {
                    this.schedulerDay.setEvents(this.getDisplayedEvents());
                }
			}
			return this.gestureDetector.onTouchEvent(event);
		default:
			return this.gestureDetector.onTouchEvent(event);
		}
	}

	// index 0 is the remove entry when an existing block is edited
	final boolean selectItem(boolean isNew, EventBlock block, int checkedIndex, List<EnumStateInfo> modes, int which) {
		// Applies a dialog choice to block. which is the chosen item index, with −1 meaning none,
		// and checkedIndex is the item of the block's current mode; the method always clears
		// dragging and returns true.
		if(which != -1) {
			// Removing takes the block out of the lane and writes the remaining entries back.
			if(which == 0 && !isNew) {
				this.blocks.remove(block);
				this.schedulerDay.setEvents(this.getDisplayedEvents());
				this.schedulerDay.setDirty(true);
				this.postInvalidate();
				this.schedulerDay.setDirty(true);
			} else if(which != checkedIndex) {
				// For an existing block, item indexes are one above mode indexes: with modes
				// Comfort and Eco, item 2 maps to modes.get(1). For a new block checkedIndex is
				// −1, so any choice applies.
				EnumStateInfo mode = modes.get(which - (!isNew ? 1 : 0));
				block.event.mode = mode;
				this.schedulerDay.setEvents(this.getDisplayedEvents());
				this.schedulerDay.setDirty(true);
				this.postInvalidate();
				// A new block joins the lane only here, so cancelling the dialog leaves it out;
				// the list is written again to include it.
				if(isNew) {
					this.blocks.add(block);
					this.schedulerDay.setEvents(this.getDisplayedEvents());
				}
				this.schedulerDay.setDirty(true);
			}
		}
		// Cleared whatever the choice, which re-enables drags and the write-back on release.
		this.dragging = false;
		return true;
	}

    public final void setSchedulerViewGroup(SchedulerViewGroup group) {
        this.schedulerGroup = group;
    }

	/**
	 * Builds the mode list for block and opens a single-choice dialog; without a schedule nothing
	 * happens.
	 */
	private void showModeDialog(int x, int y, EventBlock block, boolean isNew) {
		DaySchedule2 schedulerDay = this.schedulerDay;
		if(schedulerDay != null) {
			// Set before the dialog opens, so onTouchEvent stops dragging and writing back while
			// it is shown.
			this.dragging = true;
			List<EnumStateInfo> modes = schedulerDay.getModeStates();
			if(modes != null && !modes.isEmpty()) {
				int checkedIndex = -1;
				List<CharSequence> items = new ArrayList<>();
				// An existing block gets a bold remove entry first, which shifts every mode item
				// by one.
				if(!isNew) {
					items.add(new HtmlSpanner()
							.fromHtml("<b>" + getContext().getString(R.string.remove_this_point) + "</b>"));
				}
				for(EnumStateInfo mode : modes) {
					String modeLabel = mode.label;
					// The preselected item is the one whose label equals the block's current mode
					// label; items.size() already counts the remove entry.
					if(!isNew && block.event.mode != null && modeLabel.equals(block.event.mode.label)) {
						checkedIndex = items.size();
					}
					items.add(LanguageManager.translate2(modeLabel));
				}
				final int checked = checkedIndex;
				new AnalogDialog.AnalogDialogBuilder(getContext())
						.title(TranslationManager.format(getResources().getString(R.string.select_mode_for), block.label))
						.items(items.toArray(new CharSequence[0]))
						.itemsCallbackSingleChoice(checked, new DayLaneItemSelectListener(this, isNew, block, checked, modes))
						.positiveText(R.string.ok).negativeText(R.string.cancel).show();
				((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(10L);
			} else {
				// Without modes no dialog opens, so dragging is reset here.
				this.dragging = false;
				ToastUtils.showToastFromContext(getContext(), R.string.no_available_modes);
			}
		}
	}

	/**
	 * An hour scale drawn beside a lane. It uses the enclosing lane's padding and orientation, so
	 * its lines match the lane's hour dots when both views have the same height.
	 */
	public final class HourGridView extends View {
		public HourGridView(Context context) {
			super(context);
		}

		@Override
		protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
			int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
			setMeasuredDimension(measuredWidth, measuredHeight);
		}
		
		@Override
		public final void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawRect(0, 0, getWidth(), getHeight(), labelBackgroundPaint);
			labelPaint.setAntiAlias(true);
			
			if(isHorizontal())
				labelPaint.setTextSize(getWidth() * 0.50f);
			else
				labelPaint.setTextSize(getWidth() * 0.55f);
			
			labelPaint.setSubpixelText(false);
            labelPaint.setTypeface(FontUtils.getDefaultTypeface(getContext()));

			// Same spacing as the lane's dots: (height − 2 × padding) / 24 equals 60 ×
			// pixelsPerMinute for a lane of equal height.
			float lineHeight = (getHeight() - 2 * padding) / 24.0f;

			// Odd hours get a short mark from 90 % of the width; even hours get a number and a
			// longer mark from 80 %.
			for (int hour = 0; (float)hour <= 24; hour++) {
				float y = hour * lineHeight + padding;
				if(hour % 2 != 0) {
					canvas.drawRect((int)(getWidth() * 0.9), y, getHeight(), y + DisplayUtils.dimenToPixels(getContext(), 2, TypedValue.COMPLEX_UNIT_DIP), labelPaint);
				} else {
                    // rotate the canvas for the hour numbers
                    canvas.save();
                    canvas.rotate(270, getWidth() * 2/3, y);
					// Numbers count up when isHorizontal is true and count down from 24 otherwise.
					canvas.drawText(String.format("%02d", isHorizontal() ? hour : 24 - hour), getWidth() * 2/3, y, labelPaint);
					canvas.restore();
					canvas.drawRect((int)(getWidth() * 0.8), y, getHeight(), y + DisplayUtils.dimenToPixels(getContext(), 2, TypedValue.COMPLEX_UNIT_DIP), labelPaint);
				}
			}
		}
	}
}
