package eu.ixmero.app.android.dialogs;

import eu.ixmero.app.android.topology.DateTimePickerDialog;
import eu.ixmero.devices.common.TimeValue;
import eu.ixmero.values.TimeConstants;

/**
 * Picker callback that stores the chosen time of day on a TimeValue.
 */
public final class TimePickerHelper$1 implements DateTimePickerDialog.PickerCallback {
    final TimeValue value;

    public TimePickerHelper$1(TimeValue val) {
        this.value = val;
    }

    @Override
    public void onValuesSelected(int hourOfDay, int minute){
        // Milliseconds since midnight, e.g. 14:30 gives (14*3600+30*60)*1000 = 52,200,000.
        int time = (hourOfDay*3600+minute*60)*1000;
        value.setTime(org.joda.time.m.aD(time));
    }

    @Override
    public void onClear() {
        // Clearing stores TimeConstants.ANY_TIME rather than null.
        value.setTime(TimeConstants.ANY_TIME);
    }
}
