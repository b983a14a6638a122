/*
 * A vertical or horizontal linear layout that keeps its own set of (registrator, refreshable)
 * pairs and passes lifecycle and collection events down its child tree. On resume, pause and item
 * changes it first hands itself to ListenerNotifier and then calls the matching method on each
 * direct child that implements ListenerHost or CollectionListener. Nested lifecycle layouts
 * therefore receive these calls depth first. It also overrides draw so that a stack overflow
 * during drawing is retried on a helper thread.
 */
package eu.ixmero.app.android.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import eu.ixmero.app.android.support.ViewUtils;
import eu.ixmero.device.Refreshable;
import eu.ixmero.device.StateUpdateRegistrator;
import eu.ixmero.device.listeners.CollectionListener;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.generic.Pair;
import eu.ixmero.util.AppLog;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Linear layout that hosts {@link BaseDevice} data and forwards lifecycle calls to its children.
 *
 */
public class LinearLayoutViewLifeCycle extends LinearLayout implements ListenerHost
{

	/**
	 * Created lazily on the first addListener call and stays null until then. It is a
	 * copy-on-write set, so iterating it while pairs are being added is allowed.
	 */
	private Set<Pair<StateUpdateRegistrator, Refreshable>> listeners;

	public LinearLayoutViewLifeCycle(Context context)
	{
		super(context);
	}

	public LinearLayoutViewLifeCycle(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public LinearLayoutViewLifeCycle(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(21)
	public LinearLayoutViewLifeCycle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public final void onResume()
	{
		// This host is notified before its children, so its own listeners refresh first.
		ListenerNotifier.notifyChanged(this);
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
		// Pause runs in the same order as resume: this host first, then each child ListenerHost.
		ListenerNotifier.notifyChangedQuietly(this);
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
		if (listeners == null) {
			listeners = new CopyOnWriteArraySet<>();
		}
		listeners.add(new Pair<>(deviceService, refreshable));
	}

	@Override
	public Collection<Pair<StateUpdateRegistrator, Refreshable>> getListeners()
	{
		// Returns the live set rather than a copy, so pairs added later also show up through a
		// reference the caller already holds.
		return listeners == null ? org.apache.commons.collections4.CollectionUtils.emptyCollection() : listeners;
	}

	@Override
	public final void onItemsChanged(Collection<BaseDevice<?>> devices)
	{
		// Updates that arrive while the layout is hidden are dropped for both this host's
		// listeners and its children.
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

	@Override
	public void draw(final Canvas canvas)
	{
		try {
			// A deep view hierarchy can exhaust the UI thread's stack inside super.draw. Only
			// StackOverflowError is caught here; any other throwable still propagates.
			super.draw(canvas);
		} catch (StackOverflowError e) {
			// The stack trace length is logged to show how deep the overflow went.
			AppLog.info("Stack overflow on UI Thread at level " + e.getStackTrace().length);
			// Hardware acceleration is disabled for this layout before the software redraw on the
			// helper thread.
			ViewUtils.disableHardwareLayer(this);
			// Redraw on a helper thread with its own 64 KiB stack, waiting for it to finish
			final Thread thread = new Thread(getContext().getMainLooper().getThread().getThreadGroup(), CanvasDrawTask.create(this, canvas), "UI SW Draw for " + getClass().getSimpleName(), 64 * 1024);
			// The helper thread is placed in the same thread group as the main looper's thread.
			thread.start();
			try {
				// Joining blocks the UI thread until the helper has finished drawing into the same
				// canvas. If the UI thread is interrupted, the wait ends early and the exception
				// is swallowed.
				thread.join();
			} catch (InterruptedException ee) {
				// ignored
			}
		}
	}

	/**
	 * Calls the plain LinearLayout draw without the overflow handling, so a redraw entered through
	 * here does not try to catch the error again.
	 */
	final void drawInternal(Canvas canvas)
	{
		super.draw(canvas);
	}

}
