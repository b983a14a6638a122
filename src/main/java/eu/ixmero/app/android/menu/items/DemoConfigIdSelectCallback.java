/*
 * Single-choice list listener for demo configs. It passes the tapped position and the menu item
 * bound at construction to the static DemoConfigIDMenuItem.onDemoConfigSelected, whose boolean
 * result becomes the listener's return value.
 */
package eu.ixmero.app.android.menu.items;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

final class DemoConfigIdSelectCallback implements MaterialDialog.ListCallbackSingleChoice {

    private final DemoConfigIDMenuItem menuItem;

    DemoConfigIdSelectCallback(final DemoConfigIDMenuItem menuItem) {
        this.menuItem = menuItem;
    }

    @Override
    public final boolean onSelection(final MaterialDialog dialog, final View itemView, final int position,
            final CharSequence text) {
        return DemoConfigIDMenuItem.onDemoConfigSelected(this.menuItem, position);
    }
}
