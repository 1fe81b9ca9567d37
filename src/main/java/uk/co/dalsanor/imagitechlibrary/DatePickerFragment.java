/*
 * Shows a date picker dialog seeded from the stored day, month and year, or from today when all
 * three are zero. When the user picks a date, onDateSet stores the chosen values back in the
 * fields and sets the dialog title to that date formatted by getFormattedDate. getFormattedDate
 * returns the caller's default text instead when the date is all zeros.
 */
package uk.co.dalsanor.imagitechlibrary;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * A zero in all three fields means no date is chosen. Month is zero-based as in Calendar, so
     * month 0 with a non-zero year is January.
     */
    public int day = 0;
    public int month = 0;
    public int year = 0;
    public DatePickerDialog datePickerDialog;
    public String defaultText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int usedDay = day;
        int usedMonth = month;
        int usedYear = year;

        // Use the current date as the default date in the picker
        if (day == 0 && month == 0 && year == 0) {
            final Calendar c = Calendar.getInstance();
            usedYear = c.get(Calendar.YEAR);
            usedMonth = c.get(Calendar.MONTH);
            usedDay = c.get(Calendar.DAY_OF_MONTH);
        }

        // Create a new instance of DatePickerDialog and return it
        datePickerDialog = new DatePickerDialog(getActivity(), this, usedYear, usedMonth, usedDay);
        // Kept in a field because onDateSet retitles this same dialog.
        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Formatted from the picker's arguments before the fields change, so it shows the newly
        // chosen date.
        String defaultDate = getFormattedDate(year, month, day, getDefaultText());
        this.year = year;
        this.month = month;
        this.day = day;
        datePickerDialog.setTitle(defaultDate);
    }

    public static String getFormattedDate(int year, int month, int day, String defaultValue) {
        if (year == 0 && month == 0 && day == 0) {
            return defaultValue;
        }
        Calendar cal = Calendar.getInstance();
        // Only the date fields are set; the time of day stays at the current time, which the
        // pattern below does not print.
        cal.set(year, month, day);
        // Locale.US gives English day and month names: abbreviated weekday, day with no leading
        // zero, abbreviated month and a four-digit year.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy", Locale.US);
        return dateFormat.format(cal.getTime());
    }

    public String getDefaultText() {
        return defaultText;
    }

    public void setDefaultText(String text) {
        defaultText = text;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

}
