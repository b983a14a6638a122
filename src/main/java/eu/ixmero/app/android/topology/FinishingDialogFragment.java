/*
 * Dialog fragment that closes its hosting activity whenever it is dismissed.
 */
package eu.ixmero.app.android.topology;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

public class FinishingDialogFragment extends DialogFragment {
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A dialog dismissed after detaching has no activity left to finish.
        if (this.getActivity() != null) {
            this.getActivity().finish();
        }
    }

}
