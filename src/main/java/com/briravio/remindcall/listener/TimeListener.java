package com.briravio.remindcall.listener;

/**
 * Told by TimeFragment of the picked time, hours on the 24-hour clock.
 */
public interface TimeListener {
    void onTimeSelected(int hours, int minute);
}
