package eu.ixmero.info.deviceinfo;

import eu.ixmero.binding.BindingInfo;
import eu.ixmero.info.TopologyInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * This class is used for a logical device representation of a controller scheduler.
 * <p>
 * Each of the seven weekdays and an optional exception day has six events, each with
 * a time binding and a mode binding. Further bindings hold the actual mode, the default
 * mode and the string with all states.
 */
public class SchedulerDeviceInfo extends DeviceInfo {

    /**
     * Generated serialVersionUID
     */
    private static final long serialVersionUID = -7805419702131141190L;
    
    /**
     * Binding for the string containing all states. If missing, it is created as a copy
     * of the <i>actualModeBinding</i>.
     */
    public BindingInfo statesBinding;
    
    /**
     * The binding which is used to retrieve the actual active mode/state.
     */
    public BindingInfo actualModeBinding;
    /**
     * Boolean wrappers keep "not set" (null) apart from false; the getters map null to the
     * documented defaults.
     */
    private BindingInfo defaultModeBinding;
    private BindingInfo[][] timeBindings;
    private BindingInfo[][] modeBindings;
    
    private Boolean isOrderBased;
    private Boolean automaticStatesBinding;
    private Boolean dayStartsWithDefaultMode;
    
    /**
     * Selects whether the exception day counts: 8 days when true, 7 otherwise.
     */
    private boolean hasException;
    
    /**
     * All modes that are used for the scheduler.
     */
    public List<EnumStateInfo> modes;
    
    /**
     * Index matches the first dimension of timeBindings and modeBindings; "Exception" at index 7
     * is only reported while hasException is true.
     */
    public static final String[] DAY_NAMES = {
        "Monday",
        "Tuesday",
        "Wednesday",
        "Thursday",
        "Friday",
        "Saturday",
        "Sunday",
        "Exception"
    };

    @Override
    public final void initialize() {
        super.initialize();
        
        if (this.modes == null) {
            modes = new ArrayList<EnumStateInfo>();
        }
        
        // modeListener is transient, so it is null after deserialization and must be recreated
        // before being attached to the modes.
        modeListener = new ModeListener();
        // Reattaches the listener so icon or color changes of any mode are reported as a change of
        // this device.
        for (EnumStateInfo state : this.modes) {
            state.initialize();
            state.addListener(modeListener);
        }
    }
    
    /**
     * @return A value which determines whether a day starts with the default mode.
     * False if not set.
     */
    public final Boolean getDayStartsWithDefaultMode() {
        return dayStartsWithDefaultMode == null ? false : dayStartsWithDefaultMode;
    }
    
    /**
     * @return A value which determines whether the scheduler fits states to events by
     * their order. False if not set.
     */
    public final boolean isOrderBased() {
        return isOrderBased == null ? false : isOrderBased;
    }
    
    /**
     * @return This value is true if the binding {@link #statesBinding} is derived
     * automatically. True if not set.
     */
    public final Boolean getAutomaticStatesBinding() {
        return automaticStatesBinding == null ? true : automaticStatesBinding;
    }
    
    /**
     * @return A list of supported gui types for this device. Always contains
     *      <li>{@link TopologyInfo.GuiType#SCHEDULER_DEFAULT}.
     */
    @Override
    public final List<TopologyInfo.GuiType> getSupportedGuiTypes() {
        return Collections.singletonList(TopologyInfo.GuiType.SCHEDULER_DEFAULT);
    }

    @Override
    public List<BindingInfo> getBindings() {
        List<BindingInfo> result = new ArrayList<BindingInfo>();
        
        // Example: without exception 7 × 6 × 2 = 84 event bindings, with exception 96, plus two or
        // three mode bindings.
        int days = hasException ? 8 : 7;
        result.add(this.actualModeBinding);
        result.add(this.defaultModeBinding);
        // With both flags unset (order based false, automatic true) the states binding is left
        // out.
        if (!this.isOrderBased() && !this.getAutomaticStatesBinding()) {
            result.add(this.statesBinding);
        }
        
        for (int i = 0; i < days; i++) {
            for (int j = 0; j < 6; j++) {
                result.add(getTimeBinding(i, j));
                result.add(getModeBinding(i, j));
            }
        }
        
        return result;
    }

