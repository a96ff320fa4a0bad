/*
 * Lists the settings screens as rows built from two matching arrays: a title and a description for
 * each row. SettingAdapters turns those arrays into list rows. A row click looks up the title at
 * the clicked position and starts the activity tied to that title.
 */
package com.briravio.remindcall.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.briravio.remindcall.R;
import com.briravio.remindcall.adapters.SettingAdapters;

public class SettingActivity extends AppCompatActivity{

    /**
     * The two arrays are matched by index, so entry i of each describes the same row, and their
     * order is the order shown. Adding or moving a row means changing both arrays and the switch
     * in onItemClick together.
     */
    String[] arrayOfOptions = {"Reminder Notification Setting", "Sound Setting", "Automatic Reminder Setting", "Backup Setting",  "Message List", "Call Note" };
    String[] arrayOfOptionsDesc = {"Enable notification on Missed Call, Outgoing Call, Incoming Call" , "Vibrate setting and alarm sound" , "Send SMS on Missed Call, Automatically set reminder", "Import, Export setting", "Edit default message", "Show call note on Incoming, Outgoing Call"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_main);

        Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        findViewById();
    }

    /**
     * Adds nothing beyond the superclass; the list is built once in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    private void findViewById() {
        ListView lvSetting = (ListView) findViewById(R.id.settingListView);
        SettingAdapters adapter = new SettingAdapters(this, arrayOfOptions, arrayOfOptionsDesc);
        lvSetting.setAdapter(adapter);

        lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The switch matches on the row's title text rather than its position, so each
                // case label must equal its array entry exactly; a title with no matching case
                // does nothing. For example, position 4 gives "Message List", which starts
                // CustomizeMessageList.
                String clickedItem = arrayOfOptions[position];
                switch (clickedItem) {
                    case "Reminder Notification Setting":
                        startActivity(new Intent(getApplicationContext(), PopupSettingActivity.class));
                        break;
                    case "Sound Setting":
                        startActivity(new Intent(getApplicationContext(), SoundSettingActivity.class));
                        break;
                    case "Automatic Reminder Setting":
                        startActivity(new Intent(getApplicationContext(), AutomaticSettingActivity.class));
                        break;
                    case "Backup Setting":
                        startActivity(new Intent(getApplicationContext(), ImportExportActivity.class));
                        break;
                    case "Message List":
                        startActivity(new Intent(getApplicationContext(), CustomizeMessageList.class));
                        break;
                    case "Call Note":
                        startActivity(new Intent(getApplicationContext(), CallNoteSetting.class));
                        break;
                }
            }
        });
    }

    /**
     * Makes the toolbar's up arrow act like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
