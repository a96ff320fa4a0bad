/*
 * Handles taps on reminder notification actions. onReceive stores the context and passes the
 * intent to executeNotification. Given a positive rowId extra, that method cancels the
 * notification posted under that id and reads the reminder's number through RemindersDbAdapter. It
 * then routes by action name to dialling, the SMS chooser popup or the snooze popup.
 */
package com.briravio.remindcall;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.briravio.remindcall.adapters.RemindersDbAdapter;

public class NotificationReceiver extends BroadcastReceiver {
	Context mContext;
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		executeNotification(intent);
	}
	/**
	 * Handle the notification Intent
	 * @param intent
	 */
	private void executeNotification(Intent intent){
		// A missing rowId reads as 0, so intents without one, or without any extras, are ignored.
		if(intent.getExtras() != null && intent.getExtras().getLong("rowId") > 0){
			long rowId = intent.getExtras().getLong("rowId");
			//cancel notification
			NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	        // The notification id is the row id narrowed to int.
	        mNotificationManager.cancel((int) rowId);
	        
	        //fetch stored reminder details
	        RemindersDbAdapter mDBHelper = new RemindersDbAdapter(mContext);
	        mDBHelper.open();
	        Cursor remindersCursor = mDBHelper.fetchReminder(rowId);
	        // A reminder deleted while its notification showed leaves no number to act on.
	        if (remindersCursor.getCount() == 0) {
	        	remindersCursor.close();
	        	mDBHelper.close();
	        	return;
	        }
	        String number = remindersCursor.getString(remindersCursor.getColumnIndex("number"));
	        remindersCursor.close();
	        mDBHelper.close();
	        
	        // Action names compare case-insensitively; any other action only cancels the
	        // notification.
	        if(intent.getAction() != null){
	        	if(intent.getAction().equalsIgnoreCase("NOTIFY_CALL")){
		        	makeReminderCall(number);
			        
		        }else if(intent.getAction().equalsIgnoreCase("NOTIFY_SMS")){
			        sendReminderSMS(number);
			        
		        }else if(intent.getAction().equalsIgnoreCase("NOTIFY_SNOOZE")){
			        snoozeReminder(rowId);
			        
		        }
	        }
		}
	}
	
	/**
	 * Call reminder number
	 * @param number
	 */
	private void makeReminderCall(String number){
		try
        {
	    	// ACTION_DIAL opens the dialer with the number filled in and does not place the call;
	    	// NEW_TASK is required when starting an activity from a receiver's context.
	    	Intent callIntent = new Intent(Intent.ACTION_DIAL);
	    	callIntent.setData(Uri.parse("tel:"+number));
	    	callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	mContext.startActivity(callIntent);
        }
        catch(RuntimeException e){
        	// Catches failures such as no app handling the dial intent, logging them instead of
        	// letting the receiver crash.
        	Log.e("Notification Receiver", "Runtime Exception");
        }
	}
	/**
	 * SnoozeReminder
	 * @param rowId
	 */
	private void snoozeReminder(long rowId){
		// Passes the row id so the snooze popup knows which reminder to act on.
		Intent snoozeIntent =new Intent(mContext, OverlaySnoozePopupActivity.class);
        snoozeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        snoozeIntent.putExtra("rowId",rowId);
        mContext.startActivity(snoozeIntent);
        
	}
	/**
	 * SMS Pre-Defined Reminder
	 * @param number
	 */
	private void sendReminderSMS(String number){
        Intent smsIntent =new Intent(mContext, OverlaySMSPopupActivity.class);
        smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        smsIntent.putExtra("number",number);
        mContext.startActivity(smsIntent);
	}

}
