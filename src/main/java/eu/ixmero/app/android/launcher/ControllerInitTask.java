/*
 * Runnable that binds a Modbus client, the launcher activity and the result callback so that
 * CloudModbusSettingScreen.pair can be run later, or on another thread, with them.
 */
package eu.ixmero.app.android.launcher;

import eu.ixmero.app.android.activities.LauncherActivity;
import eu.ixmero.app.android.support.ConfigStatus;
import eu.ixmero.data.climatix.ClimatixModbusClient;
import eu.ixmero.generic.Mapper;

final class ControllerInitTask implements Runnable
{
    private final ClimatixModbusClient client;

    private final LauncherActivity activity;

    /**
     * Receives the ConfigStatus outcome; it is passed to pair unchanged.
     */
    private final Mapper<Void, ConfigStatus> callback;

    private ControllerInitTask(final ClimatixModbusClient client, final LauncherActivity activity, final Mapper<Void, ConfigStatus> callback) {
        this.client = client;
        this.activity = activity;
        this.callback = callback;
    }

    public static Runnable create(final ClimatixModbusClient climatixModbusClient, final LauncherActivity launcherActivity, final Mapper<Void, ConfigStatus> mapper) {
        return new ControllerInitTask(climatixModbusClient, launcherActivity, mapper);
    }

    @Override
    public final void run() {
        // Only forwards the three stored values; any threading is up to whoever runs this task.
        CloudModbusSettingScreen.pair(this.client, this.activity, this.callback);
    }
}
