/*
 * Builds a DatePickerDialog preset to today's year, month and day, and forwards the chosen date to
 * the listener passed in through sendListenerObject. The listener is only a field, so a fragment
 * instance recreated by the system has none, and its pick is dropped.
 */
package com.briravio.remindcall.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import com.briravio.remindcall.listener.DateListener;

import java.util.Calendar;

/**
 * A date picker that opens on today and reports the picked date to its DateListener.
 */
public class DateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private DateListener mListener;

    public void sendListenerObject(DateListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if (mListener != null) {
            // The month is passed on unchanged, with January as 0.
            mListener.onDateSelected(year, month, day);
        }
    }
}
