/*
 * Shared click listener that moves MainActivity's view pager one page forward with animation,
 * wrapping from the last page to the first.
 */
package eu.ixmero.app.android.views.widgets;

import android.view.View;

import eu.ixmero.app.android.activities.MainActivity;

final class NextPageClickListener implements View.OnClickListener {

    /**
     * Holds no state, so this one instance serves every next button.
     */
    private static final NextPageClickListener INSTANCE = new NextPageClickListener();
    
    private NextPageClickListener() {
    }

    public static View.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = MainActivity.getInstance();

        // Example: with 3 pages on item 2, nextPosition is 3, so the pager goes to 0; on item 0 it
        // goes to 1.
        int nextPosition = activity.viewPager.getCurrentItem() + 1;
        // Wrap around to the first page
        if (nextPosition >= activity.pagerAdapter.getCount()) {
            activity.viewPager.setCurrentItem(0, true);
        } else {
            activity.viewPager.setCurrentItem(activity.viewPager.getCurrentItem() + 1, true);
        }
    }
}
