/*
 * Dialog that wraps a SublimePicker. The options and callback given to the constructor set up the
 * picker when its view is created. The picker's listener passes a chosen hour and minute, or a
 * clear, to the callback and then closes the dialog, while a cancel closes it without a callback.
 * Date and time labels are formatted through DateTimeUtils.
 */
package eu.ixmero.app.android.topology;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.appeaser.sublimepickerlibrary.SublimePicker;
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.helpers.SublimeListenerAdapter;

import eu.ixmero.app.R;
import eu.ixmero.app.android.support.DateTimeUtils;

import java.util.Date;

public class DateTimePickerDialog extends FinishingDialogFragment
{
    SublimePicker picker;
    SublimeOptions options;

    PickerCallback callback;

    /**
     * This no-argument constructor leaves options and callback null; the listener methods skip a
     * null callback.
     */
    public DateTimePickerDialog()
    {
    }

    public DateTimePickerDialog(SublimeOptions options, PickerCallback callback)
    {
        this.options = options;
        this.callback = callback;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        picker = (SublimePicker) inflater.inflate(R.layout.sublime_picker, container);
        // The picker reports every choice through this listener, which is already built because
        // field initializers run at construction, before onCreateView.
        picker.initializePickerData(options, pickerListener);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return picker;
    }

    SublimeListenerAdapter pickerListener = new SublimeListenerAdapter()
    {
        @Override public void onCancelled()
        {
            dismiss();
        }

        // Only the hour and minute reach the callback; the selected date is not passed on.
        @Override public void onDateTimeRecurrenceSet(SelectedDate selectedDate,
                int hourOfDay, int minute)
        {
            if (callback != null)
                callback.onValuesSelected(hourOfDay, minute);
            dismiss();
        }

        @Override public void onClear()
        {
            if (callback != null)
                callback.onClear();
            dismiss();
        }

        @Override public CharSequence formatDate(SelectedDate selectedDate)
        {
            // Formats the start of the selection, so a date range is labelled by its first day.
            return DateTimeUtils.formatDate(getContext(), selectedDate.getStartDate().getTimeInMillis(), true, false);
        }
        @Override public CharSequence formatTime(Date timeString) {
            return DateTimeUtils.formatDate(getContext(), timeString.getTime(), true, false);
        }
    };

    public interface PickerCallback
    {
        void onClear();

        void onValuesSelected(int hour, int minute);
    }
}
