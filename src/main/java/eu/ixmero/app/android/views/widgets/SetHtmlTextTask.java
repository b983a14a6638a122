/*
 * UI-thread task that puts already-spanned HTML into an HtmlTextView. Any exception from setText
 * is caught and logged as a warning naming the widget's uid, so it does not propagate out of run.
 */
package eu.ixmero.app.android.views.widgets;

import android.text.Spanned;

import eu.ixmero.util.AppLog;
import eu.ixmero.widget.HtmlWidget;

final class SetHtmlTextTask implements Runnable {
    private final HtmlTextView view;
    private final Spanned text;
    /**
     * Used only to name the widget in the warning.
     */
    private final HtmlWidget model;

    private SetHtmlTextTask(HtmlTextView view, Spanned text, HtmlWidget model) {
        this.view = view;
        this.text = text;
        this.model = model;
    }

    public static Runnable create(HtmlTextView view, Spanned text, HtmlWidget model) {
        return new SetHtmlTextTask(view, text, model);
    }

    @Override
    public final void run() {
        try {
            this.view.setText(this.text);
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("Cannot set html text for ");
            sb.append(model.info.getUid());
            AppLog.warn(sb.toString(), e);
        }
    }

}
