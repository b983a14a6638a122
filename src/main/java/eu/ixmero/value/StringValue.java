/*
 * Holds a String; new StringValue(text) is KNOWN even when text is null.
 */
package eu.ixmero.value;

public final class StringValue extends StatusValue<String> {

    private static final long serialVersionUID = -1753630682938764160L;

    public StringValue() {
    }

    public StringValue(String text) {
        super(text);
    }
}
