package eu.ixmero.info.deviceinfo;

import eu.ixmero.binding.BindingInfo;
import eu.ixmero.info.BindingsInterface;
import eu.ixmero.info.ChangeType;
import eu.ixmero.info.TopologyInfo;

import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Base class for any device to extend
 *
 */
public abstract class DeviceInfo extends TopologyInfo implements BindingsInterface {
	private static final long serialVersionUID = 8451316219301783281L;

	/**
	 * ID to resolve assignment to controller. Can be null in case of no assignment needed
	 */
	protected String controllerId;

	/**
	 * Resolves if the value of the device is translated. When unset, only
	 * states and string devices translate.
	 */
	private Boolean translateValue;

	public final boolean isTranslateValue() {
		if (translateValue == null) {
			return this instanceof StatesDeviceInfo || this instanceof StringDeviceInfo;
		}
		return translateValue;
	}
	public final void setTranslateValue(Boolean translateValue) {
		this.translateValue = translateValue;
		notifyChanged();
	}

	
	private Boolean isReadonly;
	private Boolean isAutomatable;
	
	
	
	/**
	 * ID resolving mapping between this device and controller.
	 * Can be null in case of no common controller between the devices.
	 */
	public String getControllerId() {
		return controllerId;
	}
	public void setControllerId(String controller) {
		// Only a real change fires a MAPPING change. Two nulls or two equal ids count as no
		// change.
		if (!ObjectUtils.equals(controllerId, controller)) {
			this.controllerId = controller;
			fireChange(ChangeType.MAPPING);
		}
	}
	
	/**
	 * Protocol bindings to devices. Can be null if the device doesn't have
	 * Protocol bindings (is only GUI)
	 */
	public List<BindingInfo> getAllBindings() {
		return getBindings();
	}
	
	/**
	 * Initialize all fields with default values if needed.
	 */
	public void initialize() {
		super.initialize();

		//Create bindings if needed
		List<BindingInfo> b = getAllBindings();
		// A null list or any null entry makes createBindings run. Subclasses that rebuild every
		// binding there also replace the ones that were already set.
		if (b == null || b.contains(null)) {
			createBindings();
		}

		//Create listener if needed
		if (bindingListener == null) {
			bindingListener = new BindingListener();
		}
		//Add listener if needed
		for (BindingInfo binding : getAllBindings()) {
			if (binding != null) {
				if (binding.listeners == null) {
					binding.listeners = new HashSet<>();
				}

				if (!binding.listeners.contains(bindingListener)) {
					binding.listeners.add(bindingListener);
				}
			}
		}
	}
	/**
	 * Creates default bindings of this device and stores them in
	 * the corresponding fields.
	 */
	protected void createBindings() {
	}
	
	
	/**
	 * Fires a mapping change when a binding of this device changes.
	 */
	class BindingListener implements BindingInfo.Listener {
		@Override
		public final void onBindingChanged() {
			fireChange(ChangeType.MAPPING);
		}
	}
	private transient BindingListener bindingListener;
	
	
	/**
	 * Checks if the device is read only.
	 */
	public boolean isReadonly() {
		// An unset flag counts as writable.
		return isReadonly == null ? false : isReadonly;
	}
	
	/**
	 * A hidden device is shown nowhere but still refreshed (inner devices of other devices).
	 */
	public final void setHidden(boolean hidden) {
		setGuiType(hidden ? GuiType.HIDDEN_REFRESHED : getDefaultGuiType());
	}

	/**
	 * Sets if the device is read only.
	 */
	public final void setReadonly(boolean isReadonly) {
		// The comparison is on boxed values, so an unset (null) flag differs from false and the
		// first explicit set always notifies.
		if (!ObjectUtils.equals(isReadonly, this.isReadonly)) {
			this.isReadonly = isReadonly;
			notifyChanged();
		}
	}
	
	public boolean isSwitchable() {
		return false;
	}

	/**
	Resolves if the device is automatable. False when unset.
	*/
	public final boolean isAutomatable () {
		return isAutomatable == null ? false : isAutomatable;
	}
	
	/**
	 * Always leaves an explicit false, and notifies only when the flag was null or true.
	 */
	public final void clearAutomatable (boolean mode) {
		if(!ObjectUtils.equals(Boolean.FALSE, this.isAutomatable)){
			this.isAutomatable = Boolean.FALSE;
			notifyChanged();
		}
	}

	/**
	 * Transient snapshots are taken on the first linkBindings call, and taken again after
	 * deserialization.
	 */
	private transient BindingInfo readBindingCopy;
	private transient BindingInfo writeBindingCopy;
	/**
	 * Each binding is first synced with its snapshot, then the two are synced with each other.
	 * readWriteXChange picks whether the read or the write binding's copyFields receives the
	 * other.
	 */
	public void linkBindings(boolean readWriteXChange) {
		if (readBindingCopy == null && getReadBinding() != null) {
			this.readBindingCopy = getReadBinding().copy();
		}
		if (writeBindingCopy == null && getWriteBinding() != null) {
			this.writeBindingCopy = getWriteBinding().copy();
		}
		if (getReadBinding() != null && readBindingCopy != null) {
			getReadBinding().copyFields(readBindingCopy, true);
		}
		if (getWriteBinding() != null && writeBindingCopy != null) {
			getWriteBinding().copyFields(writeBindingCopy, true);
		}

		if (readWriteXChange) {
			if (getReadBinding() != null) {
				getReadBinding().copyFields(getWriteBinding(), true);
			}
		}
		else {
			if (getWriteBinding() != null) {
				getWriteBinding().copyFields(getReadBinding(), true);
			}
		}
	}
	
	
	public abstract BindingInfo getReadBinding();
	public abstract BindingInfo getWriteBinding();

	protected DeviceInfo(String label) {
		super(label);
	}
}
