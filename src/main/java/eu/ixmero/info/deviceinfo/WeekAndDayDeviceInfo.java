/*
 * Describes a device whose value is read through one binding and written through another.
 * createBindings() creates each binding only while it is still null, labelled Read and Write.
 * getBindings() lists the write binding only for a writable device, while getAllBindings() always
 * lists both, read first.
 */
package eu.ixmero.info.deviceinfo;

import eu.ixmero.binding.BindingInfo;

import java.util.ArrayList;
import java.util.List;

public class WeekAndDayDeviceInfo extends DeviceInfo {
    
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

    public WeekAndDayDeviceInfo(String controllerId) {
        super(controllerId);
    }
    
    @Override
    public final List<BindingInfo> getBindings() {
        List<BindingInfo> result = new ArrayList<BindingInfo>();
        result.add(this.readBinding);
        
        // For a read-only device the list has a single element, the read binding.
        if (!this.isReadonly()) {
            result.add(this.writeBinding);
        }
        
        return result;
    }

    @Override
    public final List<BindingInfo> getAllBindings() {
        List<BindingInfo> result = new ArrayList<BindingInfo>();
        result.add(this.readBinding);
        result.add(this.writeBinding);
        
        return result;
    }
    
    @Override
    public final BindingInfo getReadBinding() {
        return this.readBinding;
    }
    
    @Override
    public final BindingInfo getWriteBinding() {
        return this.writeBinding;
    }

    /**
     * Bindings that are already set are kept; only null ones are replaced, and this method does
     * not call super.createBindings().
     */
    @Override
    protected final void createBindings() {
        if (this.readBinding == null) {
            this.readBinding = new BindingInfo("Read", true);
        }
        if (this.writeBinding == null) {
            this.writeBinding = new BindingInfo("Write", false);
        }
    }
}
