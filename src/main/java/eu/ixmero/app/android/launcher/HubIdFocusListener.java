/*
 * Focus listener that fills an empty hub id field with the "H-" prefix when the field gains focus.
 * Losing focus, or focusing a field that already has text, leaves the text untouched.
 */
package eu.ixmero.app.android.launcher;

import android.view.View;

final class HubIdFocusListener implements View.OnFocusChangeListener {
	private final HubSettingScreen screen;

	private HubIdFocusListener(HubSettingScreen screen) {
		this.screen = screen;
	}

	public static View.OnFocusChangeListener create(HubSettingScreen screen) {
		return new HubIdFocusListener(screen);
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus && screen.hubIdInput.getText().toString().isEmpty()) {
			screen.hubIdInput.setText("H-");
		}
	}
}
