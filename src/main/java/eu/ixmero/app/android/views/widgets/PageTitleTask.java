/*
 * UI-thread task that sets the navigation view's title to the name device's formatted state, or to
 * the model's display name when there is no name device. The state is read when the task runs, not
 * when it is created.
 */
package eu.ixmero.app.android.views.widgets;

import eu.ixmero.widget.NavigationWidget;

final class PageTitleTask implements Runnable {
    private final PagerNavigationView view;
    private final NavigationWidget model;

    private PageTitleTask(PagerNavigationView view, NavigationWidget model) {
        this.view = view;
        this.model = model;
    }

    public static Runnable create(PagerNavigationView view, NavigationWidget model) {
        return new PageTitleTask(view, model);
    }

    @Override
    public final void run() {
        this.view.titleView.setText(this.model.nameDevice != null ? this.model.nameDevice.getFormattedState() : this.model.getDisplayName());
    }

}
