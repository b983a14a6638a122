package eu.ixmero.app.android.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.graphics.drawable.DrawableCompat;

import eu.ixmero.app.android.support.DeviceNetworkUtils;
import eu.ixmero.app.android.support.DisplayUtils;
import eu.ixmero.util.DecimalUtils;

/**
 * Seekbar using circular shape.
 */
public final class ArcSeekBar extends AppCompatSeekBar //
{
	/** Marker value for invalid progress. */
	private static int invalidProgress = -1;

	/** Constant angle offset in degrees. */
	private final int angleOffset = -90;

	/** Maximum represented progress value. */
	private int max = 100;

	/** Current progress value. */
	private int progress = 0;

	/** Progressbar line strokewidth. */
	private int progressStrokeWidth = 4;

	/** Arc line strokewidth. */
	private int arcStrokeWidth = 2;

	/** Progressbar starting angle. */
	private int startAngle = 0;

	/** Progressbar sweep angle. */
	private int sweepAngle = 360;

	/** Arc rotation angle. */
	private int rotation = 0;

	/** Whether edges of arc are rounded. */
	private boolean roundedEdges = false;

	/** Whether touch inside tracking radius. */
	private boolean touchInside = true;

	/** Whether clockwise or anti-clockwise drawing needed. */
	private boolean clockwise = true;

	/** Whether component is enabled. */
	private boolean enabled = true;

	/** Arc bottom margin. */
	private int bottomMargin = 0;

	/** Progressbar line paint. */
	private Paint arcPaint;

	/** Progressbar arc paint. */
	private Paint progressPaint;

	/** Calculated arc radius. */
	private int radius = 0;

	/** Calculated padding value. */
	private int padding;

	/** Calculated size. */
	private int size;

	/** Sweep for a particular progress point. */
	private float progressSweep = 0;

	/** Arc translation in X direction. */
	private int translateX;

	/** Arc translation in Y direction. */
	private int translateY;

	/** Arc bounding rectangle. */
	private RectF arcRect = new RectF();

	/** Thumb drawable. */
	private Drawable thumb;

	/** Thumb position coordinates. */
	private int thumbX;

	/** Thumb position coordinates. */
	private int thumbY;

	/** Angle for touch set on the arc. */
	private double touchAngle;

	/** Events listener. */
	private OnSeekBarChangeListener listener;

	/** Touch value for actually touching. */
	private float touchRadius;

