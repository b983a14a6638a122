/*
 * Sets the colours of one day label in a SchedulerViewGroup and then redraws the group. When force
 * is true the label gets the theme's warning colours; otherwise it gets the normal scheduler
 * colours. SchedulerViewGroup passes the day's dirty flag as force and runs the task through
 * UiThread.runOnUiThread, so the label changes colour on the UI thread.
 */
package eu.ixmero.app.android.views.schedule;

import eu.ixmero.app.android.managers.ThemeManager;

final class DayHeaderRefreshTask implements Runnable {
    private final SchedulerViewGroup group;
    private final boolean force;
    /**
     * Index into group.dayLabels. It must lie within that array, which holds eight labels.
     */
    private final int position;

    private DayHeaderRefreshTask(SchedulerViewGroup group, boolean force, int position) {
        this.group = group;
        this.force = force;
        this.position = position;
    }

    /**
     * Hides the constructor and returns only a Runnable, which is what UiThread.runOnUiThread
     * accepts.
     */
    public static Runnable create(SchedulerViewGroup group, boolean force, int position) {
        return new DayHeaderRefreshTask(group, force, position);
    }

    @Override
    public final void run() {
        if (this.force) {
            this.group.dayLabels[this.position].setBackgroundColor(
                    ThemeManager.getWarningBackgroundColor());
            this.group.dayLabels[this.position].setTextColor(
                    ThemeManager.getWarningForegroundColor());
        } else {
            this.group.dayLabels[this.position].setBackgroundColor(
                    ThemeManager.getSchedulerBackgroundColor());
            this.group.dayLabels[this.position].setTextColor(
                    ThemeManager.getSchedulerForegroundColor());
        }
        // The whole group is invalidated, not only the label, so the recoloured header is redrawn
        // together with its lanes.
        this.group.invalidate();
    }
}
