/*
 * Runs on the UI thread with the status returned by a cloud fetch, and either passes it to the
 * caller's mapper or shows a dialog that cannot be dismissed without a button. It reads all its
 * context (controller, screen, activity, IDs, mapper, parent screen) through the fetch runnable
 * and the click listener that started it. With an OK status and connection selection BOTH, the MAC
 * value fetched over cloud must equal the expected controller name before the mapper runs. A
 * failed status offers a local-only switch when the selection is BOTH, and otherwise a skip button
 * when other controllers exist.
 */
package eu.ixmero.app.android.launcher;

import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.R;
import eu.ixmero.app.android.dialogs.AnalogDialog.AnalogDialogBuilder;
import eu.ixmero.app.android.support.ConfigStatus;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.info.controllerinfo.ConnectionSelection;
import eu.ixmero.util.AppLog;

import java.util.Collections;

/**
 * Handles the result of the cloud fetch on the UI thread.
 */
final class CloudFetchResultHandler implements Runnable {
    /**
     * Holds the fetched controller, and through its listener the screen, activity, controller ID,
     * expected name, mapper and parent screen.
     */
    final CloudFetchRunnable runnable;
    final ConfigStatus result;

    CloudFetchResultHandler(CloudFetchRunnable runnable, ConfigStatus result) {
        this.runnable = runnable;
        this.result = result;
    }

    @Override public final void run() {
        if (result == ConfigStatus.OK) {
            // fetched settings are OK
            // check that the controller fetched over the cloud has the MAC fetched locally
            if (ConfigUtils.getConnectionSelection(runnable.listener.controllerId) == ConnectionSelection.BOTH) {
                // Value of the controller's MAC special device as filled in by the cloud pairing;
                // it is compared with listener.controllerName.
                String controllerNameFetched = runnable.controller.specialDevices.macDevice.getStringValue().getValue();
                // On a MAC mismatch the callback is not called. The dialog either sends a back
                // press or switches this controller to DIRECT.
                if (!org.apache.commons.lang3.ObjectUtils.equals(runnable.listener.controllerName, controllerNameFetched)) {
                    // The positive button, labelled retry, sends one back press to the cloud
                    // screen through CancelBackCallback. The negative button, labelled local only,
                    // sets DIRECT and sends two back presses through RetryLocalCallback.
                    new AnalogDialogBuilder(runnable.listener.activity)
                            .title(R.string.controller_does_not_match_with_the_locally_fetched_one)
                            .cancelable(false)
                            .positiveText(runnable.listener.screen.getContext().getString(R.string.retry).toUpperCase())
                            .negativeText(runnable.listener
                                    .screen.getContext().getString(R.string.local_only).toUpperCase())
                            .onPositive(new CancelBackCallback(this))
                            .onNegative(new RetryLocalCallback(this, runnable.listener.controllerId))
                            .show();
                    // Returning here keeps the mapper from being called for this fetch.
                    return;
                }

                try {
                    // A null mapper is allowed. Any exception it throws is shown as a toast and
                    // logged, then the activity reloads with true, so nothing propagates onto the
                    // UI thread.
                    if (runnable.listener.callback != null) runnable.listener.callback.map(result);
                } catch (Exception e) {
                    ToastUtils.showToast(runnable.listener.activity, R.string.a_problem_has_occured);
                    AppLog.error("Callback problem", e);
                    runnable.listener.activity.reload(true);
                }
            } else {
                try {
                    // Same handling as the matched-MAC branch. No MAC check applies because the
                    // selection is not BOTH.
                    if (runnable.listener.callback != null) runnable.listener.callback.map(result);
                } catch (Exception e) {
                    ToastUtils.showToast(runnable.listener.activity, R.string.a_problem_has_occured);
                    AppLog.error("Callback problem", e);
                    runnable.listener.activity.reload(true);
                }
            }
        } else {
            // fetched info not OK

            // connection selection is BOTH so the user can switch to local
            if (ConfigUtils.getConnectionSelection(runnable.listener.controllerId) == ConnectionSelection.BOTH) {
                // Retry sends a back press to the activity through ExitDialogCallback. Local only
                // sets DIRECT for this controller and pushes the parent screen.
                new AnalogDialogBuilder(runnable.listener.activity)
                        .title(R.string.fetching_failed)
                        .content(result.toString())
                        .cancelable(false)
                        .positiveText(runnable.listener.screen.getContext().getString(R.string.retry).toUpperCase())
                        .negativeText(runnable.listener.screen.getContext().getString(R.string.local_only).toUpperCase())
                        .onPositive(new ExitDialogCallback(runnable.listener.activity))
                        .onNegative(new LocalOnlyDialogCallback(runnable.listener.controllerId, runnable.listener.activity,
                                runnable.listener.parentView))
                        .show();
            } else {
                // no local-only option here; skipping is offered when there are other controllers
                MaterialDialog.Builder builder = new AnalogDialogBuilder(runnable.listener.activity)
                        .title(R.string.fetching_failed)
                        .content(result.toString())
                        .cancelable(false)
                        .positiveText(runnable.listener.screen.getContext().getString(R.string.retry).toUpperCase())
                        .onPositive(new ExitAppCallback(runnable.listener.activity));
                // Skip needs at least two controllers in the theme store. With exactly one
                // controller the dialog shows only the retry button.
                if (Collections.unmodifiableList(GlobalContext.themeStore.controllers.children).size() > 1) {
                    builder.negativeText(runnable.listener.screen.getContext()
                            .getString(R.string.skip).toUpperCase());
                    // SkipCallback marks the controller SKIPPED, then hands this failed status to
                    // the mapper.
                    builder.onNegative(new SkipCallback(runnable.listener.controllerId, runnable.listener.callback, result,
                                    runnable.listener.activity));
                }
                // Shown with or without the skip button.
                builder.show();
            }
        }
    }
}
