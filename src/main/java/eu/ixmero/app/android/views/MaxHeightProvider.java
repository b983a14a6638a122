package eu.ixmero.app.android.views;

/**
 * Common interface for views providing setMaxHeight functionality but not on
 * all platforms.
 */
public interface MaxHeightProvider //
{
	/**
	 * Get maximum height property in a platform specific way.
	 * 
	 * @return maximum height in pixels.
	 */
	int getMaxHeightAnyApi();
}
