/*
 * Multi-choice listener that passes the selected indices to the static
 * HmiWebMenuItem.onWebsSelected and returns its result. The menu item and the list of webs
 * captured at construction are passed along with them.
 */
package eu.ixmero.app.android.menu.items;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

final class HmiWebSelectionCallback implements MaterialDialog.ListCallbackMultiChoice {

    private final HmiWebMenuItem menuItem;
    private final List webs;

    HmiWebSelectionCallback(final HmiWebMenuItem menuItem, final List webs) {
        this.menuItem = menuItem;
        this.webs = webs;
    }

    @Override
    public final boolean onSelection(final MaterialDialog dialog, final Integer[] which,
            final CharSequence[] text) {
        return HmiWebMenuItem.onWebsSelected(this.menuItem, this.webs, which);
    }
}
