package eu.ixmero.app.android.activities;

import com.afollestad.materialdialogs.b_2;
import com.afollestad.materialdialogs.f;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Unlike the other flag callbacks, this one also hands over the activity along with the shared
 * flag.
 */
final class LauncherFlagLaunchCallback implements f.i {

    private final LauncherActivity launcher;
    private final AtomicBoolean flag;

    LauncherFlagLaunchCallback(final LauncherActivity launcher, final AtomicBoolean flag) {
        this.launcher = launcher;
        this.flag = flag;
    }

    @Override
    public final void a(final f dialog, final b_2 which) {
        LauncherActivity.access$7000(this.launcher, this.flag);
    }
}
