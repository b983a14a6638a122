/*
 * Declares an empty final class with no fields or methods.
 */
package eu.ixmero.app.android.dialogs;

public final class AnalogControls {
}
