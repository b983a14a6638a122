package eu.ixmero.app.android.dialogs;

/**
 * This class has no members; the picker callback is TimePickerHelper$1.
 */
public final class TimePickerHelper {
}
