/*
 * Describes a date device with one read and one write binding. getBindings reports the write
 * binding only while the device is writable, but getAllBindings always includes both, so
 * DeviceInfo.initialize creates both and attaches its listener to both.
 */
package eu.ixmero.info.deviceinfo;

import eu.ixmero.binding.BindingInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
Device holding a date, with a read and a write binding.
Available GUI types are:
	{@link GuiType#DATE_DEFAULT}
*/
public class DateDeviceInfo extends DeviceInfo {
	private static final long serialVersionUID = -4724912026960876722L;
	
	private BindingInfo readBinding;
	public BindingInfo writeBinding;
	
	public DateDeviceInfo(String label) {
		super(label);
	}
	
	@Override
	public final List<GuiType> getSupportedGuiTypes() {
		return Collections.singletonList(GuiType.DATE_DEFAULT);
	}
	@Override
	public final List<BindingInfo> getBindings() {
		List<BindingInfo> ret = new ArrayList<>();
		ret.add(readBinding);
		if (!isReadonly()) {
			ret.add(writeBinding);
		}
		return ret;
	}
	@Override
	public final List<BindingInfo> getAllBindings() {
		List<BindingInfo> ret = new ArrayList<>();
		ret.add(readBinding);
		ret.add(writeBinding);
		return ret;
	}

	@Override
	public final BindingInfo getReadBinding() {
		return readBinding;
	}
	@Override
	public final BindingInfo getWriteBinding() {
		return writeBinding;
	}
	
	
	@Override
	protected final void createBindings() {
		// Only missing bindings are created, so bindings that are already set are kept.
		if (readBinding == null) {
			readBinding = new BindingInfo("Read", true);
		}
		if (writeBinding == null) {
			writeBinding = new BindingInfo("Write", false);
		}
	}
}
