/*
 * Click handler that forces a refresh of the scheduler the fragment has selected, found by the
 * fragment's selectedIndex in its schedulers list.
 */
package eu.ixmero.app.android.topology;

import android.view.View;

final class RunClickListener implements View.OnClickListener
{
    private final SchedulerFragment schedulerFragment;
    private RunClickListener(SchedulerFragment schedulerFragment)
    {
        this.schedulerFragment = schedulerFragment;
    }
    public static View.OnClickListener create(SchedulerFragment schedulerFragment)
    {
        return new RunClickListener(schedulerFragment);
    }
    @Override public void onClick(View v)
    {
        int selectedIndex = schedulerFragment.selectedIndex;
        // The index is in range because selectScheduler stores only checked indexes, and the
        // button gets this listener only when the list has more entries than selectedIndex.
        schedulerFragment.schedulers.get(selectedIndex).refresh(true, false);
    }
}
