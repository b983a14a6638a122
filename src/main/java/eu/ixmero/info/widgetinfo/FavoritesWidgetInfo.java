/*
 * Settings of a favorites widget: an ordered set of item ids plus a check that filters out hidden
 * devices.
 */
package eu.ixmero.info.widgetinfo;

import eu.ixmero.generic.OrderedSet;
import eu.ixmero.info.deviceinfo.DeviceInfo;

import java.util.Set;

public class FavoritesWidgetInfo extends WidgetInfo
{
	private static final long serialVersionUID = -494911509842697354L;
	
	public Set<String> items;
	
	public FavoritesWidgetInfo(final String uuid)
	{
		super(uuid);
		// Starts empty and keeps items in insertion order.
		items = new OrderedSet<>();
	}
	
	/**
	 * Returns false only for the two hidden GUI types; a null device throws NullPointerException.
	 */
	public static boolean isNotHidden(final DeviceInfo deviceUid)
	{
		return deviceUid.getGuiType() != GuiType.HIDDEN_REFRESHED &&
			deviceUid.getGuiType() != GuiType.HIDDEN_NOT_REFRESHED;
	}
	
}
