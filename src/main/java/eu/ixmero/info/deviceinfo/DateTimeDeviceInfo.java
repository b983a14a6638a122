/*
 * Describes a read-only device that exposes only a read binding, has no write binding and is shown
 * only through hidden GUI types.
 */
package eu.ixmero.info.deviceinfo;

import eu.ixmero.binding.BindingInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
Device type that provides only date time string. On UI it is displayed as hidden
component on the server side.
*/
public class DateTimeDeviceInfo extends DeviceInfo {
	private static final long serialVersionUID = -532416278274874259L;


	private BindingInfo readBinding;
	
	public DateTimeDeviceInfo(String label) {
		super(label);
		// Stores the flag through the base setter, which notifies listeners, although isReadonly
		// below reports true regardless.
		setReadonly(true);
	}
	
	@Override
	public final List<GuiType> getSupportedGuiTypes() {
		return Arrays.asList(GuiType.HIDDEN_REFRESHED, GuiType.HIDDEN_NOT_REFRESHED);
	}
	@Override
	public final List<BindingInfo> getBindings() {
		List<BindingInfo> ret = new ArrayList<>();
		ret.add(readBinding);
		return ret;
	}
	@Override
	public final BindingInfo getReadBinding() {
		return readBinding;
	}
	@Override
	public final BindingInfo getWriteBinding() {
		return null;
	}
	
	@Override
	protected final void createBindings() {
		// Replaces the read binding unconditionally; DeviceInfo.initialize calls this only when
		// the list from getBindings contains null.
		this.readBinding = new BindingInfo("Read", true);
	}
	
	@Override
	public final boolean isReadonly() {
		return true;
	}
}
