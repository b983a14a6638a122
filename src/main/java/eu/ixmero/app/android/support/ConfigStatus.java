/*
 * Lists OK plus five failure outcomes for a configuration status.
 */
package eu.ixmero.app.android.support;

public enum ConfigStatus {
    OK, CONFIG_BROKEN, WRONG_MAPPING, UNREACHABLE, UNAUTHORIZED, UNKNOWN_ERROR
}
