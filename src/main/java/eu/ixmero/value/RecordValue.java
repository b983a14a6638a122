/*
 * Holds an AlarmEntry with a status, with base class behavior unchanged.
 */
package eu.ixmero.value;

import eu.ixmero.alarm.AlarmEntry;

public final class RecordValue extends StatusValue<AlarmEntry> {

    private static final long serialVersionUID = 8993977874989153454L;

}
