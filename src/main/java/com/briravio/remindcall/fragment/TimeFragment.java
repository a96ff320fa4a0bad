/*
 * Builds a TimePickerDialog preset to the current hour and minute, and forwards the chosen time to
 * the listener passed in through sendListenerObject. The listener is only a field, so a recreated
 * fragment drops the pick.
 */
package com.briravio.remindcall.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.briravio.remindcall.listener.TimeListener;

import java.util.Calendar;

/**
 * A time picker that opens on the current time and reports the picked time to its TimeListener.
 */
public class TimeFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private TimeListener mListener;

    public void sendListenerObject(TimeListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        // The dialog shows a 12- or 24-hour clock to match the device setting, but onTimeSet
        // receives hourOfDay from 0 to 23 either way.
        return new TimePickerDialog(getActivity(), this, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (mListener != null) {
            mListener.onTimeSelected(hourOfDay, minute);
        }
    }
}
