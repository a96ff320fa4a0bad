/*
 * Stand-in for the RateThisApp library (not served by the registries reached here). It counts the
 * app's launches in shared preferences and, from the LAUNCHES_BEFORE_PROMPT-th launch on, shows a
 * dialog asking for a rating: yes opens the store page (the web page when no store app answers)
 * and asks no more, no asks no more, cancel starts the count again.
 */
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateThisApp {

    public static final int LAUNCHES_BEFORE_PROMPT = 5;
    private static final String PREFS = "RateThisApp";
    private static final String KEY_LAUNCHES = "launches";
    private static final String KEY_OPT_OUT = "optOut";

    private static Config sConfig = new Config();

    public static class Config {
        private int mTitle, mMessage, mYes, mNo, mCancel;

        public void setTitle(int title) {
            mTitle = title;
        }

        public void setMessage(int message) {
            mMessage = message;
        }

        public void setYesButtonText(int yes) {
            mYes = yes;
        }

        public void setNoButtonText(int no) {
            mNo = no;
        }

        public void setCancelButtonText(int cancel) {
            mCancel = cancel;
        }
    }

    public static void init(Config config) {
        sConfig = config;
    }

    /**
     * Counts one launch.
     */
    public static void onCreate(Context context) {
        SharedPreferences prefs = prefs(context);
        prefs.edit().putInt(KEY_LAUNCHES, prefs.getInt(KEY_LAUNCHES, 0) + 1).apply();
    }

    /**
     * Shows the dialog when enough launches were counted and the user has not answered yes or no.
     */
    public static boolean showRateDialogIfNeeded(final Context context) {
        final SharedPreferences prefs = prefs(context);
        if (prefs.getBoolean(KEY_OPT_OUT, false) || prefs.getInt(KEY_LAUNCHES, 0) < LAUNCHES_BEFORE_PROMPT) {
            return false;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (sConfig.mTitle != 0) builder.setTitle(sConfig.mTitle);
        if (sConfig.mMessage != 0) builder.setMessage(sConfig.mMessage);
        builder.setPositiveButton(text(context, sConfig.mYes, "Rate now"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String id = context.getPackageName();
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
                }
                prefs.edit().putBoolean(KEY_OPT_OUT, true).apply();
            }
        });
        builder.setNegativeButton(text(context, sConfig.mNo, "No, thanks"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                prefs.edit().putBoolean(KEY_OPT_OUT, true).apply();
            }
        });
        builder.setNeutralButton(text(context, sConfig.mCancel, "Later"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                prefs.edit().putInt(KEY_LAUNCHES, 0).apply();
            }
        });
        builder.show();
        return true;
    }

    private static CharSequence text(Context context, int resId, String fallback) {
        return resId != 0 ? context.getText(resId) : fallback;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
