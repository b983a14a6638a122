/*
 * A binding-less device descriptor that carries only a name, a uid and a GUI type fixed at
 * construction, and is read-only exactly when that GUI type is STATIC.
 */
package eu.ixmero.info;

import eu.ixmero.binding.BindingInfo;
import eu.ixmero.info.TopologyInfo.GuiType;
import eu.ixmero.info.deviceinfo.DeviceInfo;

import java.util.Arrays;
import java.util.List;

public class SystemInfo extends DeviceInfo {

    public SystemInfo(String name, String uid, GuiType forceGuiType) {
        super(name);
        setUid(uid);
        setGuiType(forceGuiType);
    }

    @Override
    public final void initialize() {
    }

    /**
     * Returns null rather than an empty list, as do both binding getters, so callers must handle
     * null.
     */
    @Override
    public final List<BindingInfo> getBindings() {
        return null;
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
    public final List<GuiType> getSupportedGuiTypes() {
        return Arrays.asList(new GuiType[]{
                GuiType.STATIC,
                GuiType.SYSTEM_JUMP,
                GuiType.BACK_BUTTON
        });
    }

    @Override
    public final boolean isReadonly() {
        return getGuiType() == GuiType.STATIC;
    }
}
