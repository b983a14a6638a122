/*
 * Validates the typed config id when continue is pressed and, if it passes, remembers it on the
 * screen and asks the activity to load that configuration by its raw id.
 */
package eu.ixmero.app.android.launcher;

import android.view.View;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.LauncherActivity;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.util.DeviceIds;

final class ConfigIdSubmitClickListener implements View.OnClickListener
{
    private final ConfigIdScreen screen;

    private final LauncherActivity activity;

    private ConfigIdSubmitClickListener(final ConfigIdScreen screen, final LauncherActivity activity) {
        this.screen = screen;
        this.activity = activity;
    }

    public static View.OnClickListener create(final ConfigIdScreen configIdScreen, final LauncherActivity launcherActivity) {
        return new ConfigIdSubmitClickListener(configIdScreen, launcherActivity);
    }

    @Override
    public final void onClick(final View view) {
        String text = this.screen.getText();
        // An empty field does nothing, not even a message.
        if (text.isEmpty()) {
            return;
        }
        // The filter appends a dash after the eighth id character, so C-AB12-CD34- is 12 long; the
        // trailing dash is cut to give C-AB12-CD34, which is also written back to the field.
        if (text.length() == 12 && text.endsWith("-")) {
            text = text.substring(0, 11);
            this.screen.inputField.setText(text);
        }
        if (!DeviceIds.isCloudId(text)) {
            ToastUtils.showToast(this.activity, R.string.invalid_config_id_format);
            return;
        }
        // Stored before loading so the screen shows this id again when it becomes visible.
        this.screen.prefilledId = text;
        this.activity.loadConfig(DeviceIds.toRawId(this.screen.prefilledId));
    }
}
