/*
 * Once the dialog is shown, asks the widget to color its checkboxes for the captured item list. It
 * keeps its own MaterialDialog reference because the DialogInterface handed to onShow is not used.
 */
package eu.ixmero.app.android.views.widgets;

import android.content.DialogInterface;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

final class ListShowListener implements DialogInterface.OnShowListener {

    private final TrendsChartWidget widget;
    private final MaterialDialog dialog;
    private final List items;

    private ListShowListener(TrendsChartWidget widget, MaterialDialog dialog, List items) {
        this.widget = widget;
        this.dialog = dialog;
        this.items = items;
    }

    public static DialogInterface.OnShowListener create(TrendsChartWidget widget, MaterialDialog dialog, List items) {
        return new ListShowListener(widget, dialog, items);
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        this.widget.applyCheckBoxColors(this.dialog, this.items);
    }
}
