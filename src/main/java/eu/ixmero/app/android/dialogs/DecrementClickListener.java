/*
 * Click listener that moves a seek bar back by one progress unit, one step, while holding the
 * bar's monitor.
 */
package eu.ixmero.app.android.dialogs;

import android.view.View;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * Listens onClick events of button in system GUI.
 */
public final class DecrementClickListener implements View.OnClickListener {

    private final AppCompatSeekBar bar;

    public DecrementClickListener(final AppCompatSeekBar bar) {
        this.bar = bar;
    }

    @Override
    public final void onClick(final View v) {
        synchronized (bar) {
            bar.setProgress(bar.getProgress() - 1);
        }
    }

}
