package com.borax12.materialdaterangepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * Stand-in for the material date range picker (not served): a dialog with Android's own date
 * pickers, a start date and, unless it picks a single date, an end date, each under its title.
 * OK hands the picked dates (month zero-based, as Android gives it) to the listener; in
 * single-date mode the end equals the start.
 */
public class DatePickerDialog extends DialogFragment {
    private OnDateSetListener listener;
    private int year, month, day;
    private boolean singleDate;
    private String startTitle, endTitle;
    private boolean dark;
    private Integer accentColor, backgroundColor;
    private DialogInterface.OnDismissListener dismissListener;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth,
            boolean singleDate, String startTitle, String endTitle) {
        final DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = monthOfYear;
        dialog.day = dayOfMonth;
        dialog.singleDate = singleDate;
        dialog.startTitle = startTitle;
        dialog.endTitle = endTitle;
        return dialog;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    public void setThemeDark(boolean dark) {
        this.dark = dark;
    }

    /**
     * The accent color here tints only the titles above the pickers; the library applies it to its
     * own header and selected days.
     */
    public void setAccentColor(int color) {
        accentColor = color;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    /**
     * The saved state is not read and none is written, so a dialog the system recreates starts
     * with default fields (year 0, no listener, no titles); the library keeps its picked date
     * across recreation.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        final DatePicker start = addPicker(layout, startTitle);
        final DatePicker end = singleDate ? start : addPicker(layout, endTitle);
        final AlertDialog dialog = new AlertDialog.Builder(requireContext(),
                dark ? android.R.style.Theme_DeviceDefault_Dialog_Alert : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    if (listener != null) {
                        listener.onDateSet(this, start.getYear(), start.getMonth(), start.getDayOfMonth(),
                                end.getYear(), end.getMonth(), end.getDayOfMonth());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        if (backgroundColor != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));
        }
        return dialog;
    }

    private DatePicker addPicker(LinearLayout layout, String title) {
        final TextView label = new TextView(requireContext());
        label.setText(title);
        if (accentColor != null) {
            label.setTextColor(accentColor);
        }
        layout.addView(label);
        final DatePicker picker = new DatePicker(requireContext());
        picker.updateDate(year, month, day);
        layout.addView(picker);
        return picker;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd,
                int dayOfMonthEnd);
    }
}
