package eu.ixmero.app.android.activities;

import com.afollestad.materialdialogs.b_2;
import com.afollestad.materialdialogs.f;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Only the shared flag reaches the handler; the dialog and which arguments are dropped.
 */
final class LauncherFlagDismissCallback implements f.i {

    private final AtomicBoolean flag;

    LauncherFlagDismissCallback(final AtomicBoolean flag) {
        this.flag = flag;
    }

    @Override
    public final void a(final f dialog, final b_2 which) {
        LauncherActivity.access$6900(this.flag);
    }
}
