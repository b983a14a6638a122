/*
 * Runnable that captures a dialog controller, a Wi-Fi item, a title and a dialog. When run, it
 * forwards all four to WifiItemDialogController.onWifiItemAction, so the action can be handed to
 * anything that runs a Runnable.
 */
package eu.ixmero.app.android.settings2;

import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.hub.Hub;

final class WifiItemActionTask implements Runnable {

    private final WifiItemDialogController dialogController;
    private final Hub.WifiItem item;
    private final CharSequence title;
    private final MaterialDialog dialog;

    /**
     * Private, so instances can only come from create.
     */
    private WifiItemActionTask(WifiItemDialogController controller, Hub.WifiItem item, CharSequence title, MaterialDialog dialog) {
        this.dialogController = controller;
        this.item = item;
        this.title = title;
        this.dialog = dialog;
    }

    /**
     * Returns the plain Runnable type, so callers depend only on run() and not on this class.
     */
    public static Runnable create(WifiItemDialogController controller, Hub.WifiItem item, CharSequence title, MaterialDialog dialog) {
        return new WifiItemActionTask(controller, item, title, dialog);
    }

    @Override
    public final void run() {
        // The controller is passed in explicitly because the target method is static.
        WifiItemDialogController.onWifiItemAction(dialogController, item, title, dialog);
    }
}
