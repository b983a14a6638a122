package eu.ixmero.app.android.managers;

import android.content.Context;
import android.view.View;

import eu.ixmero.functional.Consumer;

/**
 * Click handler that forwards to ClimatixHelper.scanForPlcs with the captured context and callback;
 * the clicked view is ignored.
 */
final class ContextClickListener implements View.OnClickListener {
    private final Context context;
    private final Consumer callback;

    private ContextClickListener(final Context context, final Consumer callback) {
        this.context = context;
        this.callback = callback;
    }

    public static View.OnClickListener create(final Context context, final Consumer callback) {
        return new ContextClickListener(context, callback);
    }

    @Override
    public final void onClick(final View v) {
        ClimatixHelper.scanForPlcs(context, callback);
    }
}
