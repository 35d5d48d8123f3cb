/*
 * Wraps a DatePickerDialog in a DialogFragment whose initial, minimum and maximum dates travel in
 * the arguments as epoch milliseconds, while the date-set listener is held only in a field.
 * onCreateDialog builds the dialog from those arguments, and setMaxDate2 changes the upper bound
 * both in the arguments and on a picker already showing.
 */
package com.gallador.caresnet.quote;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment {

    private DatePickerDialog.OnDateSetListener listener;

    public static DatePickerFragment newInstance(Date initialDate, DatePickerDialog.OnDateSetListener listener) {
        return newInstanceWithRange(null, null, initialDate, listener);
    }

    /**
     * A null min or max date leaves that bound unset; initialDate must be non-null because its
     * time is read unconditionally.
     */
    public static DatePickerFragment newInstanceWithRange(Date minDate, Date maxDate, Date initialDate, DatePickerDialog.OnDateSetListener listener) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();
        if (minDate != null) {
            args.putLong("min-date", minDate.getTime());
        }
        if (maxDate != null) {
            args.putLong("max-date", maxDate.getTime());
        }
        args.putLong("initial-date", initialDate.getTime());
        fragment.setArguments(args);
        fragment.setListener(listener);
        return fragment;
    }

    private void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    public DatePicker getDatePicker2() {
        return ((DatePickerDialog) getDialog()).getDatePicker();
    }

    public void setMaxDate2(Date maxDate) {
        getArguments().putSerializable("max-date", maxDate.getTime());
        // Updating the arguments alone would only affect a dialog built later, so the live picker
        // is also updated when a dialog exists.
        if (getDialog() != null && getDatePicker2() != null) {
            getDatePicker2().setMaxDate(maxDate.getTime());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(getArguments().getLong("initial-date")));

        int y = cal.get(Calendar.YEAR);
        // Calendar months are zero-based, which is the form DatePickerDialog expects.
        int m = cal.get(Calendar.MONTH);
        int d = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(getContext(), listener, y, m, d);
        if (getArguments().containsKey("min-date")) {
            dialog.getDatePicker().setMinDate(getArguments().getLong("min-date"));
        }
        if (getArguments().containsKey("max-date")) {
            dialog.getDatePicker().setMaxDate(getArguments().getLong("max-date"));
        }
        return dialog;
    }
}
