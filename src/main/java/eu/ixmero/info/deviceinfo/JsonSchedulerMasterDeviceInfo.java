/*
 * Describes a scheduler master device that is always hidden and not refreshed. It holds eight day
 * bindings plus the synchronization string, BCK and parameters bindings, and createBindings builds
 * all of them. getBindings reports them in a fixed order and contains nulls before creation, so
 * DeviceInfo.initialize triggers createBindings. The GUI type cannot change, because getGuiType is
 * fixed and setGuiType ignores its argument.
 */
package eu.ixmero.info.deviceinfo;

import eu.ixmero.binding.BindingInfo;
import eu.ixmero.generic.DayOfWeek;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JsonSchedulerMasterDeviceInfo extends DeviceInfo {
	private static final long serialVersionUID = 4142527909077514764L;
	
	private BindingInfo[] daysBindings; //size 8, indexed by DayOfWeek.toInt()
	public BindingInfo syncStringBinding;
	private BindingInfo syncStringBckBinding;
	private BindingInfo paramsBinding;
	
	protected JsonSchedulerMasterDeviceInfo() {
		super(null);
	}
	@Override
	public final void initialize() {
		super.initialize();
	}
	
	@Override
	public final List<GuiType> getSupportedGuiTypes() {
		return Collections.singletonList(GuiType.HIDDEN_NOT_REFRESHED);
	}
	@Override
	public final GuiType getDefaultGuiType() {
		return GuiType.HIDDEN_NOT_REFRESHED;
	}
	@Override
	public final GuiType getGuiType() {
		return GuiType.HIDDEN_NOT_REFRESHED;
	}

	@Override
	public final List<BindingInfo> getBindings() {
		List<BindingInfo> ret = new ArrayList<>();
		ret.add(syncStringBinding);
		ret.add(syncStringBckBinding);
		// Order is sync string, BCK, the eight days by index, then parameters, giving eleven
		// entries returned as a read-only list.
		for (int i = 0; i < 8; i++) {
			ret.add(getDayBindingAt(i));
		}
		ret.add(paramsBinding);
		return Collections.unmodifiableList(ret);
	}
	@Override
	public final BindingInfo getReadBinding() {
		return null;
	}
	@Override
	public final BindingInfo getWriteBinding() {
		return null;
	}
	
	/**
	 * Returns null before creation and for any index the array lacks, because the access exception
	 * is swallowed.
	 */
	private BindingInfo getDayBindingAt(int pos) {
		if (daysBindings == null) {
			return null;
		}
		
		try {
			return daysBindings[pos];
		}
		catch (Exception e) {
			return null;
		}
	}
	public final BindingInfo getDayBinding(DayOfWeek day) {
		// Returns null for null input and for indexes at or past the end of the array.
		if (daysBindings == null || day == null || day.toInt() >= daysBindings.length) {
			return null;
		}
		return daysBindings[day.toInt()];
	}
	
	@Override
	protected final void createBindings() {
		super.createBindings();
		
		this.daysBindings = new BindingInfo[8];
		for (int i = 0; i < 8; i++) {
			// The name is the day's string form lower-cased and capitalized at whitespace, so a
			// day whose toString is MONDAY gives "Monday Universal".
			daysBindings[i] = new BindingInfo(org.apache.commons.lang3.text.WordUtils.capitalize(DayOfWeek.fromInt(i).toString().toLowerCase(), null) + " Universal", false);
		}
		this.syncStringBinding = new BindingInfo("Synchronization String", false);
		this.syncStringBckBinding = new BindingInfo("Synchronization String BCK", false);
		this.paramsBinding = new BindingInfo("Parameters", false);
	}
	@Override
	public final void setGuiType(GuiType guiType) {
	}
}
