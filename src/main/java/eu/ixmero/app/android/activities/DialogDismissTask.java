package eu.ixmero.app.android.activities;

import com.afollestad.materialdialogs.f;

/**
 * Holds only the captured action object; each execution makes one call on it.
 */
final class DialogDismissTask implements Runnable {

    private final f.a_2 action;

    private DialogDismissTask(final f.a_2 action) {
        this.action = action;
    }

    public static Runnable create(final f.a_2 action) {
        return new DialogDismissTask(action);
    }

    @Override
    public final void run() {
        this.action.o();
    }
}
