/*
 * Describes a scheduler slave that owns no bindings of its own. Every binding getter returns null,
 * and getBindings returns an empty unmodifiable list, which DeviceInfo.initialize accepts without
 * calling createBindings.
 */
package eu.ixmero.info.deviceinfo;

import eu.ixmero.binding.BindingInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
Scheduler for JsonDevices.
*/
public class JsonSchedulerSlaveDeviceInfo extends SchedulerDeviceInfo {
	private static final long serialVersionUID = -6279272840904953365L;
	
	public String masterUid;
	public Integer position;

	@Override
	public final GuiType getDefaultGuiType() {
		return GuiType.SCHEDULER_DEFAULT;
	}
	@Override
	public final List<BindingInfo> getBindings() {
		return Collections.unmodifiableList(new ArrayList<>());
	}
	@Override
	public final BindingInfo getReadBinding() {
		return null;
	}
	@Override
	public final BindingInfo getWriteBinding() {
		return null;
	}
	@Override
	public final BindingInfo getDefaultModeBinding() {
		return null;
	}
	@Override
	public final BindingInfo getModeBinding(int day, int ts) {
		return null;
	}
}
