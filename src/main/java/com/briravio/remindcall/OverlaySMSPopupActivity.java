/*
 * Shows a themed dialog listing six quick-reply texts plus a Custom entry and sends the chosen one
 * to the number given in the intent. Each text comes from the preference keys message1 to
 * message6, falling back to string resources. A preset is sent directly through SmsManager when
 * SEND_SMS is granted. Otherwise the permission is requested, and onRequestPermissionsResult sends
 * the same text using the number and messageText fields kept from the click. Custom instead opens
 * the default messaging app addressed to the number.
 */
package com.briravio.remindcall;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

public class OverlaySMSPopupActivity extends Activity {

	/**
	 * Set only from the number extra; read again in the permission callback.
	 */
	private String number;
    /**
     * The text of the tapped row, kept so the permission callback can send it after the user
     * answers.
     */
    private String messageText;

    @Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // The whole dialog is built only when a number extra is present.
		 if(getIntent().hasExtra("number")){
	        	number = getIntent().getExtras().getString("number");
	    

        final CustomSharedPreference mSharedPreference = new CustomSharedPreference(this);
        String message1 = mSharedPreference.getStringFromPreference("message1", this.getString(R.string.message1));
        String message2 = mSharedPreference.getStringFromPreference("message2", this.getString(R.string.message2));
        String message3 = mSharedPreference.getStringFromPreference("message3", this.getString(R.string.message3));
        String message4 = mSharedPreference.getStringFromPreference("message4", this.getString(R.string.message4));
        String message5 = mSharedPreference.getStringFromPreference("message5", this.getString(R.string.message5));
        String message6 = mSharedPreference.getStringFromPreference("message6", this.getString(R.string.message6));

        final String names[] = {message1,message2,message3,message4,message5,message6,"Custom"};
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.list, null);
        alertDialog.setView(convertView);
        alertDialog.setTitle("Messages");
        // Backing out of the dialog ends the activity, which sets no content view of its own.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        final ListView lv = (ListView) convertView.findViewById(R.id.lv);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
        lv.setAdapter(adapter);
        final AlertDialog smsAlertDialog =alertDialog.create();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id)
            {
                messageText =  lv.getItemAtPosition(position).toString();

                // The match is case-insensitive, so a stored text reading "custom" also opens the
                // compose screen rather than being sent.
                if (messageText.equalsIgnoreCase("Custom"))
                {
                    // The smsto: scheme with an empty sms_body opens a blank message addressed to
                    // the number.
                    Uri uri = Uri.parse("smsto:"+number);
                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                    it.putExtra("sms_body", "");
                    finish();
                    startActivity(it);
                }
                else
                {
                    int permissionCheck = ContextCompat.checkSelfPermission(OverlaySMSPopupActivity.this,
                            android.Manifest.permission.SEND_SMS);
                    if(permissionCheck == PackageManager.PERMISSION_GRANTED){
                        SmsManager smsManager = SmsManager.getDefault();
                        smsManager.sendTextMessage(number, null, messageText, null, null);
                        finish();
                        Toast.makeText(OverlaySMSPopupActivity.this,"SMS Sent", Toast.LENGTH_SHORT).show();
                    }else{
                        // Request code 3 is the one onRequestPermissionsResult matches; the
                        // activity stays open until the answer arrives.
                        ActivityCompat.requestPermissions(OverlaySMSPopupActivity.this,
                                new String[]{ android.Manifest.permission.SEND_SMS },
                                3);
                    }

                }

                // Dismissed for every choice, including while a permission request is pending.
                smsAlertDialog.dismiss();
            }
        });
        smsAlertDialog.show();
	    }
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 3:
            {
                // An empty result array, as when the request is interrupted, is treated as a
                // denial and just closes the activity.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    SmsManager smsManager = SmsManager.getDefault();
                    smsManager.sendTextMessage(number, null, messageText, null, null);
                    finish();
                    Toast.makeText(OverlaySMSPopupActivity.this,"SMS Sent",Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                }
                return;
            }
        }
    }

}
