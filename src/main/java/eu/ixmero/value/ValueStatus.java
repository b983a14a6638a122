/*
 * The states a StatusValue can carry; NONE is the default for new empty values.
 */
package eu.ixmero.value;

public enum ValueStatus {
    NONE,
    KNOWN,
    UNKNOWN,
    NO_CONNECTION,
    NOT_EXISTS,
    UNAUTHORIZED,
}
