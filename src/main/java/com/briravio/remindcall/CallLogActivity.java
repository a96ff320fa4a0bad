/*
 * Lists the device call log in a vertical RecyclerView and lets the user pick an entry to hand a
 * phone number back to the calling screen. onCreate builds the list once through getCallDetails,
 * binds it to CallLogAdapter, and attaches a touch listener that looks up the clicked index in
 * that same list, so list order and adapter order must stay identical. The chosen number is
 * returned as the "result" extra with RESULT_OK, so a caller must start this activity for a result
 * to receive it.
 */
package com.briravio.remindcall;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.briravio.remindcall.adapters.CallLogAdapter;
import com.briravio.remindcall.adapters.RecyclerTouchListener;
import com.briravio.remindcall.listener.ClickListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Used to manually select the Phone Number
 **/
public class CallLogActivity extends AppCompatActivity {

    /**
     * Scratch values overwritten for every row read in getCallDetails; once it returns they hold
     * only the last row read.
     */
    private String phoneNumber;
    private String callDate;
    private Date callDateTime;
    private String callType;
    private String callDuration;
    private CallLogAdapter mAdapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    public static final String CALLLOG = "CALLLOG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_log);

        recyclerView = (RecyclerView) findViewById(R.id.callLog_recycle_view);
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        // Final so the click listener below can index into the exact list the adapter shows.
        final ArrayList<HashMap<String, String>> callList = getCallDetails();
        mAdapter = new CallLogAdapter(callList,this);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                Log.d(CALLLOG,"Selected Position : "+position);
                HashMap<String, String> map = callList.get(position);
                Intent returnIntent = new Intent();
                // Only the number leaves this screen; type, duration and time are only shown in
                // the list.
                returnIntent.putExtra("result",map.get("CallNumber"));
                setResult(RESULT_OK,returnIntent);
                finish();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Queries every call log column with no filter and builds one map per call with the keys
     * CallNumber, CallType, CallDuration and CallDateTime, all as strings.
     */
    public ArrayList<HashMap<String, String>> getCallDetails() {
        ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();

        // Oldest first, so the backward walk below lists the newest call first.
        Cursor callLogCursor = getContentResolver().query(CallLog.Calls.CONTENT_URI,
                null, null, null, CallLog.Calls.DATE + " ASC");
        int number = callLogCursor.getColumnIndex(CallLog.Calls.NUMBER);
        int type = callLogCursor.getColumnIndex(CallLog.Calls.TYPE);
        int date = callLogCursor.getColumnIndex(CallLog.Calls.DATE);
        int duration = callLogCursor.getColumnIndex(CallLog.Calls.DURATION);

        if (callLogCursor != null && callLogCursor.getCount()>0) {
            // Position after the last row so the loop also reads the last one
            callLogCursor.moveToPosition(callLogCursor.getCount());
            // Walking backward reverses the cursor's order, so the first list entry is the newest
            // call.
            while(callLogCursor.moveToPrevious()) {
                phoneNumber = callLogCursor.getString(number);
                callType = callLogCursor.getString(type);
                callDate = callLogCursor.getString(date);
                // DATE holds epoch milliseconds as text; the resulting Date is stored below
                // through its toString form.
                callDateTime = new Date(Long.valueOf(callDate));
                callDuration = callLogCursor.getString(duration);
                String dir = null;
                HashMap<String, String> map;

                int dircode = Integer.parseInt(callType);
                map = new HashMap<>();
                // Any type code other than outgoing, incoming or missed leaves dir null, so
                // CallType is stored as null for that row.
                switch (dircode) {
                    case CallLog.Calls.OUTGOING_TYPE:
                        dir = "OUTGOING";
                        break;

                    case CallLog.Calls.INCOMING_TYPE:
                        dir = "INCOMING";

                        break;

                    case CallLog.Calls.MISSED_TYPE:
                        dir = "MISSED";
                        break;
                }

                map.put("CallNumber",phoneNumber);
                map.put("CallType",dir);
                map.put("CallDuration",callDuration);
                map.put("CallDateTime",String.valueOf(callDateTime));
                arrayList.add(map);
            }
        }

        callLogCursor.close();

        return arrayList;

    }
}
