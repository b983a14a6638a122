/*
 * Holds a DatePattern with a status. It is known whenever the status is KNOWN, and a value equal
 * to a default DatePattern prints as ANY.
 */
package eu.ixmero.value;

import org.apache.commons.lang3.ObjectUtils;

import eu.ixmero.schedule.event.DatePattern;

public final class DateValue extends StatusValue<DatePattern> {

    private static final long serialVersionUID = 3360143799129422514L;

    /**
     * Compared by equals in toString, so any pattern equal to a default one prints as ANY.
     */
    private static final DatePattern ANY_DATE = new DatePattern();

    @Override
    public final boolean isKnown() {
        return status == ValueStatus.KNOWN;
    }

    @Override
    public final String toString() {
        if (ObjectUtils.equals(value, ANY_DATE)) {
            return "ANY (" + status + ")";
        } else {
            return super.toString();
        }
    }

}
