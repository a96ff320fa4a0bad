/*
 * Screen that edits missed-call and reminder settings kept in CustomSharedPreference: a switch
 * guarded by the SEND_SMS permission with an editable message text, and an auto-reminder switch
 * with six duration views that store 5, 10, 15, 30, 60 or 120 minutes. onCreate inflates the
 * layout and calls the private findViewById(), which reads stored values into the views first and
 * only then attaches listeners, so the initial setChecked calls cause no preference writes.
 * Permission requests use code 2 and finish in onRequestPermissionsResult, which rechecks the
 * switch so that its listener stores the flag. Duration taps reach onClick, which leaves one view
 * highlighted.
 */
package com.briravio.remindcall.settings;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.briravio.remindcall.CustomSharedPreference;
import com.briravio.remindcall.R;

/**
 * The activity is the click listener for all six duration views, so onClick tells them apart by
 * view id.
 */
public class AutomaticSettingActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView m_tv5Min, m_tv10Min, m_tv15Min, m_tv30Min, m_tv1Hour, m_tv2Hours;
    /**
     * Highlight state of each duration view, written only through setCheckedValue when a view is
     * selected or unselected; all start false.
     */
    boolean b_tv5Min = false, b_tv10Min = false, b_tv15Min = false, b_tv30Min = false, b_tv1Hour = false, b_tv2Hour = false;
    private Switch swMissedCall;
    private LinearLayout layoutMissedMessageBuilder;
    private TextView tvMissedMessage, tvMissedMessageTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_automatic_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Calls the private no-argument overload below, not Activity.findViewById(int), and must
        // run after setContentView so the views exist.
        findViewById();
    }

    private void findViewById() {

        // One preference wrapper, captured by every listener created in this method.
        final CustomSharedPreference objCustomSharedPreference = new CustomSharedPreference(AutomaticSettingActivity.this);

        layoutMissedMessageBuilder = (LinearLayout) findViewById(R.id.LayoutMessageBuilderMiss);
        tvMissedMessage = (TextView) findViewById(R.id.tvMissedMessage);
        tvMissedMessageTitle = (TextView) findViewById(R.id.tvMissedMessageTitle);

        swMissedCall = (Switch) findViewById(R.id.swtEnableSendingSMSMiss);
        // An absent flag reads as false, which leaves the switch off.
        boolean isMessageEnableOnMissed = objCustomSharedPreference.getBooleanFromPreference("isMsgOnMissedCall", false);

        if (isMessageEnableOnMissed) {

            // A stored true is honoured only while SEND_SMS is still granted; if the permission
            // was revoked it is requested again, and the flag is reset to false until
            // onRequestPermissionsResult sees a grant.
            int permissionCheck = ContextCompat.checkSelfPermission(AutomaticSettingActivity.this, Manifest.permission.SEND_SMS);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                swMissedCall.setChecked(true);
                tvMissedMessage.setEnabled(true);
                tvMissedMessageTitle.setEnabled(true);
                layoutMissedMessageBuilder.setEnabled(true);
            } else {
                ActivityCompat.requestPermissions(AutomaticSettingActivity.this,
                        new String[]{Manifest.permission.SEND_SMS}, 2);
                swMissedCall.setChecked(false);
                tvMissedMessage.setEnabled(false);
                tvMissedMessageTitle.setEnabled(false);
                layoutMissedMessageBuilder.setEnabled(false);
                objCustomSharedPreference.storeBooleanPreference("isMsgOnMissedCall", false );

            }

        } else {
            swMissedCall.setChecked(false);
            tvMissedMessage.setEnabled(false);
            tvMissedMessageTitle.setEnabled(false);
            layoutMissedMessageBuilder.setEnabled(false);
        }

        // Attached after the initial state is set, so the setChecked calls above do not run it;
        // later setChecked calls from onRequestPermissionsResult do run it when the checked state
        // changes.
        swMissedCall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    int permissionCheck = ContextCompat.checkSelfPermission(AutomaticSettingActivity.this, Manifest.permission.SEND_SMS);
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        objCustomSharedPreference.storeBooleanPreference("isMsgOnMissedCall", true);
                        tvMissedMessage.setEnabled(true);
                        tvMissedMessageTitle.setEnabled(true);
                        layoutMissedMessageBuilder.setEnabled(true);
                    } else {
                        // Without permission the flag is not stored here; a grant in
                        // onRequestPermissionsResult stores true, a denial turns the switch off.
                        ActivityCompat.requestPermissions(AutomaticSettingActivity.this,
                                new String[]{Manifest.permission.SEND_SMS}, 2);
                    }

                } else {
                    // Turning the switch off stores false and greys out the message views without
                    // any permission check.
                    objCustomSharedPreference.storeBooleanPreference("isMsgOnMissedCall", false);
                    tvMissedMessage.setEnabled(false);
                    tvMissedMessageTitle.setEnabled(false);
                    layoutMissedMessageBuilder.setEnabled(false);
                }
            }
        });

        // Shows the stored message, or the built-in default text when none was ever saved.
        tvMissedMessage.setText(objCustomSharedPreference.getStringFromPreference("DefaultMessageOnMissedCall", "Busy, Will call you after some time"));


        // Opens the message editor; a disabled layout gets no clicks, so the editor opens only
        // after the switch has enabled the layout.
        layoutMissedMessageBuilder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alert = new AlertDialog.Builder(AutomaticSettingActivity.this);
                final EditText edtMessage = new EditText(AutomaticSettingActivity.this);

                edtMessage.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                alert.setView(edtMessage);

                alert.setMessage("Enter Message");
                alert.setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Whitespace-only input counts as empty: a toast is shown and the stored
                        // message stays as it was. Other input is saved untrimmed, so "  Call
                        // later " keeps its spaces.
                        if (edtMessage.getText().toString().trim().length() <= 0) {
                            Toast.makeText(AutomaticSettingActivity.this, "We'll use default Message", Toast.LENGTH_SHORT).show();
                        } else {
                            tvMissedMessage.setText(edtMessage.getText().toString());
                            objCustomSharedPreference.storeStringPreference("DefaultMessageOnMissedCall",edtMessage.getText().toString() );
                        }
                    }
                });

                // Cancel does nothing beyond the dialog closing itself.
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

                alert.create().show();

            }
        });

        Switch switchEnableAutoReminder = (Switch) findViewById(R.id.swtEnableAutoReminder);

        m_tv5Min = (TextView) findViewById(R.id.tv5Min);
        m_tv10Min = (TextView) findViewById(R.id.tv10Min);
        m_tv15Min = (TextView) findViewById(R.id.tv15Min);
        m_tv30Min = (TextView) findViewById(R.id.tv30Min);
        m_tv1Hour = (TextView) findViewById(R.id.tv1Hour);
        m_tv2Hours = (TextView) findViewById(R.id.tv2Hour);

        m_tv5Min.setOnClickListener(this);
        m_tv10Min.setOnClickListener(this);
        m_tv15Min.setOnClickListener(this);
        m_tv30Min.setOnClickListener(this);
        m_tv1Hour.setOnClickListener(this);
        m_tv2Hours.setOnClickListener(this);

        // Stored reminder delay in minutes, 5 when absent; the reminder flag defaults to off.
        int defaultReminderTime = objCustomSharedPreference.getIntFromPreference("DefaultReminderTime", 5);
        boolean isReminderEnable = objCustomSharedPreference.getBooleanFromPreference("isAutoRemindEnable", false);

        // Only the view whose minutes equal the stored value is highlighted, e.g. 60 selects the
        // one-hour view; any other number leaves all six unhighlighted. The enabled state of the
        // views is not changed here, so they keep their layout defaults.
        if (isReminderEnable) {

            if (defaultReminderTime == 5) {
                setSelectedTextView(m_tv5Min);
            } else if (defaultReminderTime == 10) {
                setSelectedTextView(m_tv10Min);
            } else if (defaultReminderTime == 15) {
                setSelectedTextView(m_tv15Min);
            } else if (defaultReminderTime == 30) {
                setSelectedTextView(m_tv30Min);
            } else if (defaultReminderTime == 60) {
                setSelectedTextView(m_tv1Hour);
            } else if (defaultReminderTime == 120) {
                setSelectedTextView(m_tv2Hours);
            }

            // Checked before its listener is attached, so the stored delay is not forced back to 5
            // as it would be on a user toggle.
            switchEnableAutoReminder.setChecked(true);
        } else {
            // With reminders off, the stored delay is reset to 5 and all six views are cleared and
            // disabled, so a later switch-on starts from a matching 5-minute state.
            objCustomSharedPreference.storeIntegerPreference("DefaultReminderTime", 5);
            setUnSelectedTextView(m_tv5Min);
            setUnSelectedTextView(m_tv10Min);
            setUnSelectedTextView(m_tv15Min);
            setUnSelectedTextView(m_tv30Min);
            setUnSelectedTextView(m_tv1Hour);
            setUnSelectedTextView(m_tv2Hours);

            disableTextView(m_tv5Min);
            disableTextView(m_tv10Min);
            disableTextView(m_tv15Min);
            disableTextView(m_tv30Min);
            disableTextView(m_tv1Hour);
            disableTextView(m_tv2Hours);
            switchEnableAutoReminder.setChecked(false);

        }

        // Toggling on stores the flag, re-enables all six views and forces the delay back to 5.
        // Toggling off clears and disables the views but leaves the stored delay at its last
        // value, which the next onCreate resets to 5.
        switchEnableAutoReminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    objCustomSharedPreference.storeBooleanPreference("isAutoRemindEnable", true);
                    m_tv5Min.setEnabled(true);
                    m_tv10Min.setEnabled(true);
                    m_tv15Min.setEnabled(true);
                    m_tv30Min.setEnabled(true);
                    m_tv1Hour.setEnabled(true);
                    m_tv2Hours.setEnabled(true);
                    enableTextView(m_tv5Min);
                    // Turning reminders on highlights the 5-minute view without unselecting
                    // others, since switching off had already cleared every highlight, and
                    // stores 5 to match it.
                    setSelectedTextView(m_tv5Min);
                    objCustomSharedPreference.storeIntegerPreference("DefaultReminderTime", 5);
                    enableTextView(m_tv10Min);
                    enableTextView(m_tv15Min);
                    enableTextView(m_tv30Min);
                    enableTextView(m_tv1Hour);
                    enableTextView(m_tv2Hours);
                } else {
                    objCustomSharedPreference.storeBooleanPreference("isAutoRemindEnable", false);
                    setUnSelectedTextView(m_tv5Min);
                    setUnSelectedTextView(m_tv10Min);
                    setUnSelectedTextView(m_tv15Min);
                    setUnSelectedTextView(m_tv30Min);
                    setUnSelectedTextView(m_tv1Hour);
                    setUnSelectedTextView(m_tv2Hours);
                    disableTextView(m_tv5Min);
                    disableTextView(m_tv10Min);
                    disableTextView(m_tv15Min);
                    disableTextView(m_tv30Min);
                    disableTextView(m_tv1Hour);
                    disableTextView(m_tv2Hours);
                }
            }
        });
    }



    /**
     * Restores the white background and black text and clears the matching flag; whether the view
     * is enabled is not changed.
     */
    private void setUnSelectedTextView(TextView textView) {
        textView.setBackground(ContextCompat.getDrawable(this, R.drawable.white_background_for_days));
        textView.setTextColor(ContextCompat.getColor(this, R.color.black));
        setCheckedValue(textView, false);
    }

    /**
     * Re-enables taps and restores black text but leaves the background, so the selection is not
     * changed.
     */
    private void enableTextView(TextView textView) {
        textView.setEnabled(true);
        textView.setTextColor(ContextCompat.getColor(this, R.color.black));

    }

    /**
     * A disabled view ignores taps, so no duration can be picked while reminders are off; its text
     * switches to the disabled colour.
     */
    private void disableTextView(TextView textView) {
        textView.setEnabled(false);
        textView.setTextColor(ContextCompat.getColor(this, R.color.text_color_days_disable));
    }

    /**
     * A highlight is a blue background with white text; other views are not unselected here, so
     * callers must do that themselves.
     */
    private void setSelectedTextView(TextView textView) {
        textView.setBackground(ContextCompat.getDrawable(this, R.drawable.blue_background_for_days));
        textView.setTextColor(ContextCompat.getColor(this, R.color.white));
        setCheckedValue(textView, true);
    }

    /**
     * Maps a view to its flag by comparing the displayed text case-insensitively, e.g. the text "1
     * Hour" matches "1 HOUR" and sets b_tv1Hour. Text that matches none of the six labels changes
     * no flag.
     */
    private void setCheckedValue(TextView textView, boolean isCheck) {

        if (textView.getText().toString().equalsIgnoreCase("5 MIN")) {
            b_tv5Min = isCheck;
        } else if (textView.getText().toString().equalsIgnoreCase("10 MIN")) {
            b_tv10Min = isCheck;
        } else if (textView.getText().toString().equalsIgnoreCase("15 MIN")) {
            b_tv15Min = isCheck;
        } else if (textView.getText().toString().equalsIgnoreCase("30 MIN")) {
            b_tv30Min = isCheck;
        } else if (textView.getText().toString().equalsIgnoreCase("1 HOUR")) {
            b_tv1Hour = isCheck;
        } else if (textView.getText().toString().equalsIgnoreCase("2 HOURS")) {
            b_tv2Hour = isCheck;
        }
    }

    /**
     * Each case selects the tapped view, unselects the other five and stores its length in
     * minutes, e.g. the two-hour view stores 120, which onCreate maps back to m_tv2Hours. An id
     * not listed falls through and has no effect.
     */
    @Override
    public void onClick(View v) {

        // A new wrapper is made on each tap; it writes the same DefaultReminderTime key that
        // findViewById reads and resets.
        CustomSharedPreference objCustomSharedPreference = new CustomSharedPreference(AutomaticSettingActivity.this);
        switch (v.getId()) {
            case R.id.tv5Min:
                setSelectedTextView(m_tv5Min);
                setUnSelectedTextView(m_tv10Min);
                setUnSelectedTextView(m_tv15Min);
                setUnSelectedTextView(m_tv30Min);
                setUnSelectedTextView(m_tv1Hour);
                setUnSelectedTextView(m_tv2Hours);
                objCustomSharedPreference.storeIntegerPreference("DefaultReminderTime", 5);
                break;
            case R.id.tv10Min:
                setUnSelectedTextView(m_tv5Min);
                setSelectedTextView(m_tv10Min);
                setUnSelectedTextView(m_tv15Min);
                setUnSelectedTextView(m_tv30Min);
                setUnSelectedTextView(m_tv1Hour);
                setUnSelectedTextView(m_tv2Hours);
                objCustomSharedPreference.storeIntegerPreference("DefaultReminderTime", 10);
                break;
            case R.id.tv15Min:
                setUnSelectedTextView(m_tv5Min);
                setUnSelectedTextView(m_tv10Min);
                setSelectedTextView(m_tv15Min);
                setUnSelectedTextView(m_tv30Min);
                setUnSelectedTextView(m_tv1Hour);
                setUnSelectedTextView(m_tv2Hours);
                objCustomSharedPreference.storeIntegerPreference("DefaultReminderTime", 15);
                break;
            case R.id.tv30Min:
                setUnSelectedTextView(m_tv5Min);
                setUnSelectedTextView(m_tv10Min);
                setUnSelectedTextView(m_tv15Min);
                setSelectedTextView(m_tv30Min);
                setUnSelectedTextView(m_tv1Hour);
                setUnSelectedTextView(m_tv2Hours);
                objCustomSharedPreference.storeIntegerPreference("DefaultReminderTime", 30);
                break;
            case R.id.tv1Hour:
                setUnSelectedTextView(m_tv5Min);
                setUnSelectedTextView(m_tv10Min);
                setUnSelectedTextView(m_tv15Min);
                setUnSelectedTextView(m_tv30Min);
                setSelectedTextView(m_tv1Hour);
                setUnSelectedTextView(m_tv2Hours);
                objCustomSharedPreference.storeIntegerPreference("DefaultReminderTime", 60);
                break;
            case R.id.tv2Hour:
                setUnSelectedTextView(m_tv5Min);
                setUnSelectedTextView(m_tv10Min);
                setUnSelectedTextView(m_tv15Min);
                setUnSelectedTextView(m_tv30Min);
                setUnSelectedTextView(m_tv1Hour);
                setSelectedTextView(m_tv2Hours);
                objCustomSharedPreference.storeIntegerPreference("DefaultReminderTime", 120);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 2, which both SEND_SMS requests use, is handled; other codes are
        // ignored.
        switch (requestCode) {

            case 2: {
                // An empty result array means the request was interrupted, so it is treated as not
                // granted and the switch is turned off.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CustomSharedPreference objCustomSharedPreference = new CustomSharedPreference(AutomaticSettingActivity.this);
                    // The request comes from the switch or from onCreate, which unchecked it,
                    // so the switch is checked again with the stored flag and dependent views.
                    objCustomSharedPreference.storeBooleanPreference("isMsgOnMissedCall", true);
                    // If the switch was unchecked, this runs its listener, which now passes the
                    // permission check and stores true again. The explicit writes above cover the
                    // case where the switch was already checked, because then no change event
                    // fires.
                    swMissedCall.setChecked(true);
                    tvMissedMessage.setEnabled(true);
                    tvMissedMessageTitle.setEnabled(true);
                    layoutMissedMessageBuilder.setEnabled(true);
                } else {
                    // If the user had checked the switch, this runs its listener, which stores
                    // false and disables the message views; if the switch was already off, nothing
                    // changes.
                    swMissedCall.setChecked(false);
                }

            }

        }

    }


    /**
     * The toolbar up arrow behaves like Back; returning true marks the navigation as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
