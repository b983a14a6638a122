/*
 * Applies the chosen entry of a single-choice list as the new state.
 */
package eu.ixmero.app.android.dialogs;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.device2.StateValue;
import eu.ixmero.info.deviceinfo.StateInfo;

import java.util.List;

final class StateSelectListener implements MaterialDialog.ListCallbackSingleChoice {
    private final List<StateInfo> states;
    private final StateValue listener;

    StateSelectListener(List<StateInfo> states, StateValue listener) {
        this.states = states;
        this.listener = listener;
    }

    @Override
    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
        List<StateInfo> stateops = states;
        StateValue l = listener;
        // Only an index inside the states list is applied, so -1 or an index past the end is
        // ignored. The method returns true in every case.
        if(which>=0 && which<stateops.size()) {
            StateInfo st = stateops.get(which);
            l.setState(st);
        }
        return true;
    }
}
