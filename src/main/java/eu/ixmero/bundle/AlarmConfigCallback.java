/*
 * Adapter that AlarmConfig.initialize uses as each child's listener: it ignores the value it
 * receives and fires the config's listeners.
 */
package eu.ixmero.bundle;

import eu.ixmero.functional.Consumer;
import eu.ixmero.generic.ObservableUtils;

final class AlarmConfigCallback implements Consumer {

    private final AlarmConfig alarmConfig;

    AlarmConfigCallback(AlarmConfig alarmConfig) {
        this.alarmConfig = alarmConfig;
    }

    @Override
    public final void accept(Object o) {
        ObservableUtils.fireListeners(alarmConfig);
    }
}
