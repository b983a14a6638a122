/*
 * Binds a single-choice dialog to a list of found items and a callback. The chosen index is passed
 * with both to ClimatixHelper.setSelectedController, and its boolean result goes back to the
 * dialog as the selection outcome.
 */
package eu.ixmero.app.android.managers;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.functional.Consumer;

import java.util.List;

final class ItemSelectionListener implements MaterialDialog.ListCallbackSingleChoice {
    private final Consumer callback;
    private final List items;

    ItemSelectionListener(final Consumer callback, final List items) {
        this.callback = callback;
        this.items = items;
    }

    @Override
    public final boolean onSelection(final MaterialDialog dialog, final View view, final int which, final CharSequence text) {
        return ClimatixHelper.setSelectedController(callback, items, which);
    }
}
