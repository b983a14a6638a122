/*
 * Listener that hands every checked change of a list item's compound button to
 * ListItem.handleCheckedChange, together with the item and topology element fixed at creation. The
 * compound button itself is not passed on.
 */
package eu.ixmero.app.android.buttons;

import android.widget.CompoundButton;

import eu.ixmero.device.AbstractDevice;

final class ListItemCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final ListItem item;
    private final AbstractDevice topology;

    private ListItemCheckedListener(ListItem item, AbstractDevice topology) {
        this.item = item;
        this.topology = topology;
    }

    public static CompoundButton.OnCheckedChangeListener create(ListItem item, AbstractDevice topology) {
        return new ListItemCheckedListener(item, topology);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean newValue) {
        ListItem.handleCheckedChange(item, topology, newValue);
    }
}
