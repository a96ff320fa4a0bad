/*
 * Lets the user configure notification signalling: the notification tone, vibration, vibration in
 * silent mode and the notification light. onCreate reads each stored value through
 * CustomSharedPreference, shows it, and only then attaches listeners that write every change
 * straight back under the keys in Constants. Tapping the tone label launches the system ringtone
 * picker. Its reply returns through onActivityResult to pickRingtone, which saves both the chosen
 * URI and its display name and updates the label.
 */
package com.briravio.remindcall.settings;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.briravio.remindcall.CustomSharedPreference;
import com.briravio.remindcall.R;
import com.briravio.remindcall.utils.Constants;
import com.briravio.remindcall.utils.CustomTypeface;
import com.briravio.remindcall.utils.RingtoneUtils;

public class SoundSettingActivity extends AppCompatActivity {
    public static final String TAG = "SoundSetting";
    /**
     * Request code passed to startActivityForResult for the tone picker; onActivityResult matches
     * it to send the reply to pickRingtone, so it must differ from any other request code this
     * activity starts.
     */
    public static final int RINGTONE_PICKER_CODE = 1;
    private Uri mCurrentSelectedUri;
    /**
     * Kept as a field because pickRingtone runs after onCreate has returned and must rewrite this
     * label with the newly picked tone's name.
     */
    private TextView tvRingtone;
    //Checkbox click listener
    private View.OnClickListener mCheckBoxClickListener=new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            if(v instanceof CheckedTextView){
                CheckedTextView ctv=(CheckedTextView)v;
                ctv.setChecked(!ctv.isChecked());
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views below are looked up in this layout, so the content view must be set before any
        // findViewById call, or those lookups return null.
        setContentView(R.layout.sound_setting);
        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the toolbar's up arrow; pressing it reaches onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tvRingtone=(TextView)findViewById(R.id.tv_ringtone_info);
        TextView tvVibrationTitle=(TextView)findViewById(R.id.tvVibrationTitle);
        TextView tvVibrationDesc=(TextView)findViewById(R.id.tvVibrationDesc);
        TextView tvVibrateOnSilent=(TextView)findViewById(R.id.tvVibrateOnSilent);
        TextView tvVibrateOnSilentDesc=(TextView)findViewById(R.id.tvVibrateOnSilentDesc);

        TextView tvAmbientLight=(TextView)findViewById(R.id.tvAmbientLight);
        TextView tvAmbientLightDesc=(TextView)findViewById(R.id.tvLightDesc);

        // Every getRegularTypeface call loads the font file from assets again, so each of the six
        // labels below gets its own Typeface object.
        CustomTypeface objCustomTypeface=new CustomTypeface();
        tvVibrationTitle.setTypeface(objCustomTypeface.getRegularTypeface(this));
        tvVibrationDesc.setTypeface(objCustomTypeface.getRegularTypeface(this));
        tvVibrateOnSilent.setTypeface(objCustomTypeface.getRegularTypeface(this));
        tvVibrateOnSilentDesc.setTypeface(objCustomTypeface.getRegularTypeface(this));
        tvAmbientLight.setTypeface(objCustomTypeface.getRegularTypeface(this));
        tvAmbientLightDesc.setTypeface(objCustomTypeface.getRegularTypeface(this));

        CheckBox chbVibrateOnSilent=(CheckBox)findViewById(R.id.chkVibrateOnsilent);
        CheckBox chbLight=(CheckBox)findViewById(R.id.cbAmbientLight);
        //Turn on/off vibration switch
        Switch swtVibrate=(Switch)findViewById(R.id.swtEnableVibration);
        // Declared final so the checked-change listeners below can keep using this preference
        // helper after onCreate returns. If no tone URI has been saved, the system default
        // notification sound's URI string is used instead, then parsed back into a Uri and turned
        // into the name shown on the label.
        final CustomSharedPreference objCustomSharedPreference=new CustomSharedPreference(this);
        /*Get store ringtone name */
        String ringtoneName=RingtoneUtils.getRingtoneName(this, Uri.parse(objCustomSharedPreference.getStringFromPreference(Constants.PREFS_SELECTED_NOTI_SOUND_URI,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString())));
        /*End of get store ringtone name */
        tvRingtone.setText(ringtoneName);
        // Missing keys default to true here and in the two later reads, so a first run starts with
        // vibration, vibration on silent and the light all on.
        boolean isVibrate=objCustomSharedPreference.getBooleanFromPreference(Constants.PREFS_IS_VIBRATE,true);
        // The saved state is applied before the listener is attached, so restoring it does not
        // trigger a write back to preferences. With vibration off, the vibrate-on-silent checkbox
        // and its labels are greyed out, but that checkbox's own stored value is left as it was.
        if(isVibrate){
            tvVibrateOnSilent.setEnabled(true);
            tvVibrateOnSilentDesc.setEnabled(true);
            chbVibrateOnSilent.setEnabled(true);
            swtVibrate.setChecked(true);
        }else {
            tvVibrateOnSilent.setEnabled(false);
            tvVibrateOnSilentDesc.setEnabled(false);
            chbVibrateOnSilent.setEnabled(false);
            swtVibrate.setChecked(false);
        }
        swtVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle re-enables or greys out the dependent vibrate-on-silent controls and
                // stores the new value at once, so the screen has no separate save step.
                if(isChecked){
                    tvVibrateOnSilent.setEnabled(true);
                    tvVibrateOnSilentDesc.setEnabled(true);
                    chbVibrateOnSilent.setEnabled(true);
                    objCustomSharedPreference.storeBooleanPreference(Constants.PREFS_IS_VIBRATE,true);
                }else {
                    tvVibrateOnSilent.setEnabled(false);
                    tvVibrateOnSilentDesc.setEnabled(false);
                    chbVibrateOnSilent.setEnabled(false);
                    objCustomSharedPreference.storeBooleanPreference(Constants.PREFS_IS_VIBRATE,false);
                }
            }
        });
        //Switch or check box on off vibrate on silent mode
        boolean isVibrateOnSilent=objCustomSharedPreference.getBooleanFromPreference(Constants.PREFS_IS_VIBRATE_ON_SILENT,true);
        // Set before the listener is attached in the next statement, so loading the saved value
        // does not store it again.
        if (isVibrateOnSilent){
            chbVibrateOnSilent.setChecked(true);
        }else {
            chbVibrateOnSilent.setChecked(false);
        }
        chbVibrateOnSilent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    objCustomSharedPreference.storeBooleanPreference(Constants.PREFS_IS_VIBRATE_ON_SILENT,true);
                }else {
                    objCustomSharedPreference.storeBooleanPreference(Constants.PREFS_IS_VIBRATE_ON_SILENT,false);
                }
            }
        });
        // The light checkbox follows the same order of reading, showing, then listening, and
        // stores each change under its own key.
        boolean isLight=objCustomSharedPreference.getBooleanFromPreference(Constants.PREFS_IS_LIGHT_ON_NOTI,true);
        if (isLight){
            chbLight.setChecked(true);
        }else {
            chbLight.setChecked(false);
        }
        chbLight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    objCustomSharedPreference.storeBooleanPreference(Constants.PREFS_IS_LIGHT_ON_NOTI,true);
                }else {
                    objCustomSharedPreference.storeBooleanPreference(Constants.PREFS_IS_LIGHT_ON_NOTI,false);
                }
            }
        });

        //End of Switch or check box on off vibrate on silent mode
        tvRingtone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Which ringtones to present to the user
                int ringtoneType = RingtoneManager.TYPE_NOTIFICATION;

                // URI of the ringtone Settings wants to show as selected when the
                // picker is first displayed.
                Uri notificationURI = Uri.parse(RingtoneManager.getDefaultUri(RingtoneManager
                        .TYPE_NOTIFICATION).toString());

                // Create an intent with requires actions and extras.
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);

                // Limits the picker's list to notification tones.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, ringtoneType);

                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Notification Tone");

                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                        notificationURI);
                //For ringtone
                intent.putExtra(
                        RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);

                // Start the ringtone picker activity. The resulting Ringtone URI
                // will be delivered to this activity in onActivityResult() where it
                // calls pickRingtone().
                startActivityForResult(intent, RINGTONE_PICKER_CODE);
            }
        });
    }
    /**
     * Only a RESULT_OK reply reaches the switch. A cancelled or failed picker just logs and
     * returns, leaving the saved tone and the label unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (resultCode == RESULT_OK) {
            // Request codes other than RINGTONE_PICKER_CODE are ignored.
            switch (requestCode) {
                case RINGTONE_PICKER_CODE:
                    //Picked the ringtone
                    pickRingtone(data);
                    break;
                default:
                    break;
            }
        } else {
            Log.e("MainActivity", "Failed to pick contact");
            return;
        }
    }
    /**
     * Performs the work of picking the ringtone from an Intent and saving it to shared preferences
     *
     * @param data the data from the ringtone intent call
     */
    private void pickRingtone(Intent data) {

        //Get selected ringtone
        Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        //Fetch name of the ringtone to be displayed
        String name = RingtoneUtils.getRingtoneName(this, uri);
        //Set name of selected tone
        tvRingtone.setText(name);
        // Both values are stored. onCreate reads the URI back to name the tone, and the resolved
        // name is also kept under its own key.
        CustomSharedPreference objCustomSharedPreference = new CustomSharedPreference(this);
        objCustomSharedPreference.storeStringPreference(Constants.PREFS_SELECTED_NOTI_SOUND_URI, uri.toString());
        objCustomSharedPreference.storeStringPreference(Constants.PREFS_SELECTED_NOTI_SOUND_NAME, name);
        Log.d(TAG, "Selected URI :- " + uri.toString());
        Log.d(TAG, "Selected URI name:- " + name);
    }

    /**
     * Treats the toolbar up arrow like the back button, closing this screen; returning true
     * reports the navigation as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
