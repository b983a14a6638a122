/*
 * Pairs a value with a ValueStatus. Its setters report whether the status or value actually
 * changed. equals and hashCode both use status and value, and equals also requires the exact same
 * class. Subclasses fix the value type, and some make isKnown depend on the status alone.
 */
package eu.ixmero.value;

import java.io.Serializable;

import org.apache.log4j.Level;

import eu.ixmero.util.AppLog;
import eu.ixmero.util.CustomerConfig;

public abstract class StatusValue<T> implements Serializable, Cloneable {

    private static final long serialVersionUID = -47716074001330615L;

    public static final String NA;

    static {
        // One customer setting gives an empty NA string and every other customer gets "N/A"; the
        // choice is fixed once, when the class loads.
        String na;
        switch (CustomerConfig.getCurrentCustomer()) {
            case OCHSNER:
                na = "";
                break;
            default:
                na = "N/A";
                break;

        }
        NA = na;
    }

    protected T value;

    protected ValueStatus status;

    @Override
    public Object clone() {
        return copy();
    }

    public StatusValue() {
        // A new empty value starts with status NONE and a null value.
        this.status = ValueStatus.NONE;
    }

    public StatusValue(T value) {
        this.value = value;
        // KNOWN is set even when the value is null.
        this.status = ValueStatus.KNOWN;
    }

    /**
     * This is a shallow Object.clone, so the copy shares the same value object. Because the class
     * implements Cloneable, the catch branch should not run.
     */
    public final StatusValue<T> copy() {
        try {
            //noinspection unchecked
            return (StatusValue<T>) super.clone();
        } catch (CloneNotSupportedException e) {
            AppLog.log(Level.ERROR, e);
            return null;
        }
    }

    @Override
    public boolean equals(Object another) {

        if (!(another instanceof StatusValue<?>)) {
            return false;
        }

        StatusValue<?> anotherStatusValue = (StatusValue<?>) another;

        // Requires the exact same class. Two StringValue("a") are equal, but they are no longer
        // equal once one of them has status NONE.
        if (anotherStatusValue != null //
                && getClass() == anotherStatusValue.getClass() //
                && anotherStatusValue.status == status) {

            if (anotherStatusValue.value == null && value == null) {
                return true;
            }

            if (anotherStatusValue.value == null && value != null) {
                return false;
            }

            if (anotherStatusValue.value != null && value == null) {
                return false;
            }

            return value.equals(anotherStatusValue.value);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects get equal hashes.
        int result = status == null ? 0 : status.hashCode();
        result = 31 * result + (value == null ? 0 : value.hashCode());
        return result;
    }

    public final boolean valueEquals(T other) {

        if (other == null && value == null) {
            return true;
        }

        if (other == null && value != null) {
            return false;
        }

        if (other != null && value == null) {
            return false;
        }

        return value.equals(other);
    }


    /**
     * @param another assigning value
     * @return 'true' when this value or its status was changed
     */
    public final boolean assignFrom(StatusValue<T> another) {

        if (another == null) {
            return false;
        }

        // Different classes are rejected, except that LongValue and DecimalValue may be assigned
        // to each other; the value object is stored as is, not converted.
        if (another.getClass() != this.getClass() //
                && (!(another instanceof DecimalValue) //
                || !(this instanceof LongValue))
                && (!(another instanceof LongValue) //
                || !(this instanceof DecimalValue))) {
            return false;
        }

        // The change flags are computed before the fields are overwritten; for example, the same
        // value with status going from NONE to KNOWN returns true.
        final boolean statusNotEqual = status != another.status;
        final boolean valuesNotEqual = !valueEquals(another.value);

        this.status = another.status;
        this.value = another.value;

        return statusNotEqual || valuesNotEqual;
    }

    public final boolean setKnownValue(T newValue) {

        // Returns true if the status was not KNOWN or the value differs, so setting the same value
        // twice returns false the second time.
        final boolean statusNotEqual = !ValueStatus.KNOWN.equals(status);
        final boolean valuesNotEqual = !valueEquals(newValue);

        this.status = ValueStatus.KNOWN;
        this.value = newValue;

        return statusNotEqual || valuesNotEqual;
    }

    @Override
    public String toString() {
        // Gives, for example, "5 (KNOWN)" or "null (NONE)".
        return String.valueOf(value) + " (" + status + ")";
    }


    public final T getValue() {
        return value;
    }

    public ValueStatus getStatus() {
        return status;
    }

    public final boolean setStatus(ValueStatus status) {

        // Only the status changes; the old value is kept.
        final boolean statusNotEqual = !this.status.equals(status);

        this.status = status;

        return statusNotEqual;
    }

    public boolean isKnown() {
        // The base rule needs a non-null value and KNOWN; several subclasses drop the value check.
        return value != null && status == ValueStatus.KNOWN;
    }
}
