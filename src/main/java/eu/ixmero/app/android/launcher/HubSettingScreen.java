/*
 * Launcher screen where the user enters a hub (cloud access-point) id and a device position for a
 * controller looked up by id in ControllerRegistry, with buttons to find a hub, scan a code,
 * continue and get help. The id field gets its prefix through HubIdFocusListener and passes
 * through an extra input filter. onVisibilityChanged refills the label and both fields from
 * ConfigUtils. connect validates and stores the inputs, then starts FetchRunnable on a new thread.
 * That runnable and the dialog listeners share the volatile canceled flag: connect clears it, and
 * back presses and some dialog choices set it.
 */
package eu.ixmero.app.android.launcher;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Locale;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.LauncherActivity;
import eu.ixmero.app.android.activities.SettingsActivity;
import eu.ixmero.app.android.dialogs.AnalogDialog;
import eu.ixmero.app.android.managers.LanguageManager;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.menu.items.ScanCodeMenuItem;
import eu.ixmero.app.android.settings2.HubListFragment;
import eu.ixmero.app.android.support.ConfigStatus;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.app.android.support.DisplayUtils;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.ft12.ControllerRegistry;
import eu.ixmero.ft12.Controller;
import eu.ixmero.controller.action.ControllerRouter;
import eu.ixmero.generic.Mapper;
import eu.ixmero.translation.TranslationManager;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.DeviceIds;
import eu.ixmero.util.CustomerConfig;

public final class HubSettingScreen extends LauncherScreen {
	/**
	 * These fields are package-private so the listeners and runnables in this package can read and
	 * fill them directly.
	 */
	EditText hubIdInput, positionInput;
	private TextView label;
	private AppCompatButton findButton, qrScanButton, continueButton, helpButton;
	/**
	 * Used as the key for ControllerRegistry.getController and for the ConfigUtils lookups in
	 * onVisibilityChanged.
	 */
	String controllerId;
	/**
	 * Written on the UI thread and read by FetchRunnable on its worker thread, hence volatile.
	 * When true, a running fetch must not show its result.
	 */
	volatile boolean canceled;

