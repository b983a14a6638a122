/*
 * Shared click listener that moves MainActivity's view pager one page back with animation,
 * wrapping from the first page to the last.
 */
package eu.ixmero.app.android.views.widgets;

import android.view.View;

import eu.ixmero.app.android.activities.MainActivity;

final class PreviousPageClickListener implements View.OnClickListener {

    /**
     * Holds no state, so this one instance serves every previous button.
     */
    private static final PreviousPageClickListener INSTANCE = new PreviousPageClickListener();

    private PreviousPageClickListener() {
    }

    public static View.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public final void onClick(View view) {
        MainActivity m = MainActivity.getInstance();

        // Example: on item 0 of 4 pages, prevPosition is -1, so the pager goes to 3; on item 2 it
        // goes to 1.
        int prevPosition = m.viewPager.getCurrentItem() - 1;

        // Wrap around to the last page
        if (prevPosition < 0) {
            m.viewPager.setCurrentItem(m.pagerAdapter.getCount() - 1, true);
        } else {
            m.viewPager.setCurrentItem(m.viewPager.getCurrentItem() - 1, true);
        }
    }

}
