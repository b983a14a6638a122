/*
 * Base activity that keeps a process-wide flag telling whether one of its screens is in the
 * foreground. Every resume, pause and touch is reported as user activity, and on local setups the
 * customer config can force landscape orientation.
 */
package eu.ixmero.app.android.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

import eu.ixmero.app.android.support.DisplayUtils;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.util.CustomerConfig;

import java.util.concurrent.atomic.AtomicBoolean;

public class DisplayActivity extends AppCompatActivity {

    /**
     * Shared by all subclasses and read from other threads, hence atomic; it is true only between
     * an onResume and the following onPause.
     */
    public static final AtomicBoolean visible = new AtomicBoolean(false);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);

        // Landscape is forced only when the customer config asks for it and the app runs locally;
        // otherwise the manifest's orientation applies.
        if (CustomerConfig.forcesLandscape() && GlobalContext.isLocal()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onPause() {
        visible.set(false);

        DisplayUtils.recordUserActivity();

        super.onPause();
    }

    @Override
    public void onResume() {
        visible.set(true);

        DisplayUtils.recordUserActivity();

        super.onResume();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When recordUserActivity returns true, the touch is consumed here and never reaches the
        // views; otherwise it is dispatched as usual.
        if ( DisplayUtils.recordUserActivity() )
            return true;
        else
            return super.dispatchTouchEvent(ev);
    }

}
