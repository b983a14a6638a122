/*
 * Sets a button's default color and its value-to-color mappings from the item's info. A group uses
 * its configured color. For a BaseDevice, the GUI type of its device info picks which info
 * subclass is read and which colors are registered. Any exception raised while reading or casting
 * that info is logged, and the button is returned with whatever was set before the failure.
 */
package eu.ixmero.app.android.buttons;

import android.content.Context;

import eu.ixmero.app.android.support.DisplayUtils;
import eu.ixmero.device.AbstractDevice;
import eu.ixmero.device.DeviceGroup;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.info.deviceinfo.AnalogDeviceInfo;
import eu.ixmero.info.deviceinfo.BinaryDeviceInfo;
import eu.ixmero.info.deviceinfo.CalendarDeviceInfo;
import eu.ixmero.info.deviceinfo.EnumDeviceInfo;
import eu.ixmero.info.deviceinfo.MultiAnalogDeviceInfo;
import eu.ixmero.info.deviceinfo.SchedulerDeviceInfo;
import eu.ixmero.info.deviceinfo.StringDeviceInfo;
import eu.ixmero.info.deviceinfo.TimeDeviceInfo;
import eu.ixmero.util.AppLog;

/**
 * Colors the button based on the info of its associated item.
 */
public final class ColorButtonStyler implements ButtonStyler {

	@Override
	public DeviceButton applyStyle(DeviceButton button, AbstractDevice item, Context context) {
		String col;
		if (item instanceof DeviceGroup) {
            DeviceGroup group = (DeviceGroup) item;

			col = group.getGroupInfo().color;
			// State-driven color changing is switched off for every group, even one without a
			// color.
			button.setColorStateChangingActive(false);
			// A null or empty group color leaves the button's existing colors untouched.
			if ( col != null  && !col.isEmpty()) {
				button.setDefaultColor(DisplayUtils.parseHexColor(col));
				button.setColor(DisplayUtils.parseHexColor(col));
			}
		} else if (item instanceof BaseDevice) {
			BaseDevice delegate = (BaseDevice) item;
			try {
				// The GUI type decides which info subclass is cast below; an info object of
				// another class throws ClassCastException, which lands in the catch.
				switch (delegate.getDeviceInfo().getGuiType()) {
                    case ANALOG_DEFAULT:
                    case ANALOG_HORIZONTAL:
                    case ANALOG_CIRCULAR:
                    case ANALOG_COLOR_HSV:
                        // Color 0 is registered for an empty-string value and for the minimum
                        // value, both as the stored object and, when it is non-null, as its long
                        // value, so either key type matches.
                        button.putColor("", 0);
                        button.putColor(((AnalogDeviceInfo) delegate.getDeviceInfo()).minValue, 0);
                        if (((AnalogDeviceInfo) delegate.getDeviceInfo()).minValue != null)
                            button.putColor(((AnalogDeviceInfo) delegate.getDeviceInfo()).minValue.longValue(), 0);

                        col = ((AnalogDeviceInfo) delegate.getDeviceInfo()).color;
                        button.setDefaultColor(DisplayUtils.parseHexColor(col));
                        break;

                    case DIMMABLE_LIGHT:
                        // Each level from 1 to 100 maps to the info's color under both a double
                        // and a long key; for example, level 50 gets keys 50.0 and 50L. Level 0
                        // gets no entry, and no default color is set in this case.
                        for (long i = 1; i <= 100; i += 1) {
                            col = ((AnalogDeviceInfo) delegate.getDeviceInfo()).color;
                            button.putColor((double) i, DisplayUtils.parseHexColor(col));
                            button.putColor(i, DisplayUtils.parseHexColor(col));
                        }
                        break;

                    case MULTI_ANALOG_DEFAULT:
                        col = ((MultiAnalogDeviceInfo) delegate.getDeviceInfo()).color;
                        button.setDefaultColor(DisplayUtils.parseHexColor(col));
                        break;


                    case STRING_DEFAULT:
                        button.putColor("", 0);
                        col = ((StringDeviceInfo) delegate.getDeviceInfo()).color;
                        button.setDefaultColor(DisplayUtils.parseHexColor(col));
                        break;

                    case BINARY_DEFAULT:
                        // On and off colors come from the binary info's two state definitions and
                        // are keyed by the boolean value.
                        button.putColor(true, DisplayUtils.parseHexColor(((BinaryDeviceInfo) delegate.getDeviceInfo()).getOnState().color));
                        button.putColor(false, DisplayUtils.parseHexColor(((BinaryDeviceInfo) delegate.getDeviceInfo()).getOffState().color));
                        col = ((BinaryDeviceInfo) delegate.getDeviceInfo()).color;
                        button.setDefaultColor(DisplayUtils.parseHexColor(col));
                        break;


                    case CALENDAR_DEFAULT:
                        col = ((CalendarDeviceInfo) delegate.getDeviceInfo()).color;
                        button.setDefaultColor(DisplayUtils.parseHexColor(col));
                        break;

                    case TIME_DEFAULT:
                        col = ((TimeDeviceInfo) delegate.getDeviceInfo()).color;
                        button.setDefaultColor(DisplayUtils.parseHexColor(col));
                        break;

                    case SCHEDULER_DEFAULT:
                        col = ((SchedulerDeviceInfo) delegate.getDeviceInfo()).color;
                        button.setDefaultColor(DisplayUtils.parseHexColor(col));
                        break;

                    case ENUM_DEFAULT_WIDGET:
                        col = ((EnumDeviceInfo) delegate.getDeviceInfo()).color;
                        button.setDefaultColor(DisplayUtils.parseHexColor(col));
                        break;

                    // Other GUI types leave the button unchanged.
                    default:
                        break;
                }
			} catch (Exception e) {
				// Failures are only logged, so a partly colored button is still returned to the
				// next styler.
				AppLog.warn("Error while building button color states.", e);
			}
		}
		return button;
	}
}
