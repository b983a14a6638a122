/*
 * Holds a RecurrencePattern with a status, with base class behavior unchanged.
 */
package eu.ixmero.value;

import eu.ixmero.schedule.event.RecurrencePattern;

public final class ModelValue extends StatusValue<RecurrencePattern> {

    private static final long serialVersionUID = 3360143799129422514L;

}
