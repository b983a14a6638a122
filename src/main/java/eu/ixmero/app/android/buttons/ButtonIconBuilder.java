/*
 * Chooses the icon setup of a DeviceButton from the item it shows. Groups get one fixed icon with
 * state-based icon switching turned off. Devices get an icon position plus, by GUI type, a default
 * icon, and for some types a per-state icon map that ButtonUpdateTask later looks up with the
 * device's current value. The literal "default" in a configured icon field selects a bundled
 * internal SVG, or for enum and string devices no icon at all. The button passed in is changed in
 * place and returned.
 */
package eu.ixmero.app.android.buttons;

import android.content.Context;

import eu.ixmero.device.AbstractDevice;
import eu.ixmero.device.DeviceGroup;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.info.deviceinfo.AnalogDeviceInfo;
import eu.ixmero.info.deviceinfo.BinaryDeviceInfo;
import eu.ixmero.info.deviceinfo.CalendarDeviceInfo;
import eu.ixmero.info.deviceinfo.EnumDeviceInfo;
import eu.ixmero.info.deviceinfo.EnumStateInfo;
import eu.ixmero.info.deviceinfo.MultiAnalogDeviceInfo;
import eu.ixmero.info.deviceinfo.SchedulerDeviceInfo;
import eu.ixmero.info.deviceinfo.StringDeviceInfo;
import eu.ixmero.info.deviceinfo.TimeDeviceInfo;
import eu.ixmero.util.AppLog;

import java.util.Collections;

public final class ButtonIconBuilder implements ButtonStyler {
    @Override
    public DeviceButton applyStyle(DeviceButton button, AbstractDevice item, Context context) {
        // Items that are neither a DeviceGroup nor a BaseDevice fall through both branches and are
        // returned untouched.
        if(item instanceof DeviceGroup) {
            DeviceGroup group = (DeviceGroup) item;
            String icon = group.getIcon();

            // With icon switching off, ButtonUpdateTask never sets a group icon, so
            // DeviceButton.onLayout shows the default icon once no icon is set.
            button.setIconStateChangingActive(false);
            // A null icon stays null; only the literal "default" is replaced by the bundled group
            // icon.
            button.setDefaultIcon((icon != null && icon.equals("default")) ? "internal/group.svg" : icon);
            button.setIconPosition(group.getGroupInfo().getIconPosition());
        } else if(item instanceof BaseDevice) {
            BaseDevice device = (BaseDevice) item;

            // Any exception here is logged and leaves the button with whatever was set before it,
            // for example a ClassCastException when the info object does not match its GUI type,
            // or a NullPointerException from switching on a null type.
            try {
                button.setIconPosition(device.getDeviceInfo().getIconPosition());

                // GUI types without a case leave the default icon and the icon map untouched.
                switch (device.getDeviceInfo().getGuiType()) {
                    case ANALOG_CIRCULAR:
                    case ANALOG_HORIZONTAL:
                    case ANALOG_DEFAULT:
                        String icon = ((AnalogDeviceInfo) device.getDeviceInfo()).icon;
                        button.setDefaultIcon("default".equals(icon) ? "internal/analog.svg" : icon);
                        break;
                    case MULTI_ANALOG_DEFAULT:
                        icon = ((MultiAnalogDeviceInfo) device.getDeviceInfo()).icon;
                        button.setDefaultIcon("default".equals(icon) ? "internal/analog.svg" : icon);
                        break;
                    case BINARY_DEFAULT:
                        icon = ((BinaryDeviceInfo) device.getDeviceInfo()).getOnState().icon;
                        button.putIcon(Boolean.TRUE, "default".equals(icon) ? "internal/bulb_on.svg" : icon);
                        icon = ((BinaryDeviceInfo) device.getDeviceInfo()).getOffState().icon;
                        button.putIcon(Boolean.FALSE, "default".equals(icon) ? "internal/bulb_off.svg" : icon);
                        // The default icon is the resolved off-state icon, so it matches the
                        // Boolean.FALSE entry.
                        button.setDefaultIcon("default".equals(icon) ? "internal/bulb_off.svg" : icon);
                        break;
                    case ANALOG_COLOR_HSV:
                        icon = ((AnalogDeviceInfo) device.getDeviceInfo()).icon;
                        button.setDefaultIcon("default".equals(icon) ? "internal/bulb_color_off.svg" : icon);
                        break;
                    case DIMMABLE_LIGHT:
                        icon = ((AnalogDeviceInfo) device.getDeviceInfo()).icon;
                        button.putIcon(0.0, "default".equals(icon) ? "internal/bulb_dimmable_off.svg" : icon);
                        button.setDefaultIcon("default".equals(icon) ? "internal/bulb_dimmable_off.svg" : icon);
                        // Keys are the Doubles 1.0 through 99.0, each mapped to the same icon as
                        // 0.0. A value of 100.0 has no entry and falls back to the default icon,
                        // which here is that same icon.
                        for(double i=1.0; i<100.0; i++) {
                            button.putIcon(i, "default".equals(icon) ? "internal/bulb_dimmable_off.svg" : icon);
                        }
                        break;
                    case ENUM_DEFAULT:
                        for(EnumStateInfo name : Collections.unmodifiableList(((EnumDeviceInfo) device.getDeviceInfo()).states)) {
                            String stateIcon = name.icon;
                            // States whose icon is null or empty get no entry, so for those values
                            // ButtonUpdateTask uses the default icon.
                            if(stateIcon != null && !stateIcon.isEmpty())
                                button.putIcon(name.readId, "default".equals(stateIcon) ? "internal/fuel.svg" : stateIcon);
                        }

                        icon = ((EnumDeviceInfo) device.getDeviceInfo()).icon;
                        button.setDefaultIcon("default".equals(icon) ? null : icon);
                        break;
                    case STRING_DEFAULT:
                        icon = ((StringDeviceInfo) device.getDeviceInfo()).icon;
                        button.setDefaultIcon("default".equals(icon) ? null : icon);
                        break;
                    case CALENDAR_DEFAULT:
                        button.setDefaultIcon(((CalendarDeviceInfo) device.getDeviceInfo()).icon);
                        break;
                    case TIME_DEFAULT:
                        button.setDefaultIcon(((TimeDeviceInfo) device.getDeviceInfo()).icon);
                        break;
                    case SCHEDULER_DEFAULT:
                        button.setDefaultIcon(((SchedulerDeviceInfo) device.getDeviceInfo()).icon);
                        break;
                    case PRESET:
                        button.setDefaultIcon("internal/power.svg");
                        break;
                }
            } catch (Exception e) {
                AppLog.warn("Error while building button icon states.", e);
            }
        }

        return button;
    }
}
