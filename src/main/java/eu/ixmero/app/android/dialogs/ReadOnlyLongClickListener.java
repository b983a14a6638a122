/*
 * Long-click listener that shows the read-only toast on a given layout, whichever view was
 * pressed. It returns true, so the long press counts as handled.
 */
package eu.ixmero.app.android.dialogs;

import android.view.View;
import android.widget.LinearLayout;

import eu.ixmero.app.R;
import eu.ixmero.app.android.support.ToastUtils;

/**
 * Listens onLongClick events of button in system GUI.
 */
final class ReadOnlyLongClickListener implements View.OnLongClickListener {

    private final LinearLayout layout;

    private ReadOnlyLongClickListener(final LinearLayout layout) {
        this.layout = layout;
    }

    public static View.OnLongClickListener create(final LinearLayout layout) {
        return new ReadOnlyLongClickListener(layout);
    }

    @Override
    public final boolean onLongClick(final View v) {
        ToastUtils.showToastOnView(layout, R.string.read_only);

        return true;
    }

}
