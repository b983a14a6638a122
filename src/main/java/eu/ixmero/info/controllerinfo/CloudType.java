/*
 * Names the two cloud backends; parse returns null for any unknown or null name.
 */
package eu.ixmero.info.controllerinfo;

public enum CloudType {
    IXMERO,
    SIEMENS
    ;

    public static CloudType parse(String str) {
        try {
            return valueOf(str);
        } catch (Exception e) {
            return null;
        }
    }
}
