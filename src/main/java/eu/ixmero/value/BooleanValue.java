/*
 * Holds a Boolean with a status; isTrue treats a null value as false.
 */
package eu.ixmero.value;

public final class BooleanValue extends StatusValue<Boolean> {

    private static final long serialVersionUID = -182165411956675074L;

    public final boolean isTrue() {
        return value != null && value;
    }

}
