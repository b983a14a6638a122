/*
 * Row for the screen dimming timeout. Its summary is the formatted duration, or "never" when the
 * stored timeout is not positive. Tapping lists every entry of timeoutValues as a label and
 * preselects the entry equal to the stored timeout. Picking an entry writes it to the
 * "displayTimeout" preference, copies the value read back into DisplayUtils.dimTimeoutMillis, and
 * refreshes the row.
 */
package eu.ixmero.app.android.settings;

import android.content.Context;
import android.view.View;

import eu.ixmero.app.R;
import eu.ixmero.app.android.dialogs.AnalogDialog;
import eu.ixmero.app.android.managers.LanguageManager;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.app.android.support.DisplayUtils;
import eu.ixmero.translation.TranslationManager;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

public final class ScreenTimeoutSetting extends SettingsItem {

    public ScreenTimeoutSetting(Context context) {
        super(context);
    }

    @Override
    public int getIconResource() {
        return R.raw.display_timeout;
    }

    @Override
    public int getTitleResource() {
        return R.string.screen_timeout;
    }

    @Override
    public String getSummary() {
        long timeout = ConfigUtils.getDisplayTimeout();
        // A stored 0, the first choice in the list, takes this branch and reads "never".
        if (timeout > 0) {
            return TranslationManager.format(getContext().getString(R.string.screen_timeout_summary), LanguageManager.formatDuration(timeout));
        } else {
            return getContext().getString(R.string.never);
        }
    }

    /**
     * Durations in milliseconds, where 0 is never. For example, 30000 is 30 s and 3600000 is 1 h.
     * Labels are built in the same order, so the dialog's index maps straight back into this
     * array.
     */
    static final long[] timeoutValues = new long[]{0L, 30000L, 60000L, 120000L, 300000L, 600000L, 1800000L, 3600000L};

    @Override
    public void onClick(View view) {
        List<String> timeoutStrings = new ArrayList<>();
        for (long value : timeoutValues) {
            if (value == 0) {
                timeoutStrings.add(getContext().getString(R.string.never));
            } else {
                timeoutStrings.add(LanguageManager.formatDuration(value));
            }
        }

        new AnalogDialog.AnalogDialogBuilder(getContext())
                .title(R.string.screen_timeout)
                .items(timeoutStrings)
                .neutralText(R.string.cancel)
                .positiveText(R.string.ok)
                .itemsCallbackSingleChoice(ArrayUtils.indexOf(timeoutValues, ConfigUtils.getDisplayTimeout()), (dialog, columnView, which, name) -> {
                    Long timeout = timeoutValues[which];
                    // Without loaded preferences nothing is written and dimTimeoutMillis keeps its
                    // value; only the row refreshes.
                    if (ConfigUtils.prefs != null) {
                        if (timeout == null) {
                            ConfigUtils.prefs.edit().remove("displayTimeout").commit();
                        } else {
                            ConfigUtils.prefs.edit().putLong("displayTimeout", timeout).commit();
                        }
                        // The value is taken back through ConfigUtils rather than from the pick,
                        // so DisplayUtils uses exactly what ConfigUtils reports after the write.
                        DisplayUtils.dimTimeoutMillis = ConfigUtils.getDisplayTimeout();
                    }
                    refresh();
                    return true;
                }).show();
    }
}
