/*
 * A frame layout that joins the ListenerHost pause/resume cycle and passes device collection
 * updates down to its direct children. Pause and resume each hand this host to ListenerNotifier.
 * This host never keeps a registration: addListener ignores its arguments and getListeners always
 * returns an empty collection. Unlike the linear and scroll variants, it does not pass onResume or
 * onPause on to child hosts.
 */
package eu.ixmero.app.android.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import eu.ixmero.device.Refreshable;
import eu.ixmero.device.StateUpdateRegistrator;
import eu.ixmero.device.listeners.CollectionListener;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.generic.Pair;

import java.util.Collection;

/**
 * Frame layout that forwards item changes to its children while visible.
 */
public class FrameLayoutViewLifeCycle extends FrameLayout implements ListenerHost
{

	public FrameLayoutViewLifeCycle(Context context)
	{
		super(context);
	}

	public FrameLayoutViewLifeCycle(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public FrameLayoutViewLifeCycle(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(21)
	public FrameLayoutViewLifeCycle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public final void onPause()
	{
		// The quiet variant is used on pause and the plain notifyChanged on resume, so the two
		// calls are not interchangeable.
		ListenerNotifier.notifyChangedQuietly(this);
	}

	@Override
	public final void onResume()
	{
		ListenerNotifier.notifyChanged(this);
	}

	@Override
	public final void addListener(StateUpdateRegistrator deviceService, Refreshable refreshable)
	{
		// not implemented
	}

	@Override
	public Collection<Pair<StateUpdateRegistrator, Refreshable>> getListeners()
	{
		// Returns an empty collection rather than null, so callers can iterate the result without
		// a null check.
		return org.apache.commons.collections4.CollectionUtils.emptyCollection();
	}

	@Override
	public final void onItemsChanged(Collection<BaseDevice<?>> devices)
	{
		// While the layout is GONE or INVISIBLE the update is dropped, and nothing here keeps it
		// for later. Only direct children are checked, so a CollectionListener nested deeper is
		// reached only if its parent forwards the update too.
		if (getVisibility() == View.VISIBLE) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child instanceof CollectionListener) {
					((CollectionListener) child).onItemsChanged(devices);
				}
			}
		}
	}
}
