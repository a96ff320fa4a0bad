/*
 * Shows three switches that turn reminder popups on or off for missed, incoming and outgoing
 * calls, each stored as a boolean preference ("missedUI", "incomingUI", "outgoingUI"). When the
 * screen is built, each switch is set from its stored value, and a key that has never been stored
 * counts as on. Only then is a listener attached that writes every later toggle straight back
 * under the same key. Nothing is kept in fields; the preferences are the only state.
 */
package com.briravio.remindcall.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.briravio.remindcall.CustomSharedPreference;
import com.briravio.remindcall.R;
import com.briravio.remindcall.utils.CustomTypeface;

public class PopupSettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_setting);

        Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        findViewById();
    }

    private void findViewById() {
        // Declared final because the three anonymous listeners below capture it and keep writing
        // through it after this method returns.
        final CustomSharedPreference customSharedPreference = new CustomSharedPreference(this);
        CustomTypeface objCustomTypeface = new CustomTypeface();

        TextView tvMissedTitle = (TextView) findViewById(R.id.tvMissedTitle);
        TextView tvMissedDesc = (TextView) findViewById(R.id.tvMissedDesc);
        TextView tvIncomingTitle = (TextView) findViewById(R.id.tvIncomingTitle);
        TextView tvIncomingDesc = (TextView) findViewById(R.id.tvIncomingDesc);
        TextView tvOutgoingTitle = (TextView) findViewById(R.id.tvOutgoingTitle);
        TextView tvOutgoingDesc = (TextView) findViewById(R.id.tvOutgoingDesc);

        Switch swMissedCallNoti = (Switch) findViewById(R.id.swtEnableMissedNoti);
        Switch swIncomingCallNoti = (Switch) findViewById(R.id.swtEnableIncomingNoti);
        Switch swOutgoingNoti = (Switch) findViewById(R.id.swtEnableOutgoingNoti);

        // All six labels get the same regular typeface from CustomTypeface.
        tvMissedTitle.setTypeface(objCustomTypeface.getRegularTypeface(this));
        tvMissedDesc.setTypeface(objCustomTypeface.getRegularTypeface(this));
        tvIncomingTitle.setTypeface(objCustomTypeface.getRegularTypeface(this));
        tvIncomingDesc.setTypeface(objCustomTypeface.getRegularTypeface(this));
        tvOutgoingTitle.setTypeface(objCustomTypeface.getRegularTypeface(this));
        tvOutgoingDesc.setTypeface(objCustomTypeface.getRegularTypeface(this));

        // Defaulting to true means missed-call popups count as enabled until the user switches
        // them off once.
        boolean isMissedNoti = customSharedPreference.getBooleanFromPreference("missedUI", true);
        if (isMissedNoti)
            swMissedCallNoti.setChecked(true);
        else
            swMissedCallNoti.setChecked(false);

        // The listener is attached after setChecked, so setting the switch from storage does not
        // trigger a write. Each later toggle stores the new state directly, for example turning it
        // off stores false under "missedUI".
        swMissedCallNoti.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    customSharedPreference.storeBooleanPreference("missedUI",true);
                else
                    customSharedPreference.storeBooleanPreference("missedUI",false);
            }
        });

        // Same pattern for incoming calls under "incomingUI", also defaulting to true when the key
        // is absent.
        boolean isIncomingNoti = customSharedPreference.getBooleanFromPreference("incomingUI", true);
        if (isIncomingNoti)
            swIncomingCallNoti.setChecked(true);
        else
            swIncomingCallNoti.setChecked(false);

        swIncomingCallNoti.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    customSharedPreference.storeBooleanPreference("incomingUI",true);
                else
                    customSharedPreference.storeBooleanPreference("incomingUI",false);
            }
        });

        // Same pattern for outgoing calls under "outgoingUI", also defaulting to true when the key
        // is absent.
        boolean isOutgoingNoti = customSharedPreference.getBooleanFromPreference("outgoingUI", true);
        if (isOutgoingNoti)
            swOutgoingNoti.setChecked(true);
        else
            swOutgoingNoti.setChecked(false);

        swOutgoingNoti.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    customSharedPreference.storeBooleanPreference("outgoingUI",true);
                else
                    customSharedPreference.storeBooleanPreference("outgoingUI",false);
            }
        });

    }

    /**
     * The toolbar up arrow acts like the back button; the switches have already been saved on each
     * toggle, so there is nothing left to store here.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
