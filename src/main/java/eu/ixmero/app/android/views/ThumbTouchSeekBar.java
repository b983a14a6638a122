package eu.ixmero.app.android.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.graphics.drawable.DrawableCompat;

import eu.ixmero.app.android.support.DeviceNetworkUtils;
import eu.ixmero.app.android.support.DisplayUtils;

/**
 * Seek bar which grabs touch gestures started near its thumb and shows the
 * pressed state for them.
 */
public final class ThumbTouchSeekBar extends AppCompatSeekBar //
{
	/** Thumb drawable. */
	private Drawable thumb;

	/** Touch margin around the thumb in pixels. */
	private static int margin = 50;

	/**
	 * Ctor.
	 * 
	 * @param context Android context.
	 */
	public ThumbTouchSeekBar(Context context)
	{
		super(context);
		// margin is static, so the value computed here is shared by every instance.
		margin = DisplayUtils.dimenToPixels(context, 5.0F, TypedValue.COMPLEX_UNIT_MM);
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
	public final boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// A down press within margin of the thumb bounds claims the gesture from the
				// parent and shows the pressed state. A press elsewhere still reaches the base
				// class after the switch.
				if ( //
				event.getX() >= thumb.getBounds().left - margin && //
					event.getX() <= thumb.getBounds().right + margin && //
					event.getY() <= thumb.getBounds().bottom + margin && //
					event.getY() >= thumb.getBounds().top - margin)
				{
					// indicates event can be used
					getParent().requestDisallowInterceptTouchEvent(true);
					setPressed(true);
					return super.onTouchEvent(event);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			// Up clears the pressed state and is forwarded to the base class.
			case MotionEvent.ACTION_UP:
				setPressed(false);
				return super.onTouchEvent(event);
			case MotionEvent.ACTION_CANCEL:
				setPressed(false);
				return super.onTouchEvent(event);
			// Actions not listed above are reported as unhandled without reaching the base class.
			default:
				return false;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Set the progress color.
	 * 
	 * @param clr custom color value.
	 */
	public final void setColor(int clr)
	{
		ColorStateList csl = ColorStateList.valueOf(clr);

		if (DeviceNetworkUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP))
		{
			setThumbTintList(csl);
			setProgressTintList(csl);
		}
		else
		{
			// Before Lollipop, the progress and thumb drawables are wrapped and the wrappers
			// installed, so the tinted wrappers are what gets drawn.
			Drawable progress = DrawableCompat.wrap( //
				getProgressDrawable());

			setProgressDrawable(progress);
			DrawableCompat.setTintList(progress, csl);

			Drawable thumb = DrawableCompat.wrap(getThumb());
			DrawableCompat.setTintList(thumb, csl);
			setThumb(thumb);
		}
	}
}
