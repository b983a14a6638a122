/*
 * Shows a screen where the user types a label for a configuration before launch continues. The
 * input is prefilled with the description of the selected config, and a static text and a continue
 * button are stacked below it. Pressing continue opens the wait screen, saves the typed text as
 * the description of GlobalContext.configId, and then calls continueLaunch on the activity.
 */
package eu.ixmero.app.android.launcher;

import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.LauncherActivity;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.app.android.support.DisplayUtils;
import eu.ixmero.context.GlobalContext;

public final class ConfigLabelScreen extends LauncherScreen {

    private AppCompatButton confirmButton;
    private TextView        label;
    /**
     * Package-private because the click listener reads it through ConfigLabelScreen.this when the
     * button is pressed, not when the screen is built.
     */
    EditText labelInput;

    public ConfigLabelScreen(final LauncherActivity activity) {

        super(activity);
        this.labelInput = new EditText(activity);
        this.labelInput.setHint(R.string.enter_your_label);
        this.labelInput.setSingleLine();
        this.labelInput.setText(ConfigUtils.getSelectedConfigDescription());
        // The left padding is 5dp and the right padding is 40dp; top and bottom keep the
        // EditText's default padding.
        this.labelInput.setPadding(DisplayUtils.dimenToPixels(activity, 5.0f, TypedValue.COMPLEX_UNIT_DIP), this.labelInput.getPaddingTop(), DisplayUtils.dimenToPixels(activity, 40.0f, TypedValue.COMPLEX_UNIT_DIP), this.labelInput.getPaddingBottom());
        this.addView(this.wrapView(this.labelInput));
        this.label = (TextView) this.getInflater().inflate(R.layout.launcher_textview, null);
        this.label.setText(activity.getString(R.string.enter_your_own_label___));
        this.addView(this.wrapView(this.label));
        this.confirmButton = (AppCompatButton) this.getInflater().inflate(R.layout.launcher_button_dark, null);
        this.confirmButton.setText(R.string.continue_);
        this.addView(this.wrapView(this.confirmButton));
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                // The wait screen is opened first so that it is already showing while the
                // description is saved and continueLaunch runs.
                activity.openScreenByName(activity.getString(R.string.wait_please));
                final String newLabel = ConfigLabelScreen.this.labelInput.getText().toString();
                // The text is read at click time, so an empty input is stored as an empty
                // description.
                ConfigUtils.setConfigDescription(GlobalContext.configId, newLabel);
                activity.continueLaunch();
            }
        });
    }

    @Override
    public final String toString() {
        return "ConfigLabelScreen " + super.toString();
    }
}
