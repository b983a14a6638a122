package eu.ixmero.device.visibility;

import eu.ixmero.device2.BaseDevice;

import java.util.Collection;

/**
 * Implemented by what shows devices (pages, groups, layouts): adds the devices it shows now, and
 * those they depend on, to the collection the pollers refresh first.
 */
public interface VisibleItemsCollector {
	void collectVisible(Collection<BaseDevice<?>> collection);
}
