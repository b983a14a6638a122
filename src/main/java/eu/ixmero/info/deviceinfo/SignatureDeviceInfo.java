/*
 * Describes a read-only signature whose value is split over three read-only string children. The
 * constructor marks the device read-only. initialize() adds the three children only when the
 * inherited child list is empty, so children that already exist are kept. setControllerId() passes
 * a changed controller id down to every child and fires a MAPPING change, so the parent and its
 * parts stay on the same controller.
 */
package eu.ixmero.info.deviceinfo;

import eu.ixmero.info.ChangeType;
import eu.ixmero.info.TopologyInfo;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Logical device info class that describes a signature made of three read-only
 * string parts.
 */
public class SignatureDeviceInfo extends MultiStringDeviceInfo {

    /**
     * Generated serialVersionUID
     */
    private static final long serialVersionUID = -114416278274897259L;
    
    public SignatureDeviceInfo(String id) {
        super(id);
        
        setReadonly(true);
    }
    
    @Override
    public final void initialize() {
        super.initialize();
        
        // The parts are created only on an empty list, and each gets the parent uid plus a suffix,
        // e.g. uid "sig" gives "sig-1", "sig-2" and "sig-3".
        if (this.children.isEmpty()) {
            for (int i = 1; i <= 3; i++) {
                StringDeviceInfo child = new StringDeviceInfo("Signature part " + i);
                child.setUid(this.getUid() + "-" + i);
                child.getReadBinding().setLabel("Signature part " + i);
                child.setReadonly(true);
                this.addChild(child);
            }
        }
    }

    /**
     * @return A list of supported gui types for this device. Always contains
     *      <li>{@link TopologyInfo.GuiType#HIDDEN_REFRESHED}.
     */
    @Override
    public final List<TopologyInfo.GuiType> getSupportedGuiTypes() {
        return Arrays.asList(TopologyInfo.GuiType.HIDDEN_REFRESHED);
    }
    
    @Override
    public final void setControllerId(String controllerId) {
        // On an unchanged id nothing is passed down and nothing is fired; ObjectUtils.equals
        // counts two nulls as equal, so null to null is no change.
        if (!ObjectUtils.equals(this.controllerId, controllerId)) {
            this.controllerId = controllerId;
            for (StringDeviceInfo child : this.children) {
                child.setControllerId(controllerId);
            }
            fireChange(ChangeType.MAPPING);
        }
    }
    
    @Override
    public final String getControllerId() {
        return this.controllerId;
    }
}
