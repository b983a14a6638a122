/*
 * Switch widget that mutes its check-change listeners while saved instance state is restored, and
 * that keeps its current checked value over the restored one. setOnCheckedChangeListener wraps any
 * non-null listener through SwitchCheckedListener.create, and notifyCheckedChange forwards a
 * change only while listenersEnabled is true.
 */
package eu.ixmero.app.android.buttons;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

public class IxmeroSwitchButton extends SwitchCompat {


    /**
     * Cleared only for the duration of onRestoreInstanceState.
     */
    boolean listenersEnabled = true;

    public IxmeroSwitchButton(Context c) {
        super(c);
    }
    
    public IxmeroSwitchButton(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    public IxmeroSwitchButton(Context c, AttributeSet attrs, int defStyleAttr) {
        super(c, attrs, defStyleAttr);
    }

    @Override
    public void onRestoreInstanceState (Parcelable state) {
        listenersEnabled = false;
        // The checked value from before the restore is reapplied afterwards, so the saved checked
        // state is discarded and neither change reaches listeners.
        boolean c = this.isChecked();
        super.onRestoreInstanceState(state);
        this.setChecked(c);
        listenersEnabled = true;
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // only forward changes while listeners are enabled (not during state restore)
        super.setOnCheckedChangeListener(listener == null ? null : SwitchCheckedListener.create(this, listener));
    }

    static void notifyCheckedChange(IxmeroSwitchButton button, OnCheckedChangeListener listener, CompoundButton buttonView, boolean isChecked) {
        if (button.listenersEnabled) {
            listener.onCheckedChanged(buttonView, isChecked);
        }
    }

}
