/*
 * A scroll view with the draggable-thumb behavior that also acts as a ListenerHost. Resume and
 * pause are only relayed to direct children that are ListenerHosts; this view does not pass itself
 * to ListenerNotifier for them. addListener stores nothing and getListeners is always empty.
 * Visible item changes go first to ListenerNotifier for this host, then to each direct
 * CollectionListener child.
 */
package eu.ixmero.app.android.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import eu.ixmero.device.Refreshable;
import eu.ixmero.device.StateUpdateRegistrator;
import eu.ixmero.device.listeners.CollectionListener;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.generic.Pair;

import java.util.Collection;

/**
 * Scroll view that forwards lifecycle calls and item changes to its children.
 */
public class ScrollViewLifeCycle extends ScrollViewWithDraggableThumb implements ListenerHost
{

	public ScrollViewLifeCycle(Context context)
	{
		super(context);
	}

	public ScrollViewLifeCycle(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ScrollViewLifeCycle(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(21)
	public ScrollViewLifeCycle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public final void onResume()
	{
		// A ScrollView normally has a single child, so this usually reaches just the one content
		// layout. That layout relays the call further down if it is a lifecycle layout too.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof ListenerHost) {
				((ListenerHost) child).onResume();
			}
		}
	}

	@Override
	public final void onPause()
	{
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof ListenerHost) {
				((ListenerHost) child).onPause();
			}
		}
	}

	@Override
	public final void addListener(StateUpdateRegistrator deviceService, Refreshable refreshable)
	{
		// not implemented
	}

	@Override
	public Collection<Pair<StateUpdateRegistrator, Refreshable>> getListeners()
	{
		// Always empty, so the notifyCollectionChanged call below finds no pairs of this host's
		// own.
		return org.apache.commons.collections4.CollectionUtils.emptyCollection();
	}

	@Override
	public final void onItemsChanged(Collection<BaseDevice<?>> devices)
	{
		// Hidden scroll views drop the update for their whole subtree.
		if (getVisibility() == View.VISIBLE) {
			ListenerNotifier.notifyCollectionChanged(this, devices);
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child instanceof CollectionListener) {
					((CollectionListener) child).onItemsChanged(devices);
				}
			}
		}
	}
}
