/*
 * Prefills the config id field with the C- prefix when it gains focus while empty, so the user
 * types only the rest of the id.
 */
package eu.ixmero.app.android.launcher;

import android.view.View;

final class ConfigIdFocusListener implements View.OnFocusChangeListener
{
    private final ConfigIdScreen configIdScreen;

    private ConfigIdFocusListener(final ConfigIdScreen configIdScreen) {
        this.configIdScreen = configIdScreen;
    }

    public static View.OnFocusChangeListener create(final ConfigIdScreen configIdScreen) {
        return new ConfigIdFocusListener(configIdScreen);
    }

    @Override
    public final void onFocusChange(final View view, final boolean hasFocus) {
        // The inserted C- passes through ConfigIdInputFilter unchanged, and that filter's paste
        // rule looks for exactly this field content.
        if (hasFocus && this.configIdScreen.getText().isEmpty()) {
            this.configIdScreen.inputField.setText("C-");
        }
    }
}
