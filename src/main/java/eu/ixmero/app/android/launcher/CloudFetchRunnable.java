/*
 * Runs on the background thread that CloudContinueClickListener starts. It shows a progress
 * screen, forces the controller onto CLOUD, pairs it and posts the resulting status to
 * CloudFetchResultHandler on the UI thread.
 */
package eu.ixmero.app.android.launcher;

import eu.ixmero.app.R;
import eu.ixmero.app.android.managers.PairingManager;
import eu.ixmero.app.android.support.ConfigStatus;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.controller.action.ControllerRouter;
import eu.ixmero.info.controllerinfo.ConnectionType;
import eu.ixmero.translation.TranslationManager;

/**
 * Runnable for fetching controller data over cloud.
 */
final class CloudFetchRunnable implements Runnable {
    final CloudContinueClickListener listener;
    final ControllerRouter controller;

    CloudFetchRunnable(CloudContinueClickListener
            listener, ControllerRouter controller) {
        this.listener = listener;
        this.controller = controller;
    }

    @Override public final void run() {
        // The progress screen is named by the translated fetching text, formatted with the
        // translated controller name.
        listener.activity.openScreenByName(TranslationManager.format(listener.screen.getContext().getString(R.string.fetching_data_from), TranslationManager.translate(controller
                .getControllerInfo().name)));

        controller.setConnectionType(ConnectionType.CLOUD);

        // fetch the controller data
        ConfigStatus result = PairingManager.pairController(controller);

        // If back was pressed during the blocking pairing, canceled is set, so neither the toast
        // nor the result handler runs.
        if (listener.screen.canceled) return;
        ToastUtils.showToast(listener.activity, result.toString());

        UiThread.runOnUiThread(new CloudFetchResultHandler(this, result));
    }
}
