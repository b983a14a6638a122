/*
 * Click listener that ignores which view was clicked and calls hideFloatingScreen on the stored
 * MainActivity instance.
 */
package eu.ixmero.app.android.activities;

import android.view.View;

final class MainMenuClickListener implements View.OnClickListener {

    private final MainActivity main;

    private MainMenuClickListener(final MainActivity main) {
        this.main = main;
    }

    public static View.OnClickListener create(final MainActivity main) {
        return new MainMenuClickListener(main);
    }

    @Override
    public final void onClick(final View view) {
        this.main.hideFloatingScreen();
    }
}
