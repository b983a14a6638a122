/*
 * Click listener that moves a seek bar back by one progress unit, one step. It is made through
 * create(), holds the bar's monitor while changing progress, and the ProgressBar clamps the
 * progress at zero.
 */
package eu.ixmero.app.android.dialogs;

import android.view.View;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * Listens onClick events of button in system GUI.
 */
final class DecrementListener implements View.OnClickListener {

    private final AppCompatSeekBar bar;

    private DecrementListener(final AppCompatSeekBar bar) {
        this.bar = bar;
    }

    public static View.OnClickListener create(final AppCompatSeekBar bar) {
        return new DecrementListener(bar);
    }

    @Override
    public final void onClick(final View v) {
        synchronized (bar) {
            bar.setProgress(bar.getProgress() - 1);
        }
    }

}
