package eu.ixmero.app.android.views.widgets;

import android.content.Context;
import android.view.View;

import eu.ixmero.widget.SchemaWidget;

/**
 * Binds the schema widget and context at creation; every click forwards both to the owner's
 * onImageClick, which acts on the hit rule under the last touch.
 */
final class ButtonClickListener implements View.OnClickListener {

    private final SvgWidgetView owner;

    private final SchemaWidget settings;

    private final Context context;

    private ButtonClickListener(SvgWidgetView owner, SchemaWidget settings, Context context) {
        this.owner = owner;
        this.settings = settings;
        this.context = context;
    }

    public static View.OnClickListener create(SvgWidgetView owner, SchemaWidget settings, Context context) {
        return new ButtonClickListener(owner, settings, context);
    }

    @Override
    public final void onClick(View v) {
        this.owner.onImageClick(this.settings, this.context);
    }
}
