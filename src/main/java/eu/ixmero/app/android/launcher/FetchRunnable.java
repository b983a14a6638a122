/*
 * Background task started by HubSettingScreen.connect that pairs a controller over the cloud. It
 * shows the fetching screen, sets the CLOUD connection type and runs
 * PairingManager.pairController. Unless the screen was canceled in the meantime, it then toasts
 * the status and posts FetchResultRunnable2 to the UI thread to act on it.
 */
package eu.ixmero.app.android.launcher;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.LauncherActivity;
import eu.ixmero.app.android.managers.PairingManager;
import eu.ixmero.app.android.support.ConfigStatus;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.controller.action.ControllerRouter;
import eu.ixmero.generic.Mapper;
import eu.ixmero.info.controllerinfo.ConnectionType;
import eu.ixmero.translation.TranslationManager;

final class FetchRunnable implements Runnable {
	private final HubSettingScreen screen;
	private final LauncherActivity activity;
	private final ControllerRouter controller;
	private final String controllerSelection;
	private final Mapper callback;
	private final LauncherScreen parentScreen;

	private FetchRunnable(HubSettingScreen screen, LauncherActivity activity, ControllerRouter controller,
						  String controllerSelection, Mapper callback, LauncherScreen parentScreen) {
		this.screen = screen;
		this.activity = activity;
		this.controller = controller;
		this.controllerSelection = controllerSelection;
		this.callback = callback;
		this.parentScreen = parentScreen;
	}

	public static Runnable create(HubSettingScreen screen, LauncherActivity activity, ControllerRouter controller,
								  String controllerSelection, Mapper callback, LauncherScreen parentScreen) {
		return new FetchRunnable(screen, activity, controller, controllerSelection, callback, parentScreen);
	}

	@Override
	public final void run() {
		// Fetch controllers info
		activity.openScreenByName(TranslationManager.format(
				screen.getContext().getString(R.string.fetching_data_from),
				TranslationManager.translate(controller.getControllerInfo().name)
		));
		// The type is set before pairing, so pairController sees CLOUD.
		controller.setConnectionType(ConnectionType.CLOUD);

		final ConfigStatus status = PairingManager.pairController(controller);
		// canceled is set on the UI thread by onBackPressed and the dialog listeners. Checking it
		// after the pairing call drops the toast and result dialog of a fetch the user already
		// left.
		if (screen.canceled) {
			// Scanning screen was left
			return;
		}
		ToastUtils.showToast(activity, status.toString());
		// Dialogs must be built on the UI thread, so the result handling is posted there instead
		// of running on this worker thread.
		UiThread.runOnUiThread(FetchResultRunnable2.create(screen, status, controller, controllerSelection, callback, activity, parentScreen));
	}
}
