/*
 * A status-only value with no payload. It is known when the status is KNOWN, and it prints just
 * the status, for example "(NONE)".
 */
package eu.ixmero.value;

public class EmptyValue extends StatusValue<Void> {

    private static final long serialVersionUID = 34853495720387L;

    @Override
    public boolean isKnown() {
        return status == ValueStatus.KNOWN;
    }

    @Override
    public String toString() {
        return "(" + status + ")";
    }

}
