package eu.ixmero.app.android.dialogs;

/**
 * This class has no members; the picker callback is TimePickedListener.
 */
public final class TimePickerHelper {
}
