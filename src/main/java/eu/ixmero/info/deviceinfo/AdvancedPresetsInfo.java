/*
 * Holds a widget's presets (each a named list of string key/value pairs with a color), a template
 * for user presets and a confirmation option. initialize must run before use: it fills in a
 * missing preset list and template, then attaches one shared listener to every preset and to the
 * template. Through that listener, their changes reach this object's own listeners.
 */
package eu.ixmero.info.deviceinfo;

import eu.ixmero.generic.Pair;
import eu.ixmero.info.InfoListener;
import eu.ixmero.info.NamedInfo;
import eu.ixmero.info.widgetinfo.WidgetInfo;

import java.util.ArrayList;
import java.util.List;

public class AdvancedPresetsInfo extends WidgetInfo {
	
	private static final long serialVersionUID = 5337342110829430779L;
	
	public List<AdvancedPresetInfo> presets;
	public Long maxUserPresets;
	public AdvancedPresetInfo userPresetTemplate;
	private Boolean showConfirmation;

	// transient:
	private transient InfoListener changeListener;
	
	@Override
	public final void initialize() {
		super.initialize();
		if(presets == null) {
			presets = new ArrayList<>();
		}
		// The listener lives in a transient field, so it is null again after deserialization and
		// is rebuilt here. It forwards notifications to notifyListeners and change events to
		// fireChangeFor.
		if(changeListener == null) {
			changeListener = InfoListener.fromHandlers(
					(info, t) -> {
							notifyListeners(info, t);
					},
					info -> {
						fireChangeFor(info);
					});
		}
		for(AdvancedPresetInfo preset : presets) {
			preset.initialize();
			preset.addListener(changeListener);
		}
		if(userPresetTemplate == null) {
			// A missing template gets this fixed name.
			userPresetTemplate = new AdvancedPresetInfo("USER PRESET TEMPLATE");
		}
		// The template is initialized and forwards changes like the presets do.
		userPresetTemplate.initialize();
		userPresetTemplate.addListener(changeListener);
	}
	
	public static class AdvancedPresetInfo extends NamedInfo {
		
		public String color;
		public List<Pair<String, String>> values;
		
		public AdvancedPresetInfo(String name) {
			super(name);
		}
		
		@Override
		public final void initialize() {
			super.initialize();
			if(values == null) {
				values = new ArrayList<>();
			}
		}
	}

	public final boolean isShowConfirmation() {
		// An unset option means confirmation is shown.
		if(showConfirmation==null) {
			return true;
		}
		return showConfirmation;
	}

	protected AdvancedPresetsInfo() {
		super(null);
	}
}
