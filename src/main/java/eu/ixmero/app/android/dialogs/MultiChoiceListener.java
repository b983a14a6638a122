/*
 * Mirrors the checked items of a multi-choice list into the boolean array it was given; the caller
 * keeps that array and reads it later.
 */
package eu.ixmero.app.android.dialogs;

import com.afollestad.materialdialogs.MaterialDialog;

final class MultiChoiceListener implements MaterialDialog.ListCallbackMultiChoice {
    private final boolean[] selection;

    MultiChoiceListener(boolean[] selectedFlags) {
        this.selection = selectedFlags;
    }

    @Override
    public boolean onSelection(
            MaterialDialog materialDialog,
            Integer[] integers,
            CharSequence[] charSequences
    ) {
        // Every flag is cleared and then the checked indices are set, e.g. checked [1] on three
        // flags gives {false, true, false}; returning true accepts the change.
        boolean[] s = selection;
        for(int i=0;i<s.length;i++) s[i] = false;
        for(Integer i: integers) {
            s[i] = true;
        }
        return true;
    }
}
