package com.briravio.remindcall.utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.briravio.remindcall.R;

/**
 * The app's own alerts.
 */
public class CustomAlertDialog {

    private final Context mContext;

    public CustomAlertDialog(Context context) {
        mContext = context;
    }

    /**
     * Tells the user that the call log and contacts permissions are needed for this step.
     */
    public void showPermissionRequestAlert() {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.permission_title)
                .setMessage(R.string.permission_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