	/**
	 * Ctor.
	 * 
	 * @param context Android context.
	 */
	public ArcSeekBar(Context context)
	{
		super(context);

		// don't go out of bounds
		progress = progress > max ? max : progress;
		progress = progress < 0 ? 0 : progress;
		sweepAngle = sweepAngle > 360 ? 360 : sweepAngle;
		sweepAngle = sweepAngle < 0 ? 0 : sweepAngle;

		// to scale the progress
		progressSweep = (float) progress / max * sweepAngle;
		// A start angle above 360 resets to 0 rather than wrapping.
		startAngle = startAngle > 360 ? 0 : startAngle;
		startAngle = startAngle < 0 ? 0 : startAngle;

		// the arc which shows max progress possible
		arcPaint = new Paint();
		arcPaint.setColor(Color.LTGRAY); // default
		arcPaint.setAntiAlias(true);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(arcStrokeWidth);

		// the arc which shows the current progress
		progressPaint = new Paint();
		progressPaint.setColor(Color.BLUE); // default
		progressPaint.setAntiAlias(true);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(progressStrokeWidth);

		if (roundedEdges)
		{
			// Set the paint role
			arcPaint.setStrokeCap(Paint.Cap.ROUND);
			progressPaint.setStrokeCap(Paint.Cap.ROUND);
		}

		// Removes the default seek bar background on Lollipop and later, so only the arcs and
		// thumb are drawn.
		if (DeviceNetworkUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP))
		{
			setBackground(null);
		}
	}

	@Override
	public final void setThumb(Drawable thumb)
	{
		super.setThumb(thumb);
		this.thumb = thumb;
	}

	@Override
	public final Drawable getThumb()
	{
		return thumb;
	}

	@Override
	public final void onDraw(Canvas canvas)
	{
		// Anticlockwise mode mirrors the canvas horizontally around the arc center, and the mirror
		// also applies to the thumb drawn below. calculateTouchAngle negates x to match.
		if (clockwise == false)
		{
			canvas.scale(-1, 1, arcRect.centerX(), arcRect.centerY());
		}

		// draw arc or path you created
		canvas.drawArc( //
			arcRect, startAngle - 90 + rotation, sweepAngle, //
			false, arcPaint);

		// Both arcs start at startAngle - 90 + rotation. drawArc measures from 3 o'clock, so a
		// start angle of 0 means 12 o'clock. The progress arc covers progressSweep degrees; for
		// example, progress 25 of max 100 over 360 degrees gives 90.
		canvas.drawArc( //
			arcRect, startAngle - 90 + rotation, progressSweep, //
			false, progressPaint);

		if (enabled && thumb != null)
		{
			int halfWidth = thumb.getIntrinsicHeight() / 2;
			int halfHeight = thumb.getIntrinsicWidth() / 2;

			// The bounds are centered on the origin, so the translate below puts the thumb's
			// center on the arc.
			thumb.setBounds( //
				-halfHeight, -halfWidth, halfHeight, halfWidth);

			// thumbX and thumbY are computed at angle + 90, which negates both, so subtracting
			// them from the center lands on the arc point. Example: start 0, rotation 0 and
			// progressSweep 90 give thumbX = -radius and thumbY = 0, placing the thumb at 3
			// o'clock.
			canvas.translate( //
				(size / 2) - thumbX, (size / 2) - thumbY - bottomMargin);

			thumb.draw(canvas);
		}
	}

	/**
	 * A zero height size makes the view square from the width. The arc is shifted up by
	 * bottomMargin and the measured height is trimmed by the same amount. translateX and
	 * translateY follow the shifted center for touch math.
	 */
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);

		if (height == 0 && width != 0)
		{
			height = width;
		}

		padding = DisplayUtils.dimenToPixels(getContext(), 10.0F, TypedValue.COMPLEX_UNIT_DIP);

		size = Math.min(width, height);
		radius = size / 2 - padding;
		bottomMargin = //
			(int) (radius * Math.sin(Math.toRadians(startAngle + rotation + 90)) / 2) - padding;
		arcRect.set( //
			padding, padding - bottomMargin, //
			size - padding, size - padding - bottomMargin);

		translateX = size / 2;
		translateY = size / 2 - bottomMargin;

		// Thumb position and touch radius depend on the radius just computed, so both are
		// refreshed on every measure. setTouchInside reads the thumb, which must be set before the
		// first measure.
		updateThumbPosition();

		setTouchInside(touchInside);
		setMeasuredDimension( //
			size, size - bottomMargin);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event)
	{
		// Returning false while disabled lets the parent handle the gesture; onDraw also hides the
		// thumb in this state.
		if (!enabled)
			return false;

		// Stops a scrolling parent from taking over the drag; the request is released again on up
		// and cancel.
		getParent().requestDisallowInterceptTouchEvent(true);

		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				if (listener != null)
				{
					listener.onStartTrackingTouch(this);
				}
				handleTouch(event);
				break;
			case MotionEvent.ACTION_MOVE:
				handleTouch(event);
				break;
			case MotionEvent.ACTION_UP:
				onStopTrackingTouch();
				setPressed(false);
				getParent().requestDisallowInterceptTouchEvent(false);
				break;
			case MotionEvent.ACTION_CANCEL:
				onStopTrackingTouch();
				setPressed(false);
				getParent().requestDisallowInterceptTouchEvent(false);
				break;
		}
		// Every action is consumed, so the view keeps receiving the rest of the gesture.
		return true;
	}

	@Override
	public final void drawableStateChanged()
	{
		super.drawableStateChanged();

		if (thumb != null && thumb.isStateful())
		{
			int[] state = getDrawableState();
			thumb.setState(state);
		}
		invalidate();
	}

	/**
	 * Default onStopTrackingTouch implementation which forwards event to listener.
	 */
	private void onStopTrackingTouch()
	{
		if (listener != null)
		{
			listener.onStopTrackingTouch(this);
		}
	}

	/**
	 * Handle touch inside progress circle.
	 *
	 * @param event the motion event.
	 */
	private void handleTouch(MotionEvent event)
	{
		// Touches closer to the center than touchRadius are ignored and do not set the pressed
		// state.
		if (isInsideTouchRadius(event.getX(), event.getY()))
		{
			return;
		}
		setPressed(true);
		touchAngle = //
			calculateTouchAngle(event.getX(), event.getY());

		setProgressInternal( //
			angleToProgress(touchAngle), true);
	}

	/**
	 * Calculate if touch is processed as inside the circle or not. The calculation
	 * prevents users from touching inside the circle to change the progress.
	 *
	 * @param touchX the X coordinate of the touch.
	 * @param touchY the Y coordinate of the touch.
	 * 
	 * @return true if touch is inside the circle, false otherwise
	 */
	private boolean isInsideTouchRadius(float touchX, float touchY)
	{
		float distance =
			(float) Math.sqrt( //
				(touchX - translateX) * (touchX - translateX) + //
					(touchY - translateY) * (touchY - translateY));

		return distance < touchRadius;
	}

	/**
	 * Calculate the touch angle related to the arc center.
	 *
	 * @param xPos the X coordinate of the touch.
	 * @param yPos the Y coordinate of the touch.
	 * 
	 * @return calculated value of the angle where the user touched related to the
	 *         arc center.
	 */
	private double calculateTouchAngle(float xPos, float yPos)
	{
		// calculate the angle of the touch input
		float x = xPos - translateX;
		float y = yPos - translateY;

		// atan2 counts from 3 o'clock. Adding 90 degrees moves zero to 12 o'clock, growing
		// clockwise because screen y points down. Example: a touch straight right of center gives
		// 90 and one straight above gives 0, before rotation and start angle are removed.
		double touchAngle = Math.toDegrees(
			Math.atan2(y, clockwise ? x : -x) + Math.PI / 2 - Math.toRadians(rotation));

		// off set the angle to be relative to top and angle increase in a clockwise
		// direction
		if (touchAngle < 0)
		{
			touchAngle = 360 + touchAngle;
		}

		// Makes the angle relative to the arc start. Touches before the start give a negative
		// angle, which angleToProgress marks invalid.
		touchAngle -= startAngle;

		return touchAngle;
	}

	/**
	 * Calculate the progress related to the touch input.
	 *
	 * @param angle the input angle.
	 * 
	 * @return int. Calculated progress related to the input angle.
	 */
	private int angleToProgress(double angle)
	{
		// Example: max 100 and sweep 270 give about 0.37 per degree, so 135 degrees maps to 50.
		int progress = //
			(int) Math.round(angle * getProgressPerDegree());

		// use invalid progress if out of bounds
		// invalid progress doesn't update the UI,
		// but makes it possible to continue dragging the "thumb" later

		// the 0 progress used as a starting point to drag up from zero
		if (progress < 0)
		{
			progress = invalidProgress;
		}
		if (progress > max)
		{
			progress = invalidProgress;
		}
		return progress;
	}

	/**
	 * Calculate progress percentage related to the degree of the arc. e.g. if the
	 * progress bar has sweep angle of 270 degrees, and max value of 1000, the
	 * method will return (1000f / 270f) indicating that every 1 degrees equals 3.7
	 * progress bar points, or if the progress bar is set to 180 degrees, the result
	 * will be (1000f / 180f) indicating that every 1 degrees equals 5.5 progress
	 * bar points.
	 * 
	 * @return float. Calculated value indicating the percentage of the progress
	 *         related to the sweep angle.
	 */
	private float getProgressPerDegree()
	{
		return (float) max / sweepAngle;
	}

	/**
	 * Update X and Y coordinates of the thumb.
	 */
	private void updateThumbPosition()
	{
		int thumbAngle = (int) (startAngle + progressSweep + rotation + 90);

		thumbX = //
			(int) (radius * Math.cos(Math.toRadians(thumbAngle)));

		thumbY = //
			(int) (radius * Math.sin(Math.toRadians(thumbAngle)));
	}

	/**
	 * Set the progress to a specific value.
	 *
	 * @param progress the new progress between 0 to max.
	 * @param fromUser whether the change was caused by the user.
	 */
	private void setProgressInternal(int progress, boolean fromUser)
	{
		// The -1 marker is ignored, so setProgress(-1) does nothing. Other values are clamped to
		// 0..max before use.
		if (progress == invalidProgress)
		{
			return;
		}

		this.progress = //
			DecimalUtils.clamp( //
				progress, 0, max).intValue();

		// The listener receives the clamped value before the sweep and thumb are updated.
		if (listener != null)
		{
			listener.onProgressChanged( //
				this, this.progress, fromUser);
		}

		progressSweep = (float) this.progress / max * sweepAngle;
		updateThumbPosition();
		invalidate();
	}

	/**
	 * Sets a listener to receive notifications of changes to the SeekBar's
	 * progress level. Also provides notifications of when the user starts and stops
	 * a touch gesture within the SeekBar.
	 *
	 * @param listener value for change listened.
	 */
	@Override
	public final void setOnSeekBarChangeListener(OnSeekBarChangeListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Set the progress to a specific value.
	 *
	 * @param i new value.
	 */
	@Override
	public final void setProgress(int i)
	{
		setProgressInternal(i, false);
	}

	/**
	 * Get the current progress.
	 *
	 * @return current progress.
	 */
	@Override
	public final int getProgress()
	{
		return progress;
	}

	/**
	 * Get the progress bar line width.
	 *
	 * @return progress bar line width in px.
	 */
	public final int getProgressWidth()
	{
		return progressStrokeWidth;
	}

	/**
	 * Set the progress bar width. Default 4px.
	 *
	 * @param mProgressWidth in px.
	 */
	public final void setProgressWidth(int mProgressWidth)
	{
		this.progressStrokeWidth = mProgressWidth;
		progressPaint.setStrokeWidth(mProgressWidth);
	}

	/**
	 * Get the arc bar line width.
	 *
	 * @return arc bar line width in px.
	 */
	public final int getArcWidth()
	{
		return arcStrokeWidth;
	}

	/**
	 * Set arc width.
	 *
	 * @param mArcWidth in px.
	 */
	public final void setArcWidth(int mArcWidth)
	{
		this.arcStrokeWidth = mArcWidth;
		arcPaint.setStrokeWidth(mArcWidth);
	}

	/**
	 * Get arc rotation.
	 *
	 * @return arc rotation in degrees.
	 */
	public final int getArcRotation()
	{
		return rotation;
	}

	/**
	 * Set arc rotation.
	 *
	 * @param mArcRotation in degrees.
	 */
	public final void setArcRotation(int mArcRotation)
	{
		this.rotation = mArcRotation;
		updateThumbPosition();
	}

	/**
	 * Get start angle.
	 *
	 * @return start angle in degrees.
	 */
	public final int getStartAngle()
	{
		return startAngle;
	}

	/**
	 * Set start angle.
	 *
	 * @param mStartAngle in degrees.
	 */
	public final void setStartAngle(int mStartAngle)
	{
		this.startAngle = mStartAngle;
		updateThumbPosition();
	}

	/**
	 * Get sweep angle.
	 *
	 * @return sweep angle in degrees.
	 */
	public final int getSweepAngle()
	{
		return sweepAngle;
	}

	/**
	 * Set sweep angle.
	 *
	 * @param mSweepAngle in degrees.
	 */
	public final void setSweepAngle(int mSweepAngle)
	{
		this.sweepAngle = mSweepAngle;
		updateThumbPosition();
	}

	/**
	 * Set round edges of the arc.
	 *
	 * @param isRoundedEdges true to enable rounded edges.
	 */
	public final void setRoundedEdges(boolean isRoundedEdges)
	{
		this.roundedEdges = isRoundedEdges;
		if (roundedEdges)
		{
			arcPaint.setStrokeCap(Paint.Cap.ROUND);
			progressPaint.setStrokeCap(Paint.Cap.ROUND);
			return;
		}

		// Uses SQUARE caps rather than the Paint default BUTT, so the ends still extend half a
		// stroke width past the arc.
		arcPaint.setStrokeCap(Paint.Cap.SQUARE);
		progressPaint.setStrokeCap(Paint.Cap.SQUARE);
	}

	/**
	 * Set up whether the touch event will be handled if it is inside of the circle
	 * or not.
	 * 
	 * @param isTouchInside true if enabled.
	 */
	public final void setTouchInside(boolean isTouchInside)
	{
		int thumbHalfHeight = thumb.getIntrinsicHeight() / 2;
		int thumbHalfWidth = thumb.getIntrinsicWidth() / 2;

		// Example with touchInside: a radius of 80 ignores touches within 20 px of the center.
		this.touchInside = isTouchInside;

		if (touchInside)
		{
			// if touch inside is enabled, ignore only touches near the center
			touchRadius = (float) radius / 4;
		}
		else
		{
			// if disabled, ignore touches inside the inner edge of the thumb
			touchRadius = radius - Math.min(thumbHalfHeight, thumbHalfWidth);
		}
	}

	/**
	 * Set the direction of arc to either clockwise or anticlockwise.
	 *
	 * @param isClockwise true if clockwise needed, false otherwise.
	 */
	public final void setClockwise(boolean isClockwise)
	{
		this.clockwise = isClockwise;
	}

	@Override
	public final boolean isEnabled()
	{
		return enabled;
	}

	@Override
	public final void setEnabled(boolean enabled)
	{
		// Only the local flag changes; the base view's enabled state is left as it was.
		this.enabled = enabled;
	}

	/**
	 * Get the color of the progress bar.
	 * 
	 * @return color of progress bar.
	 */
	public final int getProgressColor()
	{
		return progressPaint.getColor();
	}

	/**
	 * Sets the progress bar color.
	 *
	 * @param color for the progress bar.
	 */
	public final void setProgressColor(int color)
	{
		progressPaint.setColor(color);
		invalidate();
	}

	/**
	 * Get the arc color.
	 *
	 * @return color for the arc line.
	 */
	public final int getArcColor()
	{
		return arcPaint.getColor();
	}

	/**
	 * Sets the arc color.
	 *
	 * @param color for the arc
	 */
	public final void setArcColor(int color)
	{
		arcPaint.setColor(color);
		invalidate();
	}

	@Override
	public final int getMax()
	{
		return max;
	}

	@Override
	public final void setMax(int max)
	{
		this.max = max;
		setProgressInternal(progress, false);
	}

	/**
	 * Sets a solid color for tinting the thumb drawable.
	 *
	 * @param clr thumb color tint.
	 */
	public final void setColor(int clr)
	{
		ColorStateList csl = ColorStateList.valueOf(clr);

		if (DeviceNetworkUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP))
		{
			setThumbTintList(csl); // Only use thumb tint
		}
		else
		{
			// Before Lollipop, the thumb is wrapped and set again. The tinted wrapper then becomes
			// both the drawn thumb and the stored field.
			Drawable thumb = DrawableCompat.wrap(getThumb());
			DrawableCompat.setTintList(thumb, csl);
			setThumb(thumb);
		}
	}
}
