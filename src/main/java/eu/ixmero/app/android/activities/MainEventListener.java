/*
 * Observable listener that, on any change, passes the stored MainActivity to the static
 * MainActivity.checkProblems, ignoring which observable changed.
 */
package eu.ixmero.app.android.activities;

import eu.ixmero.generic.Observable;
import eu.ixmero.generic.ObservableBase;

final class MainEventListener implements ObservableBase.Listener {

    private final MainActivity main;

    MainEventListener(final MainActivity main) {
        this.main = main;
    }

    @Override
    public final void onChanged(final Observable observable) {
        MainActivity.checkProblems(this.main);
    }
}