    @Override
    public final List<BindingInfo> getAllBindings() {
        // Lists every binding regardless of flags: 3 + 8 × 6 × 2 = 99 entries.
        List<BindingInfo> result = new ArrayList<BindingInfo>();
        
        result.add(this.actualModeBinding);
        result.add(this.defaultModeBinding);
        result.add(this.statesBinding);
        
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 6; j++) {
                result.add(getTimeBinding(i, j));
                result.add(getModeBinding(i, j));
            }
        }
        
        return result;
    }

    /**
     * Gets the time binding info object of an event.
     * 
     * @param day Index of the day, 0 for Monday up to 7 for the exception day.
     * @param specification Index of the event on that day, from 0 to 5.
     * @return The binding info object that holds the time of the event, or null
     *         if there is none for the given parameters.
     */
    public final BindingInfo getTimeBinding(int day, int specification) {
        if (timeBindings == null) {
            return null;
        }
        // Any negative or too large index yields null instead of an exception.
        try {
            return timeBindings[day][specification];
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * Gets the mode binding info object that contains the mode to apply at the given event.
     * 
     * @param day Index of the day, 0 for Monday up to 7 for the exception day.
     * @param specification Index of the event on that day, from 0 to 5.
     * @return The binding info object that contains the mode of the event, or null
     *         if there is none for the given parameters.
     */
    public BindingInfo getModeBinding(int day, int specification) {
        if (modeBindings == null) {
            return null;
        }
        try {
            return modeBindings[day][specification];
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * @return The binding which receives the default mode of the scheduler.
     */
    public BindingInfo getDefaultModeBinding() {
        return this.defaultModeBinding;
    }

    /**
     * The scheduler has no single read or write binding; its bindings are reached through
     * getBindings().
     */
    @Override
    public BindingInfo getReadBinding() {
        return null;
    }

    @Override
    public BindingInfo getWriteBinding() {
        return null;
    }

    @Override
    protected final void createBindings() {
        super.createBindings();
        
        // Only missing bindings are created, so bindings already set are kept.
        if (this.actualModeBinding == null) {
            this.actualModeBinding = new BindingInfo("Actual mode", true);
        }
        if (this.defaultModeBinding == null) {
            this.defaultModeBinding = new BindingInfo("Default mode", true);
        }
        if (this.statesBinding == null) {
            // Copies actualModeBinding, so it must exist first; the copy then gets its own label
            // and member id.
            this.statesBinding = this.actualModeBinding.copy();
            this.statesBinding.setLabel("States string");
            this.statesBinding.setMemberId(0x1101);
        }
        // If either array is missing both are rebuilt, replacing the other one too. Always 8 days,
        // so the exception day is present even while hasException is false.
        if (this.timeBindings == null || this.modeBindings == null) {
            this.timeBindings = new BindingInfo[8][6];
            this.modeBindings = new BindingInfo[8][6];
            
            for (int day = 0; day < 8; day++) {
                for (int spec = 0; spec < 6; spec++) {
                    // Example: day 0, spec 0 gives "Monday-event1", so "Monday-event1-time" and
                    // "Monday-event1-mode".
                    String prefix = String.format("%s-event%d", DAY_NAMES[day], spec + 1);
                    this.timeBindings[day][spec] = new BindingInfo(prefix + "-time", false);
                    this.modeBindings[day][spec] = new BindingInfo(prefix + "-mode", false);
                }
            }
        }
    }
    
    @Override
    public final Collection<String> getReferencedIds() {
        // Insertion order is kept and an icon used by several modes is listed once.
        Set<String> result = new LinkedHashSet<String>(super.getReferencedIds());
        
        // Requires modes to be non-null, i.e. initialize() must have run.
        List<EnumStateInfo> states = Collections.unmodifiableList(this.modes);
        for (EnumStateInfo thermostat : states) {
            result.add(thermostat.icon);
        }
        
        return result;
    }
    
    public final int getDayCount() {
        // Same day count used by getBindings().
        return hasException ? 8 : 7;
    }
    
    private transient ModeListener modeListener;
    
    private class ModeListener implements StateInfo.Listener {

        @Override
        public final void onChanged() {
            // Forwards a mode change as a change of the whole scheduler.
            notifyChanged();
        }
        
    }
    
    /**
     * Protected no-argument constructor; passes a null controller id.
     */
    protected SchedulerDeviceInfo() {
        super(null);
    }
}
