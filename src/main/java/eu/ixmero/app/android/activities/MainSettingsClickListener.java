/*
 * Click listener that ignores which view was clicked and passes the stored MainActivity to the
 * static MainActivity.openDrawer.
 */
package eu.ixmero.app.android.activities;

import android.view.View;

final class MainSettingsClickListener implements View.OnClickListener {

    private final MainActivity main;

    private MainSettingsClickListener(final MainActivity main) {
        this.main = main;
    }

    public static View.OnClickListener create(final MainActivity main) {
        return new MainSettingsClickListener(main);
    }

    @Override
    public final void onClick(final View view) {
        MainActivity.openDrawer(this.main);
    }
}
