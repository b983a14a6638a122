/*
 * Connection choices that can be selected; parse maps an exact constant name to its value and
 * anything else, including null, to null.
 */
package eu.ixmero.info.controllerinfo;

public enum ConnectionSelection {
    DIRECT,
    CLOUD,
    BOTH,
    SERIAL
    ;

    public static ConnectionSelection parse(String str) {
        try {
            return valueOf(str);
        } catch (Exception e) {
            return null;
        }
    }
}
