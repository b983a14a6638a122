/*
 * Connects a MaterialDialog single-choice list to DayLane.selectItem. The lane, force flag, event
 * block, position and item list are captured when the listener is built. The dialog supplies only
 * the chosen index. The boolean that selectItem returns goes back to the dialog unchanged.
 */
package eu.ixmero.app.android.views.schedule;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

final class DayLaneItemSelectListener implements MaterialDialog.ListCallbackSingleChoice {
    private final DayLane lane;
    private final boolean force;
    private final DayLane.EventBlock item;
    private final int position;
    private final List items;

    DayLaneItemSelectListener(DayLane lane, boolean force,
        DayLane.EventBlock item, int position, List items) {
        this.lane = lane;
        this.force = force;
        this.item = item;
        this.position = position;
        this.items = items;
    }

    @Override public final boolean onSelection(MaterialDialog dialog, View itemView, int selection,
        CharSequence text) {
        // The dialog, the clicked view and the item text are ignored. Only the selection index is
        // added to the values captured in the constructor.
        return this.lane.selectItem(this.force, this.item, this.position, this.items, selection);
    }
}
