/*
 * Describes a read-only device holding three bindings for object type, object id and member id,
 * which createBindings builds together. It has no read or write binding, so linkBindings has
 * nothing to act on.
 */
package eu.ixmero.info.deviceinfo;

import eu.ixmero.binding.BindingInfo;

import java.util.Arrays;
import java.util.List;

/**
Read only device type that provides object type, object id and member id. On UI it is
displayed as hidden component.
*/
public class IdDeviceInfo extends DeviceInfo {
	private static final long serialVersionUID = -532416278274874259L;


	public BindingInfo objectTypeBinding;
	public BindingInfo objectIdBinding;
	public BindingInfo memberIdBinding;
	
	public IdDeviceInfo(String label) {
		super(label);
		setReadonly(true);
	}
	
	@Override
	public final List<GuiType> getSupportedGuiTypes() {
		return Arrays.asList(GuiType.HIDDEN_REFRESHED, GuiType.HIDDEN_NOT_REFRESHED);
	}
	@Override
	public final List<BindingInfo> getBindings() {
		// Fixed-size list that holds nulls until createBindings runs; those nulls make
		// DeviceInfo.initialize create the bindings.
		return Arrays.asList(objectTypeBinding, objectIdBinding, memberIdBinding);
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
	protected final void createBindings() {
		this.objectTypeBinding = new BindingInfo("Object type", true);
		this.objectIdBinding = new BindingInfo("Object id", true);
		this.memberIdBinding = new BindingInfo("Member id", true);
	}
	
	@Override
	public final boolean isReadonly() {
		// Reports read-only regardless of the flag set in the constructor.
		return true;
	}
}
