/*
 * DeviceGroup that keeps a uid-to-device map for fast lookups. The constructor indexes the devices
 * its iterator yields, and a lookup miss falls back to a linear search over the children that
 * caches the match. The subgroup and output lookups reuse findDeviceByUid and filter by type.
 */
package eu.ixmero.device;

import eu.ixmero.device2.BaseDevice;
import eu.ixmero.info.DeviceGroupInfo;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections4.CollectionUtils;

public final class IndexedGroup extends DeviceGroup {
	
	protected final Map<String, AbstractDevice> byName = new ConcurrentHashMap<String, AbstractDevice>();
	
	public IndexedGroup(DeviceGroupInfo info, Collection<AbstractDevice> children) {
		super(info, children);
		
		// Null children are skipped; a later device with the same uid replaces the earlier one in
		// the map.
		for(AbstractDevice device : this) {
			if(device != null) {
				byName.put( device.info.getUid(), device );
			}
		}
	}

	@Override
	public final AbstractDevice findDeviceByUid(final String uid) {
		if (uid == null) {
			return null;
		} else {
			AbstractDevice deviceFromMap = this.byName.get(uid);
			if (deviceFromMap != null) {
				return deviceFromMap;
			} else {
				// Searches after a miss are serialized on the map, while hits on the map take no
				// lock.
				synchronized (byName) {
					final IndexedGroup self = this;
					// searches the children for a device by UID and caches a match
					return CollectionUtils.find(org.apache.commons.collections4.IteratorUtils.asIterable(iterator()),
						(org.apache.commons.collections4.Predicate<AbstractDevice>) object -> {
							// Each child needs a non-null info and uid. The first match is cached
							// and returned; no match returns null.
							if (object.getInfo().getUid().equals(uid)) {
								self.byName.put(uid, object);
	
								return true;
							} else {
								return false;
							}
						});
				}
			}
		}
	}

	@Override
	public final DeviceGroup findSubGroupByUid(final String uid) {
		AbstractDevice device = findDeviceByUid(uid);
		if (device instanceof DeviceGroup) {
			return (DeviceGroup) device;
		} else {
			return null;
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public final BaseDevice<?> findOutputByUid(final String uid) {
		AbstractDevice device = findDeviceByUid(uid);
		if (device instanceof BaseDevice) {
			return (BaseDevice) device;
		} else {
			return null;
		}
	}
}
