/*
 * Long-click listener that holds an owner and a context and forwards every long click to
 * LongClickBinder.handleLongClick. The constructor is private, so create is the only way to build
 * it.
 */
package eu.ixmero.app.android.buttons;

import android.content.Context;
import android.view.View;

import eu.ixmero.generic.Refreshable;

final class LongClickHandler implements View.OnLongClickListener {

    private final Refreshable owner;
    private final Context context;

    private LongClickHandler(Refreshable owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    public static View.OnLongClickListener create(Refreshable owner, Context context) {
        return new LongClickHandler(owner, context);
    }

    @Override
    public final boolean onLongClick(final View v) {
        // The returned boolean goes straight back to Android, where true marks the long click as
        // consumed.
        return LongClickBinder.handleLongClick(owner, context);
    }

}
