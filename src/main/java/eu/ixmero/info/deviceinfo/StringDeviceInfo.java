package eu.ixmero.info.deviceinfo;

import eu.ixmero.binding.BindingInfo;
import eu.ixmero.info.TopologyInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Default implementation for logical components with a string value.
 */
public class StringDeviceInfo extends DeviceInfo {
    
    /**
     * Generated serialVersionUID
     */
    private static final long serialVersionUID = -4724912026960876722L;
    
    /**
     * The binding which is used to retrieve the state from the device.
     */
    private BindingInfo readBinding;
    
    /**
     * The binding which is used to write the state to the device.
     */
    public BindingInfo writeBinding;

    public StringDeviceInfo(String controllerId) {
        super(controllerId);
    }

    /**
     * @return A list of supported gui types for this device. Always contains
     *      <li>{@link TopologyInfo.GuiType#STRING_DEFAULT}.
     */
    @Override
    public final List<TopologyInfo.GuiType> getSupportedGuiTypes() {
        return Collections.singletonList(TopologyInfo.GuiType.STRING_DEFAULT);
    }
    
    @Override
    public List<BindingInfo> getBindings() {
        // The read binding is always listed; the write binding only while the device is not read
        // only.
        List<BindingInfo> result = new ArrayList<BindingInfo>();
        result.add(this.readBinding);
        
        if (!this.isReadonly()) {
            result.add(this.writeBinding);
        }
        
        return result;
    }

    @Override
    public final List<BindingInfo> getAllBindings() {
        // Lists both bindings regardless of the read-only flag.
        List<BindingInfo> result = new ArrayList<BindingInfo>();
        result.add(this.readBinding);
        result.add(this.writeBinding);
        
        return result;
    }
    
    @Override
    public BindingInfo getReadBinding() {
        return this.readBinding;
    }

    @Override
    public final BindingInfo getWriteBinding() {
        return this.writeBinding;
    }

    @Override
    protected final void createBindings() {
        // Base bindings are created first; afterwards only missing own bindings are created, so
        // existing ones are kept.
        super.createBindings();
        
        if (this.readBinding == null) {
            this.readBinding = new BindingInfo("Read", true);
        }
        if (this.writeBinding == null) {
            this.writeBinding = new BindingInfo("Write", false);
        }
    }
}
