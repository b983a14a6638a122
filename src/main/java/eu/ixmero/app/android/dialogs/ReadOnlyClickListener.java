/*
 * Click listener that shows the read-only toast on a given layout, whichever view was clicked;
 * instances come from create().
 */
package eu.ixmero.app.android.dialogs;

import android.view.View;
import android.widget.LinearLayout;

import eu.ixmero.app.R;
import eu.ixmero.app.android.support.ToastUtils;

/**
 * Listens onClick events of button in system GUI.
 */
final class ReadOnlyClickListener implements View.OnClickListener {

    private final LinearLayout layout;

    private ReadOnlyClickListener(final LinearLayout layout) {
        this.layout = layout;
    }

    public static View.OnClickListener create(final LinearLayout layout) {
        return new ReadOnlyClickListener(layout);
    }

    @Override
    public final void onClick(final View v) {
        ToastUtils.showToastOnView(layout, R.string.read_only);
    }

}
