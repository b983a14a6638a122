/*
 * Parses and rebuilds the fixed-width day and lock strings, and checks that a field out of range
 * or of the wrong width gives null.
 */
package eu.ixmero.scheduler.week;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The day and lock strings the JSON master/slave scheduler exchanges with the controller. */
public class ScheduleStringsTest {

    @Test
    public void dayStringHoldsScheduleNumberAndSixModeHourMinuteEvents() {
        // After the schedule number and dash come six events of two digits each for mode, hour and
        // minute: "010630" is mode 1 at 06:30, and "000000" fills an empty slot.
        ScheduleString day = ScheduleString.parse("3-010630020800011730032400000000000000");
        assertEquals(3, day.index);
        assertEquals(6, day.events.size());
        assertEquals(2, day.events.get(1).mode);
        assertEquals(8, day.events.get(1).hour);
        assertEquals(24, day.events.get(3).hour);   // 24:00 marks an unused slot
        // Serializing pads the schedule number to two digits.
        assertEquals("03-010630020800011730032400000000000000", day.serialize());

        day.events.get(0).minute = 61;
        assertNull(day.serialize());
        assertNull(ScheduleString.parse("3-0106300208"));
        // A three-digit schedule number is rejected.
        assertNull(ScheduleString.parse("123-010630020800011730032400000000000000"));
    }

    @Test
    public void lockStringRoundTripsAndRejectsWrongWidths() {
        // After the first character, the version takes two digits, then come a ten-character uid,
        // a two-digit scheduler number, a three-digit timeout and a one-character state, 19
        // characters in all.
        MasterScheduler.SyncString lock = MasterScheduler.SyncString.parse("105abcdefghij07120w");
        assertTrue(lock.valid);
        assertEquals(5, lock.version);
        assertEquals("abcdefghij", lock.uid);
        assertEquals(7, lock.schedulerNumber);
        assertEquals(120, lock.timeoutSeconds);
        assertEquals('w', lock.state);
        lock.state = 'W';
        assertEquals("105abcdefghij07120W", lock.build());

        // 1000 needs four digits, more than the timeout field holds.
        lock.timeoutSeconds = 1000;
        assertNull(lock.build());
        // One timeout digit short.
        assertNull(MasterScheduler.SyncString.parse("105abcdefghij0712w"));
        assertNull(MasterScheduler.SyncString.parse("1x5abcdefghij07120w"));
    }
}
