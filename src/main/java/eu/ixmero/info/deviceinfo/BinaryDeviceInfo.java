/*
 * An enum device with two states, off and then on, built from older single-value fields when the
 * saved data has no states yet. initialize keeps existing states or creates the two defaults
 * through super.addState. It has to go through the superclass because this class's own addState
 * ignores every call, so states cannot be added from outside. In the studio the older fields are
 * then cleared, so they are not carried forward.
 */
package eu.ixmero.info.deviceinfo;

import eu.ixmero.context.GlobalContext;
import eu.ixmero.info.TopologyInfo.GuiType;

import java.util.Arrays;
import java.util.List;

public class BinaryDeviceInfo extends EnumDeviceInfo {
	
	private static final long serialVersionUID = -4084288997530788222L;
	@Deprecated // labels from states
	private String onLabel;
	@Deprecated // labels from states
	private String offLabel;
	@Deprecated // use states
	private String onIcon;
	@Deprecated // use states
	private String offIcon;
	@Deprecated // use states
	private String readOnId;
	@Deprecated // use states
	private String readOffId;
	@Deprecated // use states
	private String writeOnId;
	@Deprecated // use states
	private String writeOffId;

	public BinaryDeviceInfo(String name) {
		super(name);
	}
	
	@Override
	public void initialize() {
		super.initialize();
		if(!states.isEmpty()) {
			if(GlobalContext.isStudio) {
				// clear the deprecated fields
				readOnId = null;
				readOffId = null;
				writeOnId = null;
				writeOffId = null;
				onLabel = null;
				offLabel = null;
				onIcon = null;
				offIcon = null;
			}
			return;
		}
		// add default states, if none are available
		EnumStateInfo info = new EnumStateInfo(offLabel == null ? "Passive" : offLabel);
		info.setIcon(offIcon);
		info.setReadId(readOffId);
		info.setWriteId(writeOffId);
		super.addState(info);
		
		info = new EnumStateInfo(onLabel == null ? "Active" : onLabel);
		info.setColor(color);
		info.setIcon(onIcon);
		info.setReadId(readOnId);
		info.setWriteId(writeOnId);
		setIcon(offIcon);
		super.addState(info);

		if(GlobalContext.isStudio) {// clear the deprecated fields
			readOnId = null;
			readOffId = null;
			writeOnId = null;
			writeOffId = null;
			onLabel = null;
			offLabel = null;
			onIcon = null;
			offIcon = null;
		}
	}
	
	@Override
	public final void addState(EnumStateInfo info) {
		// do nothing
	}
	
	public final EnumStateInfo getOnState() {
		return getState(1L);
	}
	
	public final EnumStateInfo getOffState() {
		return getState(0L);
	}
	
	@Override
	public List<GuiType> getSupportedGuiTypes() {
		return Arrays.asList(
				GuiType.BINARY_DEFAULT
			);
	}
}
