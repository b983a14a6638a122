package eu.ixmero.info.deviceinfo;

import eu.ixmero.binding.BindingInfo;
import eu.ixmero.info.TopologyInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class is used for a logical device representation
 * of a thermostat device with reduced, comfort and scheduled operation modes,
 * and bindings for the comfort and reduced temperature.
 */
@Deprecated
public class ThermostatDeviceInfo extends StatesDeviceInfo<EnumStateInfo> {

    /**
     * Generated serialVersionUID
     */
    private static final long serialVersionUID = 4593362826626047522L;
    
    /**
     * The binding which is used to retrieve the operation mode from the device.
     */
    public BindingInfo operationModeReadBinding;
    
    /**
     * The binding which is used to write the operation mode to the device.
     */
    public BindingInfo operationModeWriteBinding;
    
    /**
     * The binding for the comfort temperature value.
     */
    public BindingInfo comfortValueBinding;
    
    /**
     * The binding for the reduced temperature value.
     */
    public BindingInfo reducedValueBinding;
    
    /**
     * The uid of the associated scheduler.
     */
    public String schedulerUid;
    
    /**
     * The unit which is used when number values for this thermostat are displayed.
     */
    public String unit;
    
    /**
     * The minimum comfort temperature.
     */
    public Double comfortMinTemp;
    
    /**
     * The maximum comfort temperature.
     */
    public Double comfortMaxTemp;
    
    /**
     * The minimum reduced temperature.
     */
    public Double reducedMinTemp;
    
    /**
     * The maximum reduced temperature.
     */
    public Double reducedMaxTemp;
    
    /**
     * The precision for written comfort temperature values.
     */
    public Double comfortWritePrecision;
    
    /**
     * The precision for written reduced temperature values.
     */
    public Double reducedWritePrecision;
    
    /**
     * The precision for read comfort temperature values.
     */
    public Double comfortReadPrecision;
    
    /**
     * The precision for read reduced temperature values.
     */
    public Double reducedReadPrecision;
    
    /**
     * The read id of the reduced temperature state.
     */
    private String readReducedId;
    
    /**
     * The read id of the comfort temperature state.
     */
    private String readComfortId;
    
    /**
     * The read id of the scheduled state.
     */
    private String readScheduledId;
    
    /**
     * Write ids paired with the read ids above; used together when initialize() creates the
     * default states.
     */
    private String writeReducedId;
    private String writeComfortId;
    private String writeScheduledId;
    
    /**
     * The label for the reduced temperature state.
     */
    private String reducedLabel;
    
    /**
     * The label for the comfort temperature state.
     */
    private String comfortLabel;
    
    /**
     * The label for the scheduled state.
     */
    private String scheduledLabel;

    /**
     * The color to use for display of the reduced state.
     */
    private String reducedColor;
    
    /**
     * The color to use for display of the comfort state.
     */
    private String comfortColor;
    
    /**
     * The color to use for display of the scheduled state.
     */
    private String scheduledColor;
    
    /**
     * The icon to use for display of the reduced state.
     */
    private String reducedIcon;
    
    /**
     * The icon to use for display of the comfort state.
     */
    private String comfortIcon;
    
    /**
     * The icon to use for display of the scheduled state.
     */
    private String scheduledIcon;
    
    @Override
    public final void initialize() {
        super.initialize();
        
        // Default states are created only for an empty list, in the order reduced (0), comfort
        // (1), scheduled (2); the index calls below depend on that order.
        if (this.states.isEmpty()) {
            // Each addState() fires its own change notification.
            this.addState(new EnumStateInfo(this.readReducedId, this.writeReducedId, this.reducedLabel));
            this.addState(new EnumStateInfo(this.readComfortId, this.writeComfortId, this.comfortLabel));
            this.addState(new EnumStateInfo(this.readScheduledId, this.writeScheduledId, this.scheduledLabel));

            // Long literals because getState() takes a long; indexes 0 to 2 exist since three
            // states were just added.
            this.getState(0l).setIcon(this.reducedIcon);
            this.getState(1l).setIcon(this.comfortIcon);
            this.getState(2l).setIcon(this.scheduledIcon);
            this.getState(0l).setColor(this.reducedColor);
            this.getState(1l).setColor(this.comfortColor);
            this.getState(2l).setColor(this.scheduledColor);
        }
    }
    
    /**
     * @return A list of supported gui types for this device. Always contains
     *      <li>{@link TopologyInfo.GuiType#THERMOSTAT_SWITCH_DEFAULT}.
     */
    @Override
    public final List<TopologyInfo.GuiType> getSupportedGuiTypes() {
        return Collections.singletonList(TopologyInfo.GuiType.THERMOSTAT_SWITCH_DEFAULT);
    }
    
    @Override
    public final boolean isSwitchable() {
        // Always switchable.
        return true;
    }

    @Override
    public final List<BindingInfo> getBindings() {
        // All four bindings are listed regardless of the read-only flag; the superclass's Read and
        // Write bindings are not included.
        List<BindingInfo> result = new ArrayList<BindingInfo>();
        result.add(this.operationModeReadBinding);
        result.add(this.operationModeWriteBinding);
        result.add(this.comfortValueBinding);
        result.add(this.reducedValueBinding);
        
        return result;
    }

    @Override
    public final List<BindingInfo> getAllBindings() {
        // Same list as getBindings().
        return this.getBindings();
    }

    @Override
    public final BindingInfo getReadBinding() {
        // The operation mode bindings take the place of the superclass's read and write bindings.
        return this.operationModeReadBinding;
    }

    @Override
    public final BindingInfo getWriteBinding() {
        return this.operationModeWriteBinding;
    }

    @Override
    protected final void createBindings() {
        // The superclass still creates its own Read and Write bindings, which this class does not
        // list.
        super.createBindings();
        
        // Only missing bindings are created, so existing ones are kept.
        if (this.operationModeReadBinding == null) {
            this.operationModeReadBinding = new BindingInfo("OperationModeReadValue", true);
        }
        if (this.operationModeWriteBinding == null) {
            this.operationModeWriteBinding = new BindingInfo("OperationModeWriteValue", false);
        }
        if (this.comfortValueBinding == null) {
            this.comfortValueBinding = new BindingInfo("ComfortValue", false);
        }
        if (this.reducedValueBinding == null) {
            this.reducedValueBinding = new BindingInfo("ReducedValue", false);
        }
    }
    
    /**
     * Protected no-argument constructor; passes a null controller id.
     */
    protected ThermostatDeviceInfo() {
        super(null);
    }
}
