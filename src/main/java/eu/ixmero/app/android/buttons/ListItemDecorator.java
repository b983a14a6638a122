/*
 * A decoration step: it takes a list item and its device and returns the item to continue with.
 */
package eu.ixmero.app.android.buttons;

import android.content.Context;

import eu.ixmero.device.AbstractDevice;

public interface ListItemDecorator {
    public ListItem decorate(ListItem parent, AbstractDevice device, Context context);
}
