/*
 * Click handler that works as the back button of a SchedulerFragment: a click asks the hosting
 * activity to perform its back navigation.
 */
package eu.ixmero.app.android.topology;

import android.app.Activity;
import android.view.View;

final class BackClickListener implements View.OnClickListener
{
    private final SchedulerFragment schedulerFragment;
    private BackClickListener(SchedulerFragment schedulerFragment)
    {
        this.schedulerFragment = schedulerFragment;
    }
    public static View.OnClickListener create(SchedulerFragment schedulerFragment)
    {
        return new BackClickListener(schedulerFragment);
    }
    @Override public void onClick(View v)
    {
        // Only an Activity context can handle a back press, so with any other context, or none,
        // the click does nothing.
        if (schedulerFragment.getContext() instanceof Activity)
            ((Activity) schedulerFragment.getContext()).onBackPressed();
    }
}
