/*
 * Lays out, on each initializePickerData call, a header, one Android date or time picker chosen by
 * the options, and clear, cancel and OK buttons that report to the listener. Unlike the real
 * SublimePicker, it offers no recurrence picker and no switch between date and time, and OK
 * reports only the date, hour and minute.
 */
package com.appeaser.sublimepickerlibrary;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeListenerAdapter;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.utilities.SUtils;

import java.util.Calendar;

/**
 * Stand-in for the sublime date and time picker (the library is not served), built from
 * Android's own pickers: a header with the picked date or time (formatted by the listener), the
 * date or time picker the options ask for, and clear, cancel and OK buttons that report to the
 * listener.
 */
public class SublimePicker extends LinearLayout {
    public SublimePicker(Context context) {
        this(context, null);
    }

    public SublimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void initializePickerData(SublimeOptions options, SublimeListenerAdapter listener) {
        removeAllViews();
        final SublimeOptions opts = options != null ? options : new SublimeOptions();
        final Calendar picked = Calendar.getInstance();
        picked.set(Calendar.HOUR_OF_DAY, opts.getHour());
        picked.set(Calendar.MINUTE, opts.getMinute());
        final TextView header = new TextView(getContext());
        header.setBackgroundColor(SUtils.colorHeaderBackground);
        header.setTextColor(SUtils.colorHeaderText);
        header.setTextSize(24);
        header.setPadding(24, 24, 24, 24);
        addView(header);
        final boolean time = opts.getPickerToShow() == SublimeOptions.Picker.TIME_PICKER;
        final Runnable showPicked = () -> header.setText(listener == null ? ""
                : time ? listener.formatTime(picked.getTime()) : listener.formatDate(new SelectedDate(picked)));
        if (time) {
            final TimePicker picker = new TimePicker(getContext());
            picker.setIs24HourView(opts.is24HourView());
            picker.setHour(opts.getHour());
            picker.setMinute(opts.getMinute());
            picker.setOnTimeChangedListener((view, hour, minute) -> {
                picked.set(Calendar.HOUR_OF_DAY, hour);
                picked.set(Calendar.MINUTE, minute);
                showPicked.run();
            });
            addView(picker);
        } else {
            final DatePicker picker = new DatePicker(getContext());
            picker.init(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH),
                    (view, year, month, day) -> {
                        picked.set(year, month, day);
                        showPicked.run();
                    });
            addView(picker);
        }
        showPicked.run();
        final LinearLayout buttons = new LinearLayout(getContext());
        buttons.addView(button("\u2715", v -> {
            if (listener != null) listener.onClear();
        }));
        buttons.addView(button(getContext().getString(SUtils.cancelLabel), v -> {
            if (listener != null) listener.onCancelled();
        }));
        buttons.addView(button(getContext().getString(SUtils.okLabel), v -> {
            if (listener != null) listener.onDateTimeRecurrenceSet(new SelectedDate(picked),
                    picked.get(Calendar.HOUR_OF_DAY), picked.get(Calendar.MINUTE));
        }));
        addView(buttons);
    }

    private Button button(CharSequence text, OnClickListener onClick) {
        final Button button = new Button(getContext());
        button.setText(text);
        button.setTextColor(SUtils.colorButtonText != 0 ? SUtils.colorButtonText : Color.BLACK);
        button.setOnClickListener(onClick);
        return button;
    }
}
