/*
 * Click handler that commits the fragment's current scheduler, or shows a read-only toast on the
 * scheduler view when that scheduler cannot be edited.
 */
package eu.ixmero.app.android.topology;

import android.view.View;

import eu.ixmero.app.R;
import eu.ixmero.app.android.support.ToastUtils;

final class SaveClickListener implements View.OnClickListener
{
    private final SchedulerFragment schedulerFragment;
    private SaveClickListener(SchedulerFragment schedulerFragment)
    {
        this.schedulerFragment = schedulerFragment;
    }
    public static View.OnClickListener create(SchedulerFragment schedulerFragment)
    {
        return new SaveClickListener(schedulerFragment);
    }
    @Override public void onClick(View v)
    {
        // The same onCreateView that attaches this listener also selects a scheduler, so
        // currentScheduler is set before any click arrives.
        if (!schedulerFragment.currentScheduler.isReadOnly())
            schedulerFragment.currentScheduler.commit();
        else
            ToastUtils.showToastOnView(
                    schedulerFragment.schedulerView, R.string.read_only);
    }
}
