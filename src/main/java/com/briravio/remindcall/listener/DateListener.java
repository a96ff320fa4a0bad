package com.briravio.remindcall.listener;

/**
 * Told by DateFragment of the picked date; month is zero-based, as DatePicker gives it.
 */
public interface DateListener {
    void onDateSelected(int year, int month, int day);
}
