/*
 * Holds one alarm record read from a controller: its controller, date pattern, time of day,
 * message, icon, alarm class and active flag, compared by value across all seven fields. Two
 * nested enums map numeric codes to an object kind (analog or enumerated) and to an event state,
 * each by a linear search that yields null when no constant matches.
 */
package eu.ixmero.alarm;

import eu.ixmero.schedule.event.DatePattern;
import eu.ixmero.ft12.Controller;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public final class AlarmEntry implements Serializable {

    /**
     * Built by the private constructor, so every reference field is null and active is false.
     */
    public static final AlarmEntry EMPTY = new AlarmEntry();


    public enum AlarmObjectType {
        ANALOG(8704, 8707, 8710, 8960, 8961, 8963, 8970, 8972),
        ENUM(8705, 8706, 8708, 8709, 8711, 8962, 8963, 8968, 8971, 8972);


        AlarmObjectType(int... codes) {
            this.codes = codes;
        }


        public static final AlarmObjectType[] VALUES = values();
        public static final List<AlarmObjectType> VALUE_LIST = Arrays.asList(VALUES);

        /**
         * Searched by fromCode; codes 8963 and 8972 appear in both constants, so fromCode resolves
         * them to ANALOG, the first constant in declaration order.
         */
        public int[] codes;

        /**
         * Returns null when no constant lists the code.
         */
        public static AlarmObjectType fromCode(int code) {
            return IterableUtils.find(VALUE_LIST, type -> {
                return ArrayUtils.contains(type.codes, code);
            });
        }

    }



    public enum AlarmEventState {
        FAULT(260),
        OFFNORMAL(323),
        HIGH_LIMIT(321),
        LOW_LIMIT(322),
        OVERRIDDEN(261),
        ;

        AlarmEventState(int code) {
            this.code = code;
        }



        public static final AlarmEventState[] VALUES = values();
        public static final List<AlarmEventState> VALUE_LIST = Arrays.asList(VALUES);

        public int code;

        /**
         * Linear scan comparing the single code of each constant; returns null for any code not
         * listed.
         */
        public static AlarmEventState fromCode(int code) {
            return IterableUtils.find(VALUE_LIST, state -> state.code == code);
        }

    }



    private Controller controller;
	private DatePattern schedule;
    public LocalTime time;
    public String message;
    public String icon;
	private Integer alarmClass;
    boolean active = false;

	private AlarmEntry() {
	}

	public AlarmEntry(Controller controller, DatePattern schedule, LocalTime time, String message, String icon, Integer alarmClass, boolean active) {
        this.active = active;
		this.controller = controller;
		this.schedule = schedule;
		this.time = time;
		this.message = message;
        this.icon = icon;
		this.alarmClass = alarmClass;
    }

	/**
	 * Date of the entry taken from its schedule pattern, or null when there is none;
	 * getAlarmsSorted in AlarmManagerDevice sorts such entries last.
	 */
	public final LocalDate getZone() {
		if (this.schedule != null) {
			return this.schedule.toDate();
		} else {
			return null;
		}
	}

	/**
	 * Compares the same seven fields that hashCode mixes, so equal entries hash alike;
	 * recollectAlarms relies on this when it checks whether an entry was already in the alarm set.
	 */
	@Override
	public final boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		AlarmEntry alarmEntry = (AlarmEntry) o;

		final EqualsBuilder b = new EqualsBuilder();
        b.append(active, alarmEntry.active);
		b.append(controller, alarmEntry.controller);
		b.append(schedule, alarmEntry.schedule);
		b.append(time, alarmEntry.time);
		b.append(message, alarmEntry.message);
		b.append(alarmClass, alarmEntry.alarmClass);
		b.append(icon, alarmEntry.icon);

		return b.isEquals();
	}

	@Override
	public final int hashCode() {
		final HashCodeBuilder c = new HashCodeBuilder();
        c.append(active);
		c.append(controller);
		c.append(schedule);
		c.append(time);
		c.append(message);
		c.append(alarmClass);
		c.append(icon);

		return c.toHashCode();
	}

	@Override
	public final String toString() {
	    // Leaves out controller and icon; an active class-2 entry prints as "Active - class:2 - "
	    // followed by schedule, time and message.
	    return (active ? "Active" : "Passive") + " - class:"
                + alarmClass + " - "
                + schedule + " - "
                + time + " - "
                + message;
    }



}
