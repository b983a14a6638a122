/*
 * Long-press handler for the pager title. It asks ButtonBinder for a click action on the model's
 * name device and, when one is returned, refreshes it.
 */
package eu.ixmero.app.android.views.widgets;

import android.content.Context;
import android.view.View;

import eu.ixmero.app.android.buttons.ButtonBinder;
import eu.ixmero.widget.NavigationWidget;

final class TitleLongClickListener implements View.OnLongClickListener {

    private final NavigationWidget model;
    private final Context context;

    private TitleLongClickListener(NavigationWidget model, Context context) {
        this.model = model;
        this.context = context;
    }

    public static View.OnLongClickListener create(NavigationWidget model, Context context) {
        return new TitleLongClickListener(model, context);
    }

    @Override
    public final boolean onLongClick(View v) {
        // Each call builds the action anew: the one tested for null and the one refreshed come
        // from separate calls.
        if (ButtonBinder.createClickAction(this.model.nameDevice, this.context) != null) {
            ButtonBinder.createClickAction(this.model.nameDevice, this.context).refresh();
        }
        // Returns true even when no action exists, so the long press is always consumed and no
        // click follows it.
        return true;
    }
}
