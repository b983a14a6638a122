/*
 * Screen where the user enters or scans a config id to load a configuration. In local mode it only
 * shows a contact-support message and builds no input views, leaving inputField null. Otherwise a
 * text field with the C- prefill listener and ConfigIdInputFilter sits beside a scan button, above
 * a continue button handled by ConfigIdSubmitClickListener. That listener stores the accepted id
 * in prefilledId, and each visibility change clears the selected config id and refills the field
 * from it.
 */
package eu.ixmero.app.android.launcher;

import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.textfield.TextInputLayout;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.LauncherActivity;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.app.android.support.DisplayUtils;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.util.CustomerConfig;
import eu.ixmero.util.DeviceIds;

public class ConfigIdScreen extends LauncherScreen
{
    private TextInputLayout inputLayout;

    /**
     * Package-visible so the focus and submit listeners can read and set its text; null in local
     * mode.
     */
    EditText inputField;

    private AppCompatButton scanButton;

    private AppCompatButton continueButton;

    /**
     * Id shown again when the screen becomes visible; the submit listener stores the typed dashed
     * text here, and onVisibilityChanged passes it through DeviceIds.toCloudId before display.
     */
    String prefilledId;

    public ConfigIdScreen(final LauncherActivity launcherActivity) {
        super(launcherActivity);
        // Row holding the input and the scan button side by side.
        final LinearLayout linearLayout = new LinearLayout(launcherActivity);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setBaselineAligned(false);
        if (GlobalContext.localMode) {
            final TextView textView = (TextView)this.getInflater().inflate(R.layout.launcher_textview, null);
            this.addView(this.wrapViewWithId(textView, 300));
            textView.setText(R.string.no_configurations_please_contact_support);
            // Local mode stops here, so none of the other fields is initialised.
            return;
        }
        this.inputLayout = (TextInputLayout)this.getInflater().inflate(R.layout.launcher_edittext, null);
        this.inputField = (EditText)this.inputLayout.findViewById(R.id.edittext);
        this.inputField.setSingleLine();
        // These flags ask for upper-case input without suggestions; the filter upper-cases
        // regardless, since a keyboard may ignore such hints.
        this.inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        linearLayout.addView(this.wrapViewWithId(this.inputLayout, 229));
        this.inputLayout.setHint(launcherActivity.getString(R.string.your_config_id));
        this.inputField.setOnFocusChangeListener(ConfigIdFocusListener.create(this));
        // Copies the layout's existing filters and appends the config id filter last, so the
        // earlier filters still run, and run first.
        final InputFilter[] filters = new InputFilter[this.inputField.getFilters().length + 1];
        System.arraycopy(this.inputField.getFilters(), 0, filters, 0, this.inputField.getFilters().length);
        filters[this.inputField.getFilters().length] = ConfigIdInputFilter.getInstance();
        this.inputField.setFilters(filters);
        (this.scanButton = (AppCompatButton)this.getInflater().inflate(R.layout.launcher_button_light, null)).setBackgroundDrawable(ThemeManager.forceTintDrawable(this.getResources().getDrawable(R.drawable.qrcode_scan_blue), this.getResources().getColor(R.color.brand_primary)));
        linearLayout.addView(this.wrapViewWithMargin(this.scanButton, 36, 36, null, Gravity.BOTTOM, DisplayUtils.dimenToPixels(this.getContext(), 8.0f, TypedValue.COMPLEX_UNIT_DIP)));
        this.addView(this.wrapView(linearLayout));
        (this.continueButton = (AppCompatButton)this.getInflater().inflate(R.layout.launcher_button_dark, null)).setText(R.string.continue_);
        this.addView(this.wrapView(this.continueButton));
        this.scanButton.setOnClickListener(ScanCodeClickListener2.create(this));
        this.continueButton.setOnClickListener(ConfigIdSubmitClickListener.create(this, launcherActivity));
        // Optional help text below the buttons, only for customers with config id help enabled.
        if (CustomerConfig.isConfigIdHelpEnabled()) {
            final TextView textView = (TextView)this.getInflater().inflate(R.layout.launcher_textview, null);
            textView.setText(R.string.launcher_config_id_screen_help);
            this.addView(this.wrapViewWithId(textView, 300));
        }
    }

    @Override
    public final void onVisibilityChanged(final boolean visible) {
        // Runs on every visibility change whatever the value of visible, clearing the selected
        // config id each time.
        ConfigUtils.clearSelectedConfigId();
        // Null in local mode.
        if (this.inputField != null) {
            if (this.prefilledId != null) {
                this.inputField.setText(DeviceIds.toCloudId(this.prefilledId));
            }
            else {
                this.inputField.setText(null);
            }
        }
    }

    /**
     * Needs inputField, so it is usable only outside local mode.
     */
    public String getText() {
        return this.inputField.getText().toString();
    }

    @Override
    public String toString() {
        return "ConfigIdScreen " + super.toString();
    }

    /**
     * Any two ConfigIdScreen instances are equal, and hashCode returns the builder's initial value
     * for all of them since nothing is appended, keeping the two consistent.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return new org.apache.commons.lang3.builder.HashCodeBuilder().toHashCode();
    }

    /**
     * Set before the screen is shown so that onVisibilityChanged puts this id into the field.
     */
    public void setPrefilledId(final String prefilledId) {
        this.prefilledId = prefilledId;
    }
}