	/**
	 * The label is left empty here; onVisibilityChanged fills it in, together with the stored id
	 * and position.
	 */
	public HubSettingScreen(final LauncherActivity activity, String controllerId, final Mapper<Void, ConfigStatus> callback,
			final LauncherScreen parentScreen, final String controllerSelection) {
		super(activity);
		this.controllerId = controllerId;

		// Label
		label = (TextView) getInflater().inflate(R.layout.launcher_textview, null);
		addView(wrapView(label));

		LinearLayout scanLayout = new LinearLayout(activity);
		scanLayout.setOrientation(LinearLayout.HORIZONTAL);
		scanLayout.setLayoutParams(new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		scanLayout.setBaselineAligned(false);

		// CloudAPid input
		TextInputLayout cloudApIdInputLayout = (TextInputLayout) getInflater().inflate(R.layout.hubid_input_layout, null);
		hubIdInput = (EditText) cloudApIdInputLayout.findViewById(R.id.edittext);
		cloudApIdInputLayout.setHint(Html.fromHtml(activity.getString(R.string.cloud_ap_id) + " <i>(H-1234-1234-1234)</i>"));
		hubIdInput.setSingleLine();
		// When clicking on the field, add the "H-" prefix
		hubIdInput.setOnFocusChangeListener(HubIdFocusListener.create(this));
		// The existing filters are copied into an array one slot longer, so the sanitizing filter
		// is added after them instead of replacing them. For example, with two filters already
		// set, the new array holds three.
		InputFilter[] filters = hubIdInput.getFilters();
		InputFilter[] newFilters = new InputFilter[filters.length + 1];
		System.arraycopy(filters, 0, newFilters, 0, filters.length);
		newFilters[filters.length] = SanitizingInputFilter.getInstance();
		hubIdInput.setFilters(newFilters);

		findButton = (AppCompatButton) getInflater().inflate(R.layout.launcher_button_light, null);

		Drawable findButtonDrawable = getResources().getDrawable(R.drawable.find);
		findButton.setBackgroundDrawable(ThemeManager.tintDrawable(findButtonDrawable, getResources().getColor(R.color.brand_primary)));
		scanLayout.addView(wrapViewWithId(cloudApIdInputLayout, 207));


		int findButtonMarginBottom = DisplayUtils.dimenToPixels(getContext(), 3, TypedValue.COMPLEX_UNIT_DIP);
		int findButtonMarginRight = DisplayUtils.dimenToPixels(getContext(), 8, TypedValue.COMPLEX_UNIT_DIP);
		scanLayout.addView(
				wrapViewWithParams(
						findButton,
						33, 33,
						null,
						80,
						findButtonMarginBottom,
						findButtonMarginRight,
						findButtonMarginBottom,
						findButtonMarginBottom
				)
		);

		qrScanButton = (AppCompatButton) getInflater().inflate(R.layout.launcher_button_light, null);
		qrScanButton.setBackgroundDrawable(ThemeManager.tintDrawable(getResources().getDrawable(R.drawable.qrcode_scan_blue), getResources().getColor(R.color.brand_primary)));
		qrScanButton.setOnClickListener(BackClickListener.create(this));
		scanLayout.addView(
				wrapViewWithParams(
						qrScanButton,
						33, 33,
						null,
						80,
						findButtonMarginBottom,
						findButtonMarginRight,
						findButtonMarginBottom,
						findButtonMarginBottom
				)
		);
		addView(wrapViewWithId(scanLayout, 287));

		findButton.setOnClickListener(ReconnectClickListener.create(this));

		// Position input
		TextInputLayout positionInputLayout = (TextInputLayout) getInflater().inflate(R.layout.launcher_edittext, null);
		positionInput = (EditText) positionInputLayout.findViewById(R.id.edittext);
		positionInputLayout.setHint(Html.fromHtml(activity.getString(R.string.position_of_your_device___)));
		positionInput.setSingleLine();
		// This default is shown until onVisibilityChanged replaces it with the stored port, or
		// again with "1".
		positionInput.setText("1");
		positionInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		addView(wrapViewWithId(positionInputLayout, 287));

		// Continue
		continueButton = (AppCompatButton) getInflater().inflate(R.layout.launcher_button_dark, null);
		continueButton.setText(R.string.continue_);
		addView(wrapViewWithId(continueButton, 287));
		continueButton.setOnClickListener(ConnectClickListener.create(this, controllerId, activity, controllerSelection, callback, parentScreen));

		// Button
		helpButton = (AppCompatButton) getInflater().inflate(R.layout.launcher_button_light, null);
		helpButton.setText(R.string.problem_connecting__);
		addView(wrapView(helpButton));
		helpButton.setOnClickListener(RetryClickListener.create(this));

		final TextView help;
		// The help text is added only when the customer config enables it; otherwise the help
		// variable is never assigned.
		if (CustomerConfig.showHubScreenHelp()) {
			// Help
			help = (TextView) getInflater().inflate(R.layout.launcher_textview, null);
			help.setText(R.string.launcher_hub_screen_help);
			addView(wrapViewWithId(help, 300));
		}
	}

	// Upper-cases the hub id, inserts the "H-" prefix and the dashes and limits it to 16 characters
	static CharSequence filterHubId(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// The parameters follow InputFilter.filter: the source range start..end replaces the dest
		// range dstart..dend, and the returned text is what gets inserted. Locale.US makes the
		// upper-casing the same in every device language.
		CharSequence result = source.toString().toUpperCase(Locale.US);
		int insertedLength = end - start;
		int replacedLength = dend - dstart;
		// Deletions arrive as an empty source and pass through unchanged.
		if (result.toString().isEmpty()) {
			return result;
		}
		// When a full id is pasted into a field holding only "H-", the pasted prefix is dropped.
		// For example, pasting "H-1234" inserts "1234", so the field reads "H-1234" rather than
		// "H-H-1234".
		if (insertedLength > 1 && result.toString().startsWith("H-") && dest.toString().equals("H-")) {
			result = result.toString().substring(2, result.length());
		}
		// 16 is the length of the H-1234-1234-1234 form. Example: with dest of length 14, pasting
		// "5678" at the end gives 14+4-0=18 > 16, so allowedLength is 16-14=2 and only "56" is
		// inserted.
		if (dest.length() + insertedLength - replacedLength > 16) {
			int allowedLength = 16 - (dest.length() - replacedLength);
			if (allowedLength >= 0 && allowedLength < result.length()) {
				result = result.toString().substring(0, allowedLength);
			}
		}
		// The formatting below applies only to single typed characters; pasted text keeps its own
		// dashes.
		if (insertedLength == 1) {
			// Typing at position 0 adds the prefix for anything except H or R; for example, "1"
			// becomes "H-1".
			if (dstart == 0 && !result.toString().equals("H") && !result.toString().equals("R")) {
				return "H-" + result.toString();
			}
			// In H-1234-1234-1234 the dashes sit at indexes 1, 6 and 11. A character typed at 5 or
			// 10 finishes a group and gets a dash appended; for example, dest "H-123" plus "4" at
			// 5 becomes "H-1234-".
			if (dstart != 5 && dstart != 10) {
				// At a dash index, a typed character other than "-" gets a dash in front. Anywhere
				// else, a lone typed dash is dropped, so dashes appear only where the format
				// places them.
				if (dstart != 1 && dstart != 6 && dstart != 11) {
					if (result.toString().equals("-")) {
						return "";
					}
				} else if (!"-".equals(result.toString())) {
					return "-" + result.toString();
				}
			} else {
				result = result.toString() + "-";
			}
		}
		return result;
	}

	/**
	 * Runs the scan-code menu item's action with this screen's context.
	 */
	static void startQrScan(HubSettingScreen screen) {
		new ScanCodeMenuItem(screen.getContext()).onSelect();
	}

	static void openHubFinder(HubSettingScreen screen) {
		// HubListFragment opens inside SettingsActivity, so the current id and the result callback
		// travel through its static fields rather than the intent; the lambda writes the chosen id
		// back into this screen's field.
		HubListFragment.hubId = screen.hubIdInput.getText().toString();
		HubListFragment.onHubIdSelected = hubId -> {
			screen.hubIdInput.setText(hubId);
			return null;
		};
		// The "screen" extra names the fragment class that SettingsActivity is asked to show.
		Intent intent = new Intent(screen.getContext(), SettingsActivity.class);
		intent.putExtra("screen", HubListFragment.class.getName());
		screen.getContext().startActivity(intent);
	}

	/**
	 * Validates the hub id and the position, stores both under the controller uid, then starts the
	 * cloud fetch on a new named thread. Any failed check toasts and returns before the thread
	 * starts.
	 */
	static void connect(HubSettingScreen screen, String controllerId, LauncherActivity activity, String controllerSelection,
			Mapper callback, LauncherScreen parentScreen) {
		// The flag is cleared first so that a cancel left over from an earlier attempt does not
		// silence this fetch's result.
		screen.canceled = false;
		ControllerRouter controller = (ControllerRouter) ControllerRegistry.getController(controllerId);
		String hubId = screen.hubIdInput.getText().toString();
		if (hubId == null || hubId.isEmpty()) {
			ToastUtils.showToast(activity, R.string.missing_cloud_ap_id__or_position);
			return;
		}
		if (!DeviceIds.isHostOrResourceId(hubId)) {
			ToastUtils.showToast(activity, R.string.incorrect_cloud_ap_id_format);
			return;
		}
		// The id is stored before the position is parsed, so a non-numeric position still leaves
		// the new id saved.
		ConfigUtils.setCloudApId(hubId, controller.getControllerInfo().getUid());
		try {
			// Empty or non-numeric text makes parseLong throw, and the catch below shows the
			// missing-id toast. Unlike CloudModbusSettingScreen.fetch, an out-of-range position is
			// stored as 1 rather than rejected; for example, 12 is saved as 1.
			Long position = Long.parseLong(screen.positionInput.getText().toString());
			// Positions outside 1..9 fall back to 1
			ConfigUtils.setCloudPort(position < 1L || position > 9L ? Long.valueOf(1L) : position,
					controller.getControllerInfo().getUid());
		} catch (Exception e) {
			ToastUtils.showToast(activity, R.string.missing_cloud_ap_id__or_position);
			return;
		}
		// Pairing runs off the UI thread, and FetchRunnable posts its result back through
		// UiThread.
		new Thread(FetchRunnable.create(screen, activity, controller, controllerSelection, callback, parentScreen),
				"Controller cloud fetching: " + controller.getControllerInfo().name).start();
	}

	static void goBack(LauncherActivity activity) {
		activity.onBackPressed();
	}

	/**
	 * The controller's init state is recorded as SKIPPED before the failed status is handed on, so
	 * the stored state is already set when the callback runs.
	 */
	static void skipController(ControllerRouter controller, Mapper callback, ConfigStatus status, LauncherActivity activity) {
		ConfigUtils.setControllerInitStatus(controller.getControllerInfo().getUid(), Controller.InitState.SKIPPED);
		if (callback != null) {
			try {
				callback.map(status);
			} catch (Exception e) {
				// A failing callback is reported, logged and handed to reload(true).
				ToastUtils.showToast(activity, R.string.a_problem_has_occured);
				AppLog.error("Callback problem", e);
				activity.reload(true);
			}
		}
	}

	/**
	 * The neutral button is wired to DialogDismissCallback with this screen; the positive OK
	 * button has no handler of its own.
	 */
	static void showHelpDialog(HubSettingScreen screen) {
		new AnalogDialog.AnalogDialogBuilder(screen.getContext()).positiveText(R.string.ok).neutralText(R.string.configure_hub)
				.onNeutral(new DialogDismissCallback(screen))
				.content(screen.getContext().getString(R.string.hub_help)).show();
	}

	/**
	 * Same hand-off as openHubFinder: the current id goes out through HubListFragment's static
	 * fields, and the selected id is written back into hubIdInput.
	 */
	static void openHubConfiguration(HubSettingScreen screen) {
		HubListFragment.hubId = screen.hubIdInput.getText().toString();
		HubListFragment.onHubIdSelected = hubId -> {
			screen.hubIdInput.setText(hubId);
			return null;
		};
		Intent intent = new Intent(screen.getContext(), SettingsActivity.class);
		intent.putExtra("screen", HubListFragment.class.getName());
		screen.getContext().startActivity(intent);
	}

	@Override
	public final void onVisibilityChanged(boolean visible) {
		// Runs on every visibility change, whether visible or not, and overwrites both fields with
		// stored config, so text that was typed but not submitted is replaced.
		ControllerRouter controller = (ControllerRouter) ControllerRegistry.getController(controllerId);
		// Set controller name
		label.setText(Html.fromHtml(TranslationManager.format(getScreensActivity().getString(R.string.enter_cloud_ap_id_and_position_of),
				"<br><i>" + LanguageManager.translate2(controller.getControllerInfo().name) + "</i>")));
		String cloudApId = ConfigUtils.getCloudApId(controllerId);
		hubIdInput.setText(cloudApId);
		Long port = ConfigUtils.getCloudPort(controllerId);
		// When no port is stored, the position falls back to "1", the same default the constructor
		// sets.
		positionInput.setText(port != null ? port.toString() : "1");
	}

	@Override
	public final boolean onBackPressed() {
		// Marks any running fetch as canceled before the back press is handled further.
		canceled = true;
		return false;
	}

	/**
	 * Writes straight into the field; setText runs the new text through the field's input filters.
	 */
	public static void setHubId(HubSettingScreen screen, String hubId) {
		screen.hubIdInput.setText(hubId);
	}

	@Override
	public final String toString() {
		return "HubSettingScreen " + super.toString();
	}
}
