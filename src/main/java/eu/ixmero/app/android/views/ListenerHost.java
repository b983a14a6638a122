/*
 * Declares a view-side component that is also a CollectionListener, with resume and pause hooks
 * and a set of registrator/refreshable pairs that ListenerNotifier walks.
 */
package eu.ixmero.app.android.views;

import eu.ixmero.device.Refreshable;
import eu.ixmero.device.StateUpdateRegistrator;
import eu.ixmero.device.listeners.CollectionListener;
import eu.ixmero.generic.Pair;

import java.util.Collection;

public interface ListenerHost extends CollectionListener {

    void onResume();
    void onPause();

    void addListener(StateUpdateRegistrator listener, Refreshable refreshable);
    <T extends StateUpdateRegistrator> Collection<Pair<T, Refreshable>> getListeners();

}
