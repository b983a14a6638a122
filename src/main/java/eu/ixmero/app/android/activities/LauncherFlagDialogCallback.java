package eu.ixmero.app.android.activities;

import com.afollestad.materialdialogs.b_2;
import com.afollestad.materialdialogs.f;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Needs no activity reference; the dialog and which arguments are ignored and only the shared flag
 * is forwarded.
 */
final class LauncherFlagDialogCallback implements f.i {

    private final AtomicBoolean flag;

    LauncherFlagDialogCallback(final AtomicBoolean flag) {
        this.flag = flag;
    }

    @Override
    public final void a(final f dialog, final b_2 which) {
        LauncherActivity.access$6800(this.flag);
    }
}
