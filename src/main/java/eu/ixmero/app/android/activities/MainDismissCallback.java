package eu.ixmero.app.android.activities;

import com.afollestad.materialdialogs.b_2;
import com.afollestad.materialdialogs.f;

/**
 * The dialog and which arguments are ignored; only the captured activity is forwarded.
 */
final class MainDismissCallback implements f.i {

    private final MainActivity main;

    MainDismissCallback(final MainActivity main) {
        this.main = main;
    }

    @Override
    public final void a(final f dialog, final b_2 which) {
        MainActivity.showAlarms(this.main);
    }
}
