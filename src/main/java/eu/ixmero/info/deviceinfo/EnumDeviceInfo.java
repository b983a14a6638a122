package eu.ixmero.info.deviceinfo;

import java.util.Arrays;
import java.util.List;

/**
Describes device which has states that can be changed - switched.
Available GUI types are:
	{@link GuiType#ENUM_DEFAULT}
	{@link GuiType#ENUM_DEFAULT_WIDGET} <i>(switchable)</i>
*/
public class EnumDeviceInfo extends StringBasedStatesDeviceInfo<EnumStateInfo> {
	private static final long serialVersionUID = -8529312659698301437L;
	
	public EnumDeviceInfo(String label) {
		super(label);
	}
	
	@Override
	public List<GuiType> getSupportedGuiTypes() {
		return Arrays.asList(GuiType.ENUM_DEFAULT, GuiType.ENUM_DEFAULT_WIDGET);
	}

	/**
	 * Switchability follows the chosen GUI type: only the widget variant is switchable.
	 */
	@Override
	public final boolean isSwitchable() {
		return getGuiType() == GuiType.ENUM_DEFAULT_WIDGET;
	}
}
