/*
 * A MaterialDialog subclass that first calls DisplayUtils.recordUserActivity() on every touch, and
 * consumes the touch when that call returns true. Its builder's build() returns this subclass, so
 * any dialog built with AnalogDialogBuilder gets this touch handling.
 */
package eu.ixmero.app.android.dialogs;

import android.content.Context;
import android.view.MotionEvent;

import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.android.support.DisplayUtils;

public final class AnalogDialog extends MaterialDialog {

    protected AnalogDialog(final AnalogDialogBuilder builder) {
        super(builder);
    }

    @Override
    public final boolean dispatchTouchEvent(final MotionEvent ev) {
        // A true result stops the event here, so the dialog's own views never see that touch.
        if (DisplayUtils.recordUserActivity()) {
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Builder creating {@link AnalogDialog} instances.
     */
    public static final class AnalogDialogBuilder extends MaterialDialog.Builder {

        public AnalogDialogBuilder(final Context context) {
            super(context);
        }

        @Override
        public final MaterialDialog build() {
            return new AnalogDialog(this);
        }

    }

}
