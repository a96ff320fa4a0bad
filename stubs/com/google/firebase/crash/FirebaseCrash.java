/*
 * Stand-in for Firebase Crash Reporting (not served by the registries reached here). It sends
 * nothing anywhere: messages and reported errors go to logcat only.
 */
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {

    public static void logcat(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }

    public static void report(Throwable throwable) {
        Log.e("FirebaseCrash", "Reported", throwable);
    }
}
