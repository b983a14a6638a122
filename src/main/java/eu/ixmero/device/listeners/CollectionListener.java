/*
 * Single-method callback that is handed a collection of devices of any value type.
 */
package eu.ixmero.device.listeners;

import eu.ixmero.device2.BaseDevice;

import java.util.Collection;

public interface CollectionListener
{
    void onItemsChanged(Collection<BaseDevice<?>> devices);
}
