/*
 * Runnable that runs refreshState for one PresetEntry; that entry's change listener starts it on a
 * new thread.
 */
package eu.ixmero.widget;

final class PresetStateTask implements Runnable {
	private final AdvancedPresetsWidget.PresetEntry presetOwner;

	private PresetStateTask(AdvancedPresetsWidget.PresetEntry presetEntry) {
		this.presetOwner = presetEntry;
	}

	public static Runnable of(AdvancedPresetsWidget.PresetEntry presetEntry) {
		return new PresetStateTask(presetEntry);
	}

	@Override
	public final void run() {
		presetOwner.refreshState();
	}
}
