package eu.ixmero.app.android.activities;

import com.afollestad.materialdialogs.b_2;
import com.afollestad.materialdialogs.f;

/**
 * Uses no fields or arguments, so one shared instance can back every dialog that needs it.
 */
final class MainConfirmCallback implements f.i {

    private static final MainConfirmCallback instance = new MainConfirmCallback();

    private MainConfirmCallback() {
        super();
    }

    public static f.i instance() {
        return MainConfirmCallback.instance;
    }

    @Override
    public final void a(final f dialog, final b_2 which) {
        MainActivity.reloadForUpdate();
    }
}
