package eu.ixmero.info.deviceinfo;

import eu.ixmero.binding.BindingInfo;
import eu.ixmero.info.TopologyInfo;
import eu.ixmero.value.StatusValue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Logical device info for a preset, holding the states saved for it.
 */
public class PresetInfo extends BinaryDeviceInfo {

    /** Generated serialVersionUID */
    private static final long serialVersionUID = 5337782110129430771L;
    
    /**
     * The saved states of this preset, by key.
     */
    public Map<String, StatusValue<? extends Object>> savedStates;

    /**
     * Creates a new preset info object.
     */
    public PresetInfo(String id) {
        super(id);
    }

    @Override
    public final void initialize() {
        super.initialize();
        
        // A new empty map is created only when none exists, so states held before initialize() are
        // kept.
        if (this.savedStates == null) {
            this.savedStates = new HashMap<String, StatusValue<? extends Object>>();
        }
    }

    @Override
    public final List<TopologyInfo.GuiType> getSupportedGuiTypes() {
        return Arrays.asList(TopologyInfo.GuiType.PRESET);
    }

    @Override
    public final List<BindingInfo> getBindings() {
        return Collections.emptyList();
    }
    
    /**
     * @return An <b>unmodifiable</b> map of all saved states for this preset.
     */
    public final Map<String, StatusValue<? extends Object>> getSavedStates() {
        // Callers get a read-only view backed by savedStates, so later changes to the field's map
        // show through it.
        if (savedStates != null) {
            return Collections.unmodifiableMap(savedStates);
        }
        
        // Before initialize() the field is null; an empty map is returned so callers never receive
        // null.
        return Collections.emptyMap();
    }
}
