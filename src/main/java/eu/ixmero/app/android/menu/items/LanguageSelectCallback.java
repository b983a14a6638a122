/*
 * Single-choice listener for a language list. It passes the menu item, the language list and the
 * position fixed at construction, plus the newly chosen index, to
 * LanguageMenuItem.onLanguageSelected.
 */
package eu.ixmero.app.android.menu.items;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

final class LanguageSelectCallback implements MaterialDialog.ListCallbackSingleChoice {

    private final LanguageMenuItem menuItem;
    private final List languages;
    private final int position;

    LanguageSelectCallback(final LanguageMenuItem menuItem, final List languages, final int position) {
        this.menuItem = menuItem;
        this.languages = languages;
        this.position = position;
    }

    @Override
    public final boolean onSelection(final MaterialDialog dialog, final View itemView, final int which,
            final CharSequence text) {
        // position is the value given at construction, while which is the index just tapped; the
        // handler receives both.
        return LanguageMenuItem.onLanguageSelected(this.menuItem, this.languages, this.position, which);
    }
}
