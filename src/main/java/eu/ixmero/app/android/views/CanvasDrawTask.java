package eu.ixmero.app.android.views;

import android.graphics.Canvas;

/**
 * Canvas draw task.
 */
final class CanvasDrawTask implements Runnable //
{
	/** Associated <code>LinearLayoutViewLifeCycle</code>. */
	private final LinearLayoutViewLifeCycle cycle;

	/** Drawing canvas. */
	private final Canvas canvas;

	/**
	 * Ctor.
	 * 
	 * @param cycle associated <code>LinearLayoutViewLifeCycle</code>.
	 * @param canvas drawing canvas.
	 */
	private CanvasDrawTask(LinearLayoutViewLifeCycle cycle, Canvas canvas)
	{
		this.cycle = cycle;
		this.canvas = canvas;
	}

	/**
	 * Factory method.
	 * 
	 * @param cycle associated <code>LinearLayoutViewLifeCycle</code>.
	 * @param canvas drawing canvas.
	 * @return canvas draw runnable.
	 */
	public static Runnable create( //
		LinearLayoutViewLifeCycle cycle, Canvas canvas)
	{
		// The canvas is captured now but drawn on only when the Runnable executes, so it must
		// still be usable at that time.
		return new CanvasDrawTask(cycle, canvas);
	}

	@Override
	public final void run()
	{
		// Delegates to drawInternal with the captured canvas.
		cycle.drawInternal(canvas);
	}
}
