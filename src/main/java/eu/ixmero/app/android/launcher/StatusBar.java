/*
 * Launcher status strip holding a branding icon, a status text and a smooth progress bar, found by
 * id among its children. showStatus looks the views up on first use, and showStatus and postReset
 * hand their work to UiThread as tasks. The static helpers take the bar as an argument and change
 * its views directly. setProgress also uses the progress bar directly, so init must have run
 * first.
 */
package eu.ixmero.app.android.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import eu.ixmero.app.R;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.util.Customer;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class StatusBar extends LinearLayout {

    ImageView brandingIcon;
    TextView statusText;
    SmoothProgressBar progressBar;

    public StatusBar(Context context) {
        super(context);
    }

    public StatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init() {
        brandingIcon = findViewById(R.id.launcher_status_bar_branding);
        statusText = findViewById(R.id.launcher_status_textview);
        progressBar = findViewById(R.id.launcher_status_progress_bar);
        progressBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.custom_progress));
    }

    public final StatusBar showStatus(Customer config) {
        if (brandingIcon == null) {
            init();
        }
        // If the branding view is still not found after init, no update task is posted.
        if (brandingIcon == null) {
            return this;
        }
        UiThread.runOnUiThread(StatusBarUpdateTask.create(this, config));
        return this;
    }

    static void updateBranding(StatusBar bar, Customer customer) {
        Integer iconResource = ThemeManager.getCustomerLogo(customer);
        // A customer with no logo clears the icon instead of keeping the previous image.
        if (iconResource == null) {
            bar.brandingIcon.setImageDrawable(null);
            return;
        }
        bar.brandingIcon.setImageResource(iconResource);
    }

    static void hide(StatusBar bar) {
        bar.setVisibility(View.GONE);
    }

    public final StatusBar postReset() {
        UiThread.runOnUiThread(StatusBarRefreshTask.create(this));
        return this;
    }

    static void showText(StatusBar bar, String text) {
        bar.statusText.setText(text);
        // in local mode no background progress is shown
        if (GlobalContext.localMode) {
            bar.progressBar.setIndeterminate(false);
            bar.progressBar.setVisibility(View.GONE);
        } else {
            bar.progressBar.setIndeterminate(true);
        }
        bar.setVisibility(View.VISIBLE);
    }

    public final StatusBar setProgress(int max, int progress) {
        // The bar spins when progress is 0 or less, or at or above max; e.g. with max 10, progress
        // 4 shows 4 of 10, while 10 spins.
        progressBar.setIndeterminate(progress <= 0 || progress >= max);
        progressBar.setMax(max);
        progressBar.setProgress(progress);
        progressBar.setVisibility(View.VISIBLE);
        return this;
    }
}
