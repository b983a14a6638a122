/*
 * Holds a LocalTime with a status. One marker time, ANY_TIME, is checked with a null-safe
 * comparison and prints as ANY. Like DateValue, this class counts as known whenever its status is
 * KNOWN, even when the value is null.
 */
package eu.ixmero.value;

import org.apache.commons.lang3.ObjectUtils;
import org.joda.time.LocalTime;

import eu.ixmero.util.ValueConverter;

public final class TimeValue extends StatusValue<LocalTime> {

    private static final long serialVersionUID = 3360143799129422514L;

    public static final LocalTime ANY_TIME = ValueConverter.toMemberTime(0xffffffffL);

    public final boolean isAnyTime() {
        return ObjectUtils.equals(value, ANY_TIME);
    }

    @Override
    public final boolean isKnown() {
        return status == ValueStatus.KNOWN;
    }

    @Override
    public final String toString() {
        if (isAnyTime()) {
            return "ANY (" + status + ")";
        } else {
            return super.toString();
        }
    }

}
