/*
 * Runs on the UI thread with the status of a cloud pairing attempt and decides what the user sees
 * next. On OK it hands the status to the callback; when the controller uses both connection paths,
 * it first checks that the cloud-fetched controller is the one found locally. On failure it shows
 * a dialog whose buttons retry, fall back to a direct connection or skip the controller, depending
 * on the stored connection selection and the number of controllers. Callback exceptions are
 * toasted, logged and followed by reload(true).
 */
package eu.ixmero.app.android.launcher;

import java.util.Collections;

import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.LauncherActivity;
import eu.ixmero.app.android.dialogs.AnalogDialog;
import eu.ixmero.app.android.support.ConfigStatus;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.controller.action.ControllerRouter;
import eu.ixmero.generic.Mapper;
import eu.ixmero.info.controllerinfo.ConnectionSelection;
import eu.ixmero.util.AppLog;

final class FetchResultRunnable2 implements Runnable {
	private final HubSettingScreen screen;
	private final ConfigStatus status;
	private final ControllerRouter controller;
	/**
	 * This value can be null; ObjectUtils.equals treats two nulls as equal and does not throw.
	 */
	private final String controllerSelection;
	private final Mapper callback;
	private final LauncherActivity activity;
	private final LauncherScreen parentScreen;

	private FetchResultRunnable2(HubSettingScreen screen, ConfigStatus status, ControllerRouter controller,
			String controllerSelection, Mapper callback, LauncherActivity activity, LauncherScreen parentScreen) {
		this.screen = screen;
		this.status = status;
		this.controller = controller;
		this.controllerSelection = controllerSelection;
		this.callback = callback;
		this.activity = activity;
		this.parentScreen = parentScreen;
	}

	public static Runnable create(HubSettingScreen screen, ConfigStatus status, ControllerRouter controller,
			String controllerSelection, Mapper callback, LauncherActivity activity, LauncherScreen parentScreen) {
		return new FetchResultRunnable2(screen, status, controller, controllerSelection, callback, activity, parentScreen);
	}

	@Override
	public final void run() {
		switch (status) {
		case OK:
			// Only the BOTH selection needs the match check, because only then was a local fetch
			// made to compare against.
			if (ConfigUtils.getConnectionSelection(controller.getControllerInfo().getUid()) == ConnectionSelection.BOTH) {
				// controllerSelection holds the MAC fetched locally; it is compared with the MAC
				// reported by the controller fetched over the cloud.
				if (org.apache.commons.lang3.ObjectUtils.equals(controllerSelection, controller.specialDevices.macDevice.getStringValue().getValue())) {
					// Same controller, continue
					if (callback != null) {
						try {
							callback.map(status);
						} catch (Exception e) {
							// A failing callback must not leave the user on the fetching screen,
							// so the activity is reloaded.
							ToastUtils.showToast(activity, R.string.a_problem_has_occured);
							AppLog.error("Callback problem", e);
							activity.reload(true);
						}
					}
				} else {
					// Different controller
					new AnalogDialog.AnalogDialogBuilder(activity)
							.title(R.string.controller_does_not_match_with_the_locally_fetched_one)
							.cancelable(false)
							.positiveText(screen.getContext().getString(R.string.retry).toUpperCase())
							.negativeText(screen.getContext().getString(R.string.local_only).toUpperCase())
							.onPositive(new CancelDialogListener(screen))
							.onNegative(new DirectConnectionDialogListener(screen, controller)).show();
				}
			} else {
				// With a single connection path there is nothing to compare, so the status goes
				// straight to the callback.
				if (callback != null) {
					try {
						callback.map(status);
					} catch (Exception e) {
						ToastUtils.showToast(activity, R.string.a_problem_has_occured);
						AppLog.error("Callback problem", e);
						activity.reload(true);
					}
				}
			}
			break;
		default:
			// Fetch has an error
			if (ConfigUtils.getConnectionSelection(controller.getControllerInfo().getUid()) == ConnectionSelection.BOTH) {
				// Under BOTH, retry sends a back press through BackDialogListener, and local only
				// stores DIRECT and returns to parentScreen.
				new AnalogDialog.AnalogDialogBuilder(activity)
						.title(R.string.fetching_failed)
						.content(status.toString())
						.cancelable(false)
						.positiveText(screen.getContext().getString(R.string.retry).toUpperCase())
						.negativeText(screen.getContext().getString(R.string.local_only).toUpperCase())
						.onPositive(new BackDialogListener(activity))
						.onNegative(new DirectFallbackDialogListener(controller, activity, parentScreen)).show();
			} else {
				// With a single path there is no local fallback, so retry is handled by
				// ActivityRefreshCallback.
				MaterialDialog.Builder dialog = new AnalogDialog.AnalogDialogBuilder(activity)
						.title(R.string.fetching_failed)
						.content(status.toString())
						.cancelable(false)
						.positiveText(screen.getContext().getString(R.string.retry).toUpperCase())
						.onPositive(new ActivityRefreshCallback(activity));
				// Skip is offered only when the theme store holds more than one controller; with
				// exactly one controller the dialog has just the retry button. The unmodifiable
				// wrapper does not change the size.
				if (Collections.unmodifiableList(GlobalContext.themeStore.controllers.children).size() > 1) {
					dialog.negativeText(screen.getContext().getString(R.string.skip).toUpperCase());
					// Skipping passes the failed status on with the same callback.
					dialog.onNegative(new ControllerCloudCallback(controller, callback, status, activity));
				}
				dialog.show();
			}
			break;
		}
	}
}
