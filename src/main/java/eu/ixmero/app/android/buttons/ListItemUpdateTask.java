/*
 * Defers ListItem.updateState: the item, the visibility flag and the status are fixed at creation
 * and passed unchanged when the task runs.
 */
package eu.ixmero.app.android.buttons;

import eu.ixmero.value.StatusValue;

final class ListItemUpdateTask implements Runnable {
    private final ListItem item;
    private final boolean visible;
    private final StatusValue state;

    private ListItemUpdateTask(ListItem item, boolean visible, StatusValue state) {
        this.item = item;
        this.visible = visible;
        this.state = state;
    }

    public static Runnable create(ListItem item, boolean visible, StatusValue state) {
        return new ListItemUpdateTask(item, visible, state);
    }

    @Override
    public void run() {
        ListItem.updateState(item, visible, state);
    }
}
