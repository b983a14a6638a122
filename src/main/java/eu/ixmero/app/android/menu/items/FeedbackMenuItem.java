/*
 * Menu entry that builds a feedback form in code and shows it in a dialog, or only shows a toast
 * when no configuration token is loaded. The form is a vertical layout with a contact-me checkbox,
 * then name, email and phone fields whose visibility the checkbox toggles, then a multi-line
 * message field. Send passes every field to FeedbackSubmitCallback and Cancel goes to
 * DismissCallback. Because autoDismiss is off, the dialog stays open until those callbacks close
 * it.
 */
package eu.ixmero.app.android.menu.items;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;

import eu.ixmero.app.R;
import eu.ixmero.app.android.dialogs.AnalogDialog;
import eu.ixmero.app.android.managers.DismissCallback;
import eu.ixmero.app.android.managers.FeedbackSubmitCallback;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.managers.VisibilityToggleListener;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.util.CustomerConfig;

public class FeedbackMenuItem extends BaseMenuItem {
    public FeedbackMenuItem(Context context) {
        super(context);
    }

    @Override
    public final boolean onSelect() {
        // GlobalContext.token is null until a configuration is loaded. Even then the item reports
        // the selection as handled.
        if (GlobalContext.token == null) {
            ToastUtils.showToastFromContext(context, R.string.please_load_any_configuration_first);
            return true;
        }

        // This local shadows the field for the rest of the method.
        Context context = this.context;
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setFocusable(true);
        layout.setFocusableInTouchMode(true);

        final AppCompatCheckBox contactMe = new AppCompatCheckBox(context);
        contactMe.setText(context.getString(R.string.i_wish_to_be_contacted_back) + " " + context.getString(R.string.optional_));
        layout.addView(contactMe);

        // Every field is inflated from the same input_layout resource with a null parent, so its
        // layout params have to be set explicitly afterwards.
        TextInputLayout inputLayoutName = (TextInputLayout) LayoutInflater.from(context).inflate(R.layout.input_layout, null);
        inputLayoutName.setHint(context.getString(R.string.your_name_));
        inputLayoutName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(inputLayoutName);

        TextInputLayout inputACustomerEmail = (TextInputLayout) LayoutInflater.from(context).inflate(R.layout.input_layout, null);
        // The email and phone input types select the matching soft keyboards.
        inputACustomerEmail.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        inputACustomerEmail.setHint(context.getString(R.string.your_email_address_) + " " + context.getString(R.string.optional_));
        inputACustomerEmail.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(inputACustomerEmail);

        TextInputLayout inputACustomerPhone = (TextInputLayout) LayoutInflater.from(context).inflate(R.layout.input_layout, null);
        inputACustomerPhone.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        inputACustomerPhone.setHint(context.getString(R.string.your_phone_) + " " + context.getString(R.string.optional_));
        inputACustomerPhone.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(inputACustomerPhone);

        // All three contact fields start hidden. The listener is attached before setChecked(true),
        // so the change from unchecked to checked fires it and can reveal them; the dialog
        // therefore opens with the box checked.
        inputLayoutName.setVisibility(View.GONE);
        inputACustomerPhone.setVisibility(View.GONE);
        inputACustomerEmail.setVisibility(View.GONE);

        contactMe.setOnCheckedChangeListener(VisibilityToggleListener.create(inputLayoutName, inputACustomerPhone, inputACustomerEmail));
        contactMe.setChecked(true);

        TextInputLayout inputLayoutCommect = (TextInputLayout) LayoutInflater.from(context).inflate(R.layout.input_layout, null);
        inputLayoutCommect.setHint(context.getString(R.string.your_message));
        // setSingleLine(false) lets the message wrap over several lines.
        inputLayoutCommect.getEditText().setSingleLine(false);
        inputLayoutCommect.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(inputLayoutCommect);

        // When this customer check passes, the email field is prefilled with the user from
        // ConfigUtils.getOtsUser.
        if (CustomerConfig.isOchsnerEnabled()) {
            String email = ConfigUtils.getOtsUser();
            inputACustomerEmail.getEditText().setText(email);
        }

        // The title is the contact-us text followed by a fixed version label in parentheses.
        MaterialDialog dialog = new AnalogDialog.AnalogDialogBuilder(context).title(context.getString(R.string.contact_us) + " (2.23.6)")
                .customView(layout, true)
                .onPositive(new FeedbackSubmitCallback(contactMe, inputLayoutName, inputACustomerEmail, inputACustomerPhone, inputLayoutCommect, context, layout))
                .positiveText(R.string.send).neutralText(R.string.cancel).onNeutral(DismissCallback.instance()).cancelable(false).autoDismiss(false).build();

        ThemeManager.showLimitedDialog(dialog);

        return true;
    }

    @Override
    public final int getTitleResId() {
        return R.string.contact_us;
    }
}
