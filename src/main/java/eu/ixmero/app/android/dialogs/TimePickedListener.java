/*
 * Writes the time picked in a DateTimePickerDialog to a time value.
 */
package eu.ixmero.app.android.dialogs;

import eu.ixmero.app.android.topology.DateTimePickerDialog;
import eu.ixmero.device2.TimeValue;

import org.joda.time.LocalTime;

public final class TimePickedListener implements DateTimePickerDialog.PickerCallback {
    final TimeValue value;

    public TimePickedListener(TimeValue val) {
        this.value = val;
    }

    @Override
    public void onValuesSelected(int hourOfDay, int minute){
        // Milliseconds since midnight with zero seconds, e.g. 7:30 gives (25200 + 1800) * 1000 =
        // 27,000,000.
        int time = (hourOfDay*3600+minute*60)*1000;
        value.setValue(LocalTime.fromMillisOfDay(time));
    }

    @Override
    public void onClear() {
        // Clearing stores the any-time value rather than null.
        value.setValue(eu.ixmero.value.TimeValue.ANY_TIME);
    }
}
