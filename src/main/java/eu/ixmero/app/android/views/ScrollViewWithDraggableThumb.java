/*
 * A ScrollView whose vertical scrollbar thumb can be grabbed and dragged to scroll the content. A
 * touch down on the thumb starts a drag that takes over the gesture. Each move event turns the
 * thumb's new offset back into a scroll position, using the same track, thumb length and thumb
 * offset math as the hit test. When the config check passes, the constructors restyle the thumb
 * and slow its fade. The setters for these scrollbar settings fall back to reflection on older API
 * levels.
 */
package eu.ixmero.app.android.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import eu.ixmero.app.R;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.CustomerConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ScrollViewWithDraggableThumb extends ScrollView
{

	/**
	 * Reused scratch rectangle. Despite its name it holds the scrollbar track bounds, not the
	 * thumb's.
	 */
	private final Rect thumbBounds = new Rect();
	private int dragState; // 0 = not dragging, 1 = dragging on the thumb
	/**
	 * Y of the last touch that actually moved the content, so small moves add up until they change
	 * the scroll position.
	 */
	private float lastTouchY;

	public ScrollViewWithDraggableThumb(Context context)
	{
		super(context);
		initialize(context);
	}

	public ScrollViewWithDraggableThumb(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize(context);
	}

	public ScrollViewWithDraggableThumb(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initialize(context);
	}

	@TargetApi(21)
	public ScrollViewWithDraggableThumb(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		initialize(context);
	}

	public static boolean isDraggableThumbEnabled()
	{
		// Evaluated on each call, not cached.
		return CustomerConfig.isNotIxmero() && GlobalContext.offlineMode;
	}

	private void initialize(Context context)
	{
		// Only the styling is skipped. The touch-drag handling below does not check this flag.
		if (!isDraggableThumbEnabled()) {
			return;
		}
		// Tinted thumb and fade timing
		setVerticalScrollbarThumbDrawable(ThemeManager.forceTintDrawable(context.getResources().getDrawable(R.drawable.scrollbar), getResources().getColor(R.color.brand_primary)));
		// Both values are in milliseconds, so the thumb stays visible 2.5 s and then fades over
		// 2.5 s.
		setScrollBarDefaultDelayBeforeFade(2500);
		setScrollBarFadeDuration(2500);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Intercepting a down on the thumb keeps child views from receiving the rest of that
		// gesture.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && isPointOnThumb(ev.getX(), ev.getY())) {
			return true;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Events that the filter rejects skip the drag logic and go straight to super.
		if (onFilterTouchEventForSecurity(ev)) {
			float x = ev.getX();
			float y = ev.getY();
			int action = ev.getAction();
			boolean stateChanged = false;
			// Outside a drag, only ACTION_DOWN is examined here. The raw getAction value is
			// compared, so pointer actions fall to default and end a drag.
			if (dragState != 0 || action == MotionEvent.ACTION_DOWN) {
				switch (action) {
					case MotionEvent.ACTION_DOWN: // position is relative to this ScrollView instance
						if (isPointOnThumb(x, y)) {
							dragState = 1;
							lastTouchY = y;
							stateChanged = true;
						} else {
							// Returning false for a down off the thumb lets super handle the event
							// as a normal scroll or tap.
							dragState = 0;
						}
						break;
					case MotionEvent.ACTION_MOVE:
						// Move the content so that the thumb follows the finger
						Rect trackBounds = thumbBounds;
						// Example: track 1000 high and 10 wide, range 4000, extent 1000 and offset
						// 1500 give a thumb length of 250 and a thumb offset of 375.
						computeTrackBounds(trackBounds);
						int fullSize = computeVerticalScrollRange();
						final int scrollOffset = computeVerticalScrollOffset();
						final int scrollExtent = computeVerticalScrollExtent();
						int thumbLength = computeThumbLength(trackBounds.height(), trackBounds.width(), scrollExtent, fullSize);
						int thumbOffset = computeThumbOffset(trackBounds.height(), thumbLength, scrollExtent, fullSize, scrollOffset);
						float deltaY = y - lastTouchY;
						// Clamped to the range from 0 to track minus thumb (0 to 750). In the
						// example, a delta of 75 gives 450.
						float scrollDistance = Math.min(Math.max(thumbOffset + deltaY, 0.0f), trackBounds.height() - thumbLength);
						final int realHeight = getHeight();
						// These guards rule out division by zero below and skip moves that do not
						// shift the thumb by a whole pixel.
						if (Math.round(scrollDistance) != thumbOffset && (trackBounds.height() - thumbLength) > 0 && realHeight > 0 && scrollExtent > 0) {
							float denominator = ((float)scrollExtent / realHeight); // scroll extent relative to the view height
							// Maps the thumb position back to a scroll position: 3000 / 1.0 * (450
							// / 750) gives 1800.
							int newScrollY = Math.round((fullSize - scrollExtent) / denominator * (scrollDistance / (trackBounds.height() - thumbLength)));
							if (newScrollY != getScrollY()) {
								lastTouchY = y;
								setScrollY(newScrollY);
							}
						}
						// Every move during a drag is consumed, even one that does not scroll, so
						// children never see it.
						stateChanged = true; // consume the event
					break;
					// Up, cancel and any other action end the drag. stateChanged stays false, so
					// super still receives the event.
					default:
						dragState = 0;
					break;
					}
			}
			if (stateChanged) {
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void setScrollBarSize(final int scrollBarSize)
	{
		// From Jelly Bean the public setter is used. Below it, the value is written into the
		// View's private scroll cache.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			super.setScrollBarSize(scrollBarSize);
		} else {
			try {
				final Field mScrollCacheField = View.class.getDeclaredField("mScrollCache");
				mScrollCacheField.setAccessible(true);
				final Object mScrollCache = mScrollCacheField.get(this);

				final Field scrollBarSizeField = mScrollCache.getClass().getDeclaredField("scrollBarSize");
				scrollBarSizeField.setAccessible(true);
				scrollBarSizeField.setInt(mScrollCache, scrollBarSize);
			} catch (Throwable e) {
				AppLog.warn("Could not set scrollbar size", e);
			}
		}
	}

	@Override
	public void setScrollBarDefaultDelayBeforeFade(final int scrollBarDefaultDelayBeforeFade)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			super.setScrollBarDefaultDelayBeforeFade(scrollBarDefaultDelayBeforeFade);
		} else {
			try {
				final Field mScrollCacheField = View.class.getDeclaredField("mScrollCache");
				mScrollCacheField.setAccessible(true);
				final Object mScrollCache = mScrollCacheField.get(this);

				final Field scrollBarDefaultDelayBeforeFadeField = mScrollCache.getClass().getDeclaredField("scrollBarDefaultDelayBeforeFade");
				scrollBarDefaultDelayBeforeFadeField.setAccessible(true);
				scrollBarDefaultDelayBeforeFadeField.setInt(mScrollCache, scrollBarDefaultDelayBeforeFade);
			} catch (Throwable e) {
				AppLog.warn("Could not set scrollbar default delay before fade", e);
			}
		}
	}

	@Override
	public void setScrollBarFadeDuration(final int scrollBarFadeDuration)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			super.setScrollBarFadeDuration(scrollBarFadeDuration);
		} else {
			try {
				final Field mScrollCacheField = View.class.getDeclaredField("mScrollCache");
				mScrollCacheField.setAccessible(true);
				final Object mScrollCache = mScrollCacheField.get(this);

				final Field scrollBarFadeDurationField = mScrollCache.getClass().getDeclaredField("scrollBarFadeDuration");
				scrollBarFadeDurationField.setAccessible(true);
				scrollBarFadeDurationField.setInt(mScrollCache, scrollBarFadeDuration);
			} catch (Throwable e) {
				AppLog.warn("Could not set scrollbar fade duration", e);
			}
		}
	}

	@Override
	public void setVerticalScrollbarThumbDrawable(final Drawable drawable)
	{
		// The public thumb setter exists from API 29. Earlier levels reach the scroll cache's
		// scrollbar object and call its setVerticalThumbDrawable by reflection.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			super.setVerticalScrollbarThumbDrawable(drawable);
		} else {
			try {
				final Field mScrollCacheField = View.class.getDeclaredField("mScrollCache");
				mScrollCacheField.setAccessible(true);
				final Object mScrollCache = mScrollCacheField.get(this);

				final Field scrollBarField = mScrollCache.getClass().getDeclaredField("scrollBar");
				scrollBarField.setAccessible(true);
				final Object scrollBar = scrollBarField.get(mScrollCache);

				final Method setVerticalThumbDrawableMethod = scrollBar.getClass().getDeclaredMethod("setVerticalThumbDrawable", Drawable.class);
				setVerticalThumbDrawableMethod.setAccessible(true);
				setVerticalThumbDrawableMethod.invoke(scrollBar, drawable);
			} catch (Throwable e) {
				AppLog.warn("Could not set scrollbar thumb drawable", e);
			}
		}
	}

	private boolean isPointOnThumb(float x, float y)
	{
		// With the vertical scrollbar disabled, no point ever counts as on the thumb, so dragging
		// cannot start.
		if (isVerticalScrollBarEnabled()) {
			// The track bounds include the scroll offsets, so the touch point is moved into the
			// same scrolled coordinates.
			x += getScrollX();
			y += getScrollY();
			Rect trackBounds = thumbBounds;
			computeTrackBounds(trackBounds);
			int fullSize = computeVerticalScrollRange();
			final int scrollOffset = computeVerticalScrollOffset();
			final int scrollExtent = computeVerticalScrollExtent();
			int thumbLength = computeThumbLength(trackBounds.height(), trackBounds.width(), scrollExtent, fullSize);
			int thumbOffset = computeThumbOffset(trackBounds.height(), thumbLength, scrollExtent, fullSize, scrollOffset);
			int thumbTop = trackBounds.top + thumbOffset;
			// All edges are inclusive. With the example thumb at offset 375 and length 250, y from
			// top+375 to top+625 hits.
			if (x >= trackBounds.left && x <= trackBounds.right && y >= thumbTop && y <= thumbTop + thumbLength) {
				return true;
			}
		}
		return false;
	}

	// Only the vertical scrollbar track is needed
	private void computeTrackBounds(Rect out_bounds)
	{
		final int width = getVerticalScrollbarWidth();

		final int viewWidth = getWidth();
		final int viewHeight = getHeight();

		// Example: width 500, scrollbar width 10, scrollX 0 and scrollY 300 give left 490, right
		// 500, top 300 and bottom 1300 for a view height of 1000.
		out_bounds.left = getScrollX() + viewWidth - width;
		out_bounds.top = getScrollY();
		out_bounds.right = out_bounds.left + width;
		out_bounds.bottom = getScrollY() + viewHeight;

	}
	
	/**
	 * Computes the length of the scroll thumb in pixels.
	 *
	 * @return the length of the scroll thumb in pixels
	 */
	private static int computeThumbLength(int trackLength, int thumbThickness, int scrollExtent, int scrollRange)
	{
		// The thumb is never shorter than twice the track width. With a width of 10, a computed
		// length of 15 becomes 20.
		final int minLength = thumbThickness * 2;
		// The thumb's share of the track equals the visible share of the content: 1000 * 1000 /
		// 4000 is 250.
		int length = Math.round((float)trackLength * scrollExtent / scrollRange);
		return length < minLength ? minLength : length;
	}

	/**
	 * Computes the offset of the scroll thumb in pixels.
	 *
	 * @return the offset of the scroll thumb in pixels
	 */
	private static int computeThumbOffset(int trackLength, int thumbLength, int scrollExtent, int scrollRange, int scrollOffset)
	{
		// The offset moves in proportion to scroll progress over the free track space: 750 * 1500
		// / 3000 is 375.
		int offset = Math.round((float)(trackLength - thumbLength) * scrollOffset
			/ (scrollRange - scrollExtent));
		// Capped so the thumb never extends past the end of the track.
		return offset < trackLength - thumbLength ? offset : trackLength - thumbLength;
	}
}
