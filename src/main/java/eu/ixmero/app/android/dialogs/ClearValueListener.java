/*
 * Button callback that clears an analog value by passing null to setLimitedValue; the cast selects
 * the BigDecimal overload of that method.
 */
package eu.ixmero.app.android.dialogs;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.device2.AnalogDeviceValue;

import java.math.BigDecimal;

public final class ClearValueListener implements MaterialDialog.SingleButtonCallback {
    private final AnalogDeviceValue callback;

    public ClearValueListener(AnalogDeviceValue value) {
        this.callback = value;
    }

    @Override
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        callback.setLimitedValue((BigDecimal)null);
    }
}
