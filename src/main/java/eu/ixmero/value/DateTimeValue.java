package eu.ixmero.value;

import org.joda.time.b_2;

/**
 * Holds a b_2 value; serialVersionUID fixes its serialized form.
 */
public final class DateTimeValue extends StatusValue<b_2> {

    private static final long serialVersionUID = 3360143799129422514L;

}
