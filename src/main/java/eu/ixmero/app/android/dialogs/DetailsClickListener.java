/*
 * A Details-button callback that opens the full connection status dialog through
 * ConnectionStatusDialog.showDialog with showAllInfo true. That dialog has its own timer and no
 * Details button.
 */
package eu.ixmero.app.android.dialogs;

import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class DetailsClickListener implements MaterialDialog.SingleButtonCallback {

    private final Context context;

    private DetailsClickListener(Context context) {
        this.context = context;
    }

    public static MaterialDialog.SingleButtonCallback create(Context context) {
        return new DetailsClickListener(context);
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction action) {
        ConnectionStatusDialog.showDialog(this.context, true);
    }

}
