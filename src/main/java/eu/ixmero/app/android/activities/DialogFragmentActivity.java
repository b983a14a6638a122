/*
 * Hosts a dialog fragment that needs an activity of its own. show stores the fragment in a static
 * slot and starts this activity; onCreate shows whatever is waiting and clears the slot. There are
 * two independent slots, one for support-library dialogs and one for framework fragments. They
 * share static state, so a second show before onCreate runs replaces the first waiting fragment.
 */
package eu.ixmero.app.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import eu.ixmero.app.android.managers.LanguageManager;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.support.DeviceNetworkUtils;

public class DialogFragmentActivity extends DisplayActivity {

    private static DialogFragment pendingDialog;
    private static android.app.DialogFragment pendingFragment;

    /**
     * Stores a support-library dialog for the next onCreate of this activity and starts it with
     * the given context.
     */
    public static void show(Context context, DialogFragment dialog) {
        pendingDialog = dialog;

        context.startActivity(new Intent(context, DialogFragmentActivity.class));
    }

    /**
     * The same for a framework dialog fragment (the date pickers), shown through the framework's
     * fragment manager.
     */
    public static void show(Context context, android.app.DialogFragment fragment) {
        pendingFragment = fragment;

        context.startActivity(new Intent(context, DialogFragmentActivity.class));
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageManager.applyLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        // On Chromium devices the screen is kept on while the dialog is shown.
        if ( DeviceNetworkUtils.isChromium() )
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ThemeManager.applyDialogTheme(this);

        // The slot is cleared after use, so recreating the activity does not show the same dialog
        // twice.
        if ( pendingDialog != null )
            pendingDialog.show(getSupportFragmentManager(), null);

        pendingDialog = null;

        if ( pendingFragment != null )
            pendingFragment.show(getFragmentManager(), null);

        pendingFragment = null;
    }

}
