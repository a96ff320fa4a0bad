package com.briravio.remindcall;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.briravio.remindcall.utils.Constants;
import com.briravio.remindcall.utils.CustomTypeface;

/**
 * Shows the note of a stored reminder while a call with its number is on, on the colour chosen in
 * the call note settings. CallTrackerService starts it with the extras "note" and "noteName" and
 * closes it with the local broadcast ACTION_CLOSE when the call ends.
 */
public class CallNotePopup extends Activity {

    public static final String ACTION_CLOSE = "com.briravio.remindcall.action.close";

    private final BroadcastReceiver mCloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_note_popup);

        CustomSharedPreference objCustomSharedPreference = new CustomSharedPreference(this);
        String color = objCustomSharedPreference.getStringFromPreference(Constants.NOTES_BACKGROUND_COLOR,
                Constants.DEFAULT_BG_COLOR_NOTES);
        findViewById(R.id.noteLayout).setBackgroundColor(Color.parseColor(color));

        TextView tvNoteName = (TextView) findViewById(R.id.tvNoteName);
        TextView tvNote = (TextView) findViewById(R.id.tvNote);
        CustomTypeface objCustomTypeface = new CustomTypeface();
        tvNoteName.setTypeface(objCustomTypeface.getRegularTypeface(this));
        tvNote.setTypeface(objCustomTypeface.getRegularTypeface(this));
        tvNoteName.setText(getIntent().getStringExtra("noteName"));
        tvNote.setText(getIntent().getStringExtra("note"));

        LocalBroadcastManager.getInstance(this).registerReceiver(mCloseReceiver, new IntentFilter(ACTION_CLOSE));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCloseReceiver);
        super.onDestroy();
    }
}
