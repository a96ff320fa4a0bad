/*
 * Runs a sticky background service that watches phone call broadcasts and reacts to call start,
 * end and miss according to user preferences. onStartCommand registers a CallListener for the
 * outgoing-call and phone-state broadcasts. Its base class PhoneCallReceiver captures the dialled
 * number and attaches a PhonecallStartEndDetector, which turns telephony state changes into five
 * call callbacks. Start callbacks may open a note popup for the number through showNotes. End and
 * miss callbacks may post a notification leading to CreateReminder, save and schedule an automatic
 * reminder, or text the caller. The isNotesShowing flag is set by showNotes and cleared by the end
 * and miss callbacks after they broadcast a close action.
 */
package com.briravio.remindcall;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;
import com.briravio.remindcall.adapters.RemindersDbAdapter;
import com.briravio.remindcall.utils.Constants;
import com.briravio.remindcall.utils.ContactDetails;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CallTrackerService extends Service {
    private static final String ACTION_OUT = "android.intent.action.NEW_OUTGOING_CALL";
    private static final String ACTION_IN = "android.intent.action.PHONE_STATE";
    private PopupWindow mPopupWindowNotes;
    /**
     * Set when showNotes launches a note popup, read and reset only by the call-end and miss
     * callbacks.
     */
    private boolean isNotesShowing = false;
    private CallListener br_call;


    @Override
    public IBinder onBind(Intent intent) {
        // Binding yields no interface; the service is driven only through start commands.
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d("service", "destroy");
        if (br_call != null) {
            unregisterReceiver(br_call);
            if (br_call.listener != null) {
                TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                telephony.listen(br_call.listener, PhoneStateListener.LISTEN_NONE);
            }
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("Service", " Service Started");

        // The first start builds one receiver for both the dialled-number broadcast and the
        // phone-state broadcast; START_STICKY asks the system to recreate the service if it is
        // killed.
        final IntentFilter theFilter = new IntentFilter();
        theFilter.addAction(ACTION_OUT);
        theFilter.addAction(ACTION_IN);

        if (this.br_call == null) {
            this.br_call = new CallListener();
            // A high priority places this receiver ahead of lower-priority receivers when these
            // broadcasts are delivered in order.
            theFilter.setPriority(999);
            registerReceiver(this.br_call, theFilter);
        }
        return START_STICKY;
    }

    public class CallListener extends PhoneCallReceiver {

        /**
         * Fires when the phone starts ringing, with phoneNumber carrying the incoming number; the
         * note popup is shown unless isNotesShown is turned off, which defaults to on.
         */
        @Override
        protected void onIncomingCallStarted(String phoneNumber, Date start) {
            CustomSharedPreference objCustomSharedPreference = new CustomSharedPreference(CallTrackerService.this);
            boolean isNotesShown = objCustomSharedPreference.getBooleanFromPreference(
                    "isNotesShown", Boolean.TRUE);
            if (isNotesShown) {
                showNotes(phoneNumber);
            }
        }

        /**
         * Fires when a call goes off-hook without ringing first; phoneNumber is the number captured
         * earlier from the outgoing-call broadcast.
         */
        @Override
        protected void onOutgoingCallStarted(String phoneNumber, Date start) {
            CustomSharedPreference objCustomSharedPreference = new CustomSharedPreference(CallTrackerService.this);
            boolean isNotesShown = objCustomSharedPreference.getBooleanFromPreference(
                    "isNotesShown", Boolean.TRUE);
            if (isNotesShown) {
                showNotes(phoneNumber);
            }
        }

        /**
         * Fires on idle after an answered incoming call; the reminder notification respects
         * incomingUI, which defaults to on.
         */
        @Override
        protected void onIncomingCallEnded(String phoneNumber, Date start, Date end) {
            CustomSharedPreference objCustomSharedPreference = new CustomSharedPreference(
                    CallTrackerService.this);
            boolean isIncomingNoti = objCustomSharedPreference
                    .getBooleanFromPreference(
                            "incomingUI",
                            Boolean.TRUE);
            if (isIncomingNoti) {
                showNotification(phoneNumber);
            }
            closeNotes();
        }

        /**
         * Works like the incoming end, but the notification is gated by outgoingUI.
         */
        @Override
        protected void onOutgoingCallEnded(String phoneNumber, Date start, Date end) {
            CustomSharedPreference objCustomSharedPreference = new CustomSharedPreference(
                    CallTrackerService.this);
            boolean isOutgoingNoti = objCustomSharedPreference
                    .getBooleanFromPreference(
                            "outgoingUI",
                            Boolean.TRUE);
            if (isOutgoingNoti) {
                showNotification(phoneNumber);
            }
            closeNotes();
        }

        /**
         * Fires when a ringing call goes idle without being answered. With auto-remind on, a
         * reminder is stored and scheduled and no notification is shown; otherwise the missedUI
         * notification may be posted. The missed-call SMS check runs afterwards in both cases.
         */
        @Override
        protected void onMissedCall(String phoneNumber, Date start) {
            CustomSharedPreference objCustomSharedPreference = new CustomSharedPreference(
                    CallTrackerService.this);
            boolean isAutoRemindEnable = objCustomSharedPreference
                    .getBooleanFromPreference(
                            "isAutoRemindEnable",
                            Boolean.FALSE);
            if (isAutoRemindEnable) {
                // Delay in minutes, 5 when never set.
                int defaultReminderTimer = objCustomSharedPreference.getIntFromPreference("DefaultReminderTime", 5);

                // Formatting now and parsing it back drops the milliseconds, so the reminder time
                // lands on a whole second.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
                String currentDateAndTime = sdf.format(new Date());
                Date currenttime = null;
                try {
                    currenttime = sdf.parse(currentDateAndTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                    FirebaseCrash.logcat(Log.ERROR, "CallTrackerService", "onMissedCall() ");
                    FirebaseCrash.report(e);
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currenttime);
                // Example: a miss at 14:03:27.842 with a 10-minute setting yields 14:13:27, stored
                // both as dd/MM/yyyy HH:mm:ss text and as epoch millis.
                calendar.add(Calendar.MINUTE, defaultReminderTimer);

                String dateandtime = sdf.format(calendar.getTime());

                ReminderManager reminderMgr = new ReminderManager(
                        CallTrackerService.this);
                ContactDetails objContactDetails = new ContactDetails();
                String name = objContactDetails.getContactName(
                        CallTrackerService.this, phoneNumber);
                // Falls back to the raw number when no contact matches.
                if (name == null) {
                    name = phoneNumber;
                }
                // Only the six listed minute values get a label; any other setting leaves interval
                // empty.
                String interval = "";
                if(defaultReminderTimer == 5){
                    interval = "5 MIN";
                }else if(defaultReminderTimer == 10){
                    interval = "10 MIN";
                }else if(defaultReminderTimer == 15){
                    interval = "15 MIN";
                }else if(defaultReminderTimer == 30){
                    interval = "30 MIN";
                }else if(defaultReminderTimer == 60){
                    interval = "1 HOUR";
                }else if(defaultReminderTimer == 120){
                    interval = "2 HOURS";
                }

                RemindersDbAdapter mDbHelper = new RemindersDbAdapter(CallTrackerService.this);
                mDbHelper.open();
                // The row is created first because the scheduling call below takes the row id it
                // returns.
                long id = mDbHelper.createReminder(phoneNumber, "Automatic Reminder : Do you want to call or sms", dateandtime, interval, name, 0, "", "", Constants.NOT_ARCHIVE, "CALL",calendar.getTimeInMillis());
                mDbHelper.close();
                reminderMgr.setReminder(id, calendar);

                Toast.makeText(CallTrackerService.this,"Automatic Reminder Added",Toast.LENGTH_SHORT).show();
            } else {
                boolean isMissedNoti = objCustomSharedPreference
                        .getBooleanFromPreference(
                                "missedUI",
                                Boolean.TRUE);
                if (isMissedNoti) {
                    showNotification(phoneNumber);
                }
            }
            closeNotes();

            // Reuses the preference helper above; the SMS goes to the missed number with the
            // stored text or a built-in default. A withheld number gets none.
            boolean isMsgOnMissedCallEnable = objCustomSharedPreference
                    .getBooleanFromPreference(
                            "isMsgOnMissedCall",
                            Boolean.FALSE);
            if (isMsgOnMissedCallEnable && !TextUtils.isEmpty(phoneNumber)) {
                SmsManager smsManager = SmsManager.getDefault();
                String msgOnMissedCall =objCustomSharedPreference.getStringFromPreference("DefaultMessageOnMissedCall","Busy, Will call you after some time");
                smsManager.sendTextMessage(phoneNumber, null, msgOnMissedCall, null, null);
            }
        }

        /**
         * The close broadcast goes out only if showNotes opened a popup during this call, and the
         * flag is reset so the next call starts clear.
         */
        private void closeNotes() {
            if (isNotesShowing) {
                LocalBroadcastManager.getInstance(CallTrackerService.this)
                        .sendBroadcast(new Intent(CallNotePopup.ACTION_CLOSE));
                isNotesShowing = false;
            }
        }

        /**
         * Posts one notification for the number, titled with the contact name or else the number
         * itself, whose tap opens CreateReminder with CallNumber and name extras; name may be null
         * there.
         */
        private void showNotification(String phoneNumber) {
            Intent myIntent = new Intent(CallTrackerService.this,CreateReminder.class);
            myIntent.putExtra("CallNumber", phoneNumber);
            ContactDetails objContactDetails = new ContactDetails();
            String name = objContactDetails.getContactName(
                    CallTrackerService.this, phoneNumber);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                    CallTrackerService.this);
            if (name != null) {
                notificationBuilder.setContentTitle(name);
            } else {
                notificationBuilder.setContentTitle(phoneNumber);
            }
            myIntent.putExtra("name",name);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras are
            // replaced by the latest call's number and name.
            PendingIntent pendingIntent = PendingIntent.getActivity(CallTrackerService.this, 0,
                    myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager manager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);

            notificationBuilder.setSmallIcon(R.mipmap.ic_stat_alarm_on);
            try {
                Bitmap bmp = null;
                // Uses the contact photo when it decodes; otherwise the launcher icon is passed
                // through ImageConverter.getRoundedCornerBitmap.
                InputStream inputStreamContact = objContactDetails
                        .getContactPhoto(CallTrackerService.this, phoneNumber);
                if (inputStreamContact != null) {
                    BufferedInputStream buf = new BufferedInputStream(
                            inputStreamContact);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // An inSampleSize below 1 is treated as 1, so the photo decodes at full size.
                    options.inSampleSize = 0;
                    bmp = BitmapFactory.decodeStream(buf, new Rect(10, 0, 520, 250), options);
                    if (bmp != null) {
                        notificationBuilder.setLargeIcon(bmp);
                    } else {
                        Bitmap defaultImage = BitmapFactory.decodeResource(CallTrackerService.this.getResources(),
                                R.mipmap.ic_launcher);
                        defaultImage = ImageConverter.getRoundedCornerBitmap(
                                defaultImage, 1000);
                        notificationBuilder.setLargeIcon(defaultImage);
                    }
                    buf.close();
                } else {
                    Bitmap defaultImage = BitmapFactory.decodeResource(CallTrackerService.this.getResources(),
                            R.mipmap.ic_launcher);
                    defaultImage = ImageConverter.getRoundedCornerBitmap(
                            defaultImage, 1000);
                    notificationBuilder.setLargeIcon(defaultImage);
                }
            } catch (IOException e) {
                e.printStackTrace();
                FirebaseCrash.logcat(Log.ERROR, "CallTrackerService", "showNotification() ");
                FirebaseCrash.report(e);
            }
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setContentText("Click here to set reminder");
            notificationBuilder.setLights(Color.RED, 1, 1);
            notificationBuilder.setAutoCancel(true);
            // The fixed id 1 makes each new notification replace the previous one; auto-cancel
            // removes it once tapped.
            manager.notify(1, notificationBuilder.build());
        }
    }

    /**
     * Scans all stored reminders for the first one whose number matches phoneNumber
     * case-insensitively, is not archived and has a non-blank note. It then opens CallNotePopup
     * with the note and the stored name, or the number if no name is stored.
     */
    private void showNotes(String phoneNumber) {
        RemindersDbAdapter mDbHelper = new RemindersDbAdapter(CallTrackerService.this);
        mDbHelper.open();
        Cursor remindersCursor = mDbHelper.fetchAllReminders();
        if (remindersCursor != null && remindersCursor.getCount() > 0) {
            while (remindersCursor.moveToNext()) {
                String number = remindersCursor
                        .getString(remindersCursor
                                .getColumnIndex("number"));
                int isarchive = remindersCursor
                        .getInt(remindersCursor
                                .getColumnIndex("isArchive"));
                if (number.equalsIgnoreCase(phoneNumber) && isarchive == Constants.NOT_ARCHIVE) {
                    String name = remindersCursor
                            .getString(remindersCursor
                                    .getColumnIndex("name"));
                    String note = remindersCursor
                            .getString(remindersCursor
                                    .getColumnIndex("note"));
                    if (name == null) {
                        name = phoneNumber;
                    }
                    if (note != null && note.trim().length() > 0) {
                        isNotesShowing = true;
                        Intent intentOverlayNote = new Intent(CallTrackerService.this, CallNotePopup.class);
                        // Needed because the activity is started from a service rather than from
                        // an activity.
                        intentOverlayNote.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intentOverlayNote.putExtra("note", note);
                        intentOverlayNote.putExtra("noteName", name);
                        startActivity(intentOverlayNote);
                    }
                }
                // Stops after the first popup; a matching row with a blank note keeps the scan
                // going.
                if (isNotesShowing) {
                    break;
                }
            }
        }
        if (remindersCursor != null) {
            remindersCursor.close();
        }
        mDbHelper.close();
    }

    /**
     * Base receiver that turns the two call broadcasts into start, end and miss callbacks through
     * one PhonecallStartEndDetector kept per receiver instance, so the saved number and last state
     * carry across broadcasts.
     */
    public abstract class PhoneCallReceiver extends BroadcastReceiver {

        protected abstract void onIncomingCallStarted(String phoneNumber, Date start);

        protected abstract void onOutgoingCallStarted(String phoneNumber, Date start);

        protected abstract void onIncomingCallEnded(String phoneNumber, Date start,
                                                    Date end);

        protected abstract void onOutgoingCallEnded(String phoneNumber, Date start,
                                                    Date end);

        protected abstract void onMissedCall(String phoneNumber, Date start);

        PhonecallStartEndDetector listener;

        protected Context savedContext;

        public class PhonecallStartEndDetector extends PhoneStateListener {
            Date callStartTime;
            String savedNumber;
            /**
             * Starts at idle, so an initial idle report is ignored and the first ring or off-hook
             * counts as a change.
             */
            int lastState = TelephonyManager.CALL_STATE_IDLE;
            boolean isIncoming;

            /**
             * Called from onReceive with the dialled number so the later off-hook transition can
             * report it.
             */
            public void setOutgoingNumber(String number) {
                savedNumber = number;
            }

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);

                // Repeated reports of the same state are dropped, so each callback fires once per
                // transition.
                if (lastState == state) {
                    // No change
                    return;
                }
                // Traces: an answered incoming call goes idle to ringing (incoming started),
                // ringing to off-hook (no callback), off-hook to idle (incoming ended); an
                // unanswered one goes idle to ringing to idle (missed); an outgoing one goes idle
                // to off-hook (outgoing started), then off-hook to idle (outgoing ended).
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        isIncoming = true;
                        callStartTime = new Date();
                        // Kept because the end and miss callbacks report savedNumber, not the
                        // number passed with the idle state.
                        savedNumber = incomingNumber;
                        onIncomingCallStarted(incomingNumber, callStartTime);
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:

                        // Transition of ringing->offhook are pickups of
                        // incoming calls.
                        // Nothing done on them
                        if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                            isIncoming = false;
                            callStartTime = new Date();
                            onOutgoingCallStarted(savedNumber, callStartTime);
                        }

                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        // Went to idle- this is the end of a call. What type
                        // depends on previous state(s)
                        if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                            // Ring but no pickup- a miss
                            onMissedCall(savedNumber, callStartTime);
                        } else if (isIncoming) {
                            onIncomingCallEnded(savedNumber, callStartTime,
                                    new Date());
                        } else {
                            onOutgoingCallEnded(savedNumber, callStartTime,
                                    new Date());
                        }
                        break;
                }
                // Updated only after dispatch so the idle branch can still tell a miss from an
                // answered call.
                lastState = state;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // We listen to two intents. The new outgoing call only tells us of
            // an outgoing call. We use it to get the number.

            savedContext = context;

            if (listener == null)
            {
                listener = new PhonecallStartEndDetector();
            }

            // The dialled number arrives only in the outgoing-call broadcast, so it is stored
            // before the off-hook state reaches the listener.
            if (intent.getAction().equals(ACTION_OUT))
            {
                listener.setOutgoingNumber(intent.getExtras().getString(Intent.EXTRA_PHONE_NUMBER));
            }
            else
            {
                TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Every phone-state broadcast registers the same listener for call-state changes;
                // the listener then drives the callbacks.
                telephony.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
            }

        }
    }

}
