/*
 * Static helpers that walk a ListenerHost's registrator/refreshable pairs. notifyChanged registers
 * each refreshable for change events on its registrator, and notifyChangedQuietly removes those
 * registrations. notifyCollectionChanged hands a changed device collection to the registrators
 * that are also collection listeners. Pairs are visited in the order getListeners returns them.
 */
package eu.ixmero.app.android.views;

import eu.ixmero.device.ChangeEvent;
import eu.ixmero.device.Refreshable;
import eu.ixmero.device.StateUpdateRegistrator;
import eu.ixmero.device.listeners.CollectionListener;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.generic.Pair;

import java.util.Collection;

public final class ListenerNotifier {

    public static void notifyChanged(final ListenerHost target) {
        for(Pair<StateUpdateRegistrator, Refreshable> entry : target.<StateUpdateRegistrator>getListeners() ) {
            entry.first.addListener(true, ChangeEvent.CHANGE, entry.second);
        }
    }

    public static void notifyChangedQuietly(final ListenerHost target) {
        for(Pair<StateUpdateRegistrator, Refreshable> entry : target.<StateUpdateRegistrator>getListeners() ) {
            entry.first.removeListener(ChangeEvent.CHANGE, entry.second);
        }
    }

    public static void notifyCollectionChanged(final ListenerHost target, final Collection<BaseDevice<?>> list) {
        for(Pair<StateUpdateRegistrator, Refreshable> entry : target.<StateUpdateRegistrator>getListeners() ) {
            // Registrators that are not collection listeners are skipped.
            if(entry.first instanceof CollectionListener) {
                ((CollectionListener)entry.first).onItemsChanged(list);
            }
        }
    }

}
