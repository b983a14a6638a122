package eu.ixmero.app.android.views;

/**
 * Image refresh task: rebuilds the view's child image for its current path and size.
 */
final class ImageRefreshTask implements Runnable //
{
	/** Associated <code>IxmeroImageView</code>. */
	private final IxmeroImageView view;

	/**
	 * Ctor.
	 * 
	 * @param view associated <code>IxmeroImageView</code>.
	 */
	private ImageRefreshTask(IxmeroImageView view)
	{
		this.view = view;
	}

	/**
	 * Factory method.
	 * 
	 * @param view associated <code>IxmeroImageView</code>.
	 * 
	 * @return image refresh task.
	 */
	public static Runnable create(IxmeroImageView view)
	{
		// Returns the Runnable type so callers can post or schedule the refresh without depending
		// on this package-private class.
		return new ImageRefreshTask(view);
	}

	@Override
	public final void run()
	{
		view.updateImage();
	}
}
