/*
 * Holds a Long; the value constructor marks it KNOWN, the empty one NONE.
 */
package eu.ixmero.value;

public final class LongValue extends StatusValue<Long> {

    private static final long serialVersionUID = -2136841426385857259L;

    public LongValue(Long value) {
        super(value);
    }

    public LongValue() {
    }
}
