package eu.ixmero.value;

import org.joda.time.DateTime;

/**
 * Holds a DateTime value; serialVersionUID fixes its serialized form.
 */
public final class DateTimeValue extends StatusValue<DateTime> {

    private static final long serialVersionUID = 3360143799129422514L;

}
