/*
 * Inflates a list item and binds it to the given device or group when that is non-null. It then
 * passes the item through ButtonBinder and then LongClickBinder, each of which receives, and may
 * replace, the item returned by the step before.
 */
package eu.ixmero.app.android.buttons;

import android.content.Context;
import android.view.LayoutInflater;

import eu.ixmero.app.R;
import eu.ixmero.device.AbstractDevice;

import java.util.Arrays;

public final class ListItemFactory {

    public static ListItem createListItem(AbstractDevice deviceOrGroup, Context context) {
        ListItem listItem = (ListItem) LayoutInflater.from(context).inflate(R.layout.list_item, null);

        if(deviceOrGroup != null) {
            listItem.setTopologyItem(deviceOrGroup);
        }

        java.util.List<ListItemDecorator> decorators = Arrays.asList(
            new ButtonBinder(),
            new LongClickBinder()
        );

        for (ListItemDecorator decorator : decorators) {
            listItem = decorator.decorate(listItem, deviceOrGroup, context);
        }

        return listItem;
    }
}
