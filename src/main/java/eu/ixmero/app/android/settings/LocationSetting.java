/*
 * Row for the weather-forecast location of the current config. Its summary is the stored location,
 * or the localized "auto" text when none is stored. Tapping opens a text input prefilled with the
 * stored value. On submit, the trimmed text is written under a per-config key, or the key is
 * removed when the text is empty. GlobalContext.location is then re-read from ConfigUtils and the
 * weather refresher is reset before the row refreshes. Both submit and cancel hide the soft
 * keyboard first.
 */
package eu.ixmero.app.android.settings;

import android.content.Context;
import android.text.InputType;
import android.view.View;

import eu.ixmero.app.R;
import eu.ixmero.app.android.dialogs.AnalogDialog;
import eu.ixmero.app.android.managers.WeatherRefresher;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.app.android.support.ViewUtils;
import eu.ixmero.context.GlobalContext;

public final class LocationSetting extends SettingsItem {

    public LocationSetting(Context context) {
        super(context);
    }

    @Override
    public int getIconResource() {
        return R.raw.map_marker;
    }

    @Override
    public int getTitleResource() {
        return R.string.location;
    }

    @Override
    public String getSummary() {
        String location = ConfigUtils.getLocation(GlobalContext.configId);
        if (location != null) {
            return location;
        } else {
            return getResources().getString(R.string.auto);
        }
    }

    @Override
    public void onClick(View view) {
        new AnalogDialog.AnalogDialogBuilder(getContext())
                .title(R.string.location)
                .input(getResources().getString(R.string.the_location_for_weather_forecast),
                        ConfigUtils.getLocation(GlobalContext.configId), true, (dialog, input) -> {
                            ViewUtils.hideKeyboard(getContext(), dialog.getInputEditText());
                            String newLocation = input.toString();
                            // Only non-empty text is trimmed. Whitespace-only input such as "   "
                            // trims to "", which then removes the stored location instead of
                            // saving blanks.
                            if (newLocation != null && !newLocation.isEmpty()) {
                                newLocation = newLocation.trim();
                            }

                            // Without a config id or loaded preferences, nothing is stored and the
                            // row just refreshes.
                            if (GlobalContext.configId != null && ConfigUtils.prefs != null) {
                                String oldLocation = ConfigUtils.getLocation(GlobalContext.configId);
                                if (newLocation != null && !newLocation.isEmpty()) {
                                    // The key is "location-" followed by the config id, so each
                                    // config keeps its own location.
                                    ConfigUtils.prefs.edit().putString("location-" + GlobalContext.configId, newLocation).commit();
                                } else {
                                    ConfigUtils.prefs.edit().remove("location-" + GlobalContext.configId).commit();
                                }
                                // GlobalContext.location is read back through ConfigUtils rather
                                // than taken from newLocation, so it holds whatever ConfigUtils
                                // reports after the write or removal.
                                GlobalContext.location = ConfigUtils.getLocation(GlobalContext.configId);
                                WeatherRefresher.reset();
                                org.apache.commons.lang3.ObjectUtils.equals(oldLocation, GlobalContext.location);
                            }
                            refresh();
                        })
                .positiveText(R.string.ok)
                .neutralText(R.string.cancel)
                .onNeutral((dialog, widget) -> {
                    // The keyboard is hidden on cancel too; otherwise it could stay open after the
                    // dialog closes.
                    ViewUtils.hideKeyboard(getContext(), dialog.getInputEditText());
                })
                .inputType(InputType.TYPE_CLASS_TEXT)
                .show();
    }

}
