/*
 * Click handler for the extend button: it flips the fragment's reversed flag and reselects the
 * current index so the view redraws with the new setting.
 */
package eu.ixmero.app.android.topology;

import android.view.View;

final class ToggleClickListener2 implements View.OnClickListener
{
    private final SchedulerFragment schedulerFragment;
    private ToggleClickListener2(SchedulerFragment schedulerFragment)
    {
        this.schedulerFragment = schedulerFragment;
    }
    public static View.OnClickListener create(SchedulerFragment schedulerFragment)
    {
        return new ToggleClickListener2(schedulerFragment);
    }
    @Override public void onClick(View v)
    {
        schedulerFragment.reversed = !schedulerFragment.reversed;
        // Reselecting the same index is how the changed flag reaches setScheduler.
        schedulerFragment.selectScheduler(schedulerFragment.selectedIndex);
    }
}
