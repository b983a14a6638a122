/*
 * Click listener that ties a list item to one device on a TopologyFragment2 screen; both are fixed
 * when create builds it.
 */
package eu.ixmero.app.android.topology;

import android.view.View;

import eu.ixmero.device.AbstractDevice;

final class ActionClickListener implements View.OnClickListener {
    private final TopologyFragment2 presenter;
    private final AbstractDevice action;

    private ActionClickListener(final TopologyFragment2 presenter, final AbstractDevice action) {
        this.presenter = presenter;
        this.action = action;
    }

    public static View.OnClickListener create(final TopologyFragment2 presenter, final AbstractDevice action) {
        return new ActionClickListener(presenter, action);
    }

    @Override
    public final void onClick(final View view) {
        // Passes the stored screen and device to the static onListItemClicked; which view was
        // clicked is not used.
        TopologyFragment2.onListItemClicked(presenter, action);
    }
}
