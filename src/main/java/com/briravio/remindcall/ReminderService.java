/*
 * Runs when a reminder fires. It loads the reminder row named by the intent's _id extra, posts a
 * notification for it and, for some repeat intervals, writes a new time back to the database and
 * re-arms the alarm. doReminderWork picks a branch by the row's interval text. Each branch that
 * notifies makes the same choice: a picture notification when the contact's photo can be read, a
 * text notification otherwise. MONTHLY and YEARLY advance the stored time by one calendar unit and
 * re-arm through ReminderManager; WEEKLY notifies only when today's digit in interval_sub is 1;
 * DAILY only notifies; CUSTOM and the fixed short intervals rewrite the row with the archive flag.
 * Both builders attach call, sms and snooze actions that broadcast to NotificationReceiver with
 * the row id, and apply light, vibration and sound settings from CustomSharedPreference.
 */
package com.briravio.remindcall;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.briravio.remindcall.adapters.RemindersDbAdapter;
import com.briravio.remindcall.utils.Constants;
import com.briravio.remindcall.utils.ContactDetails;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Both fields below are instance state, so whatever one reminder leaves in them is still there
 * when the same instance handles the next one.
 */
public class ReminderService extends WakeReminderIntentService {
	/**
	 * Used only to fetch a contact photo stream by phone number; one instance serves every
	 * reminder this service handles.
	 */
	ContactDetails objContactDetails = new ContactDetails();
	/**
	 * Holds the most recently decoded contact photo. Each branch that finds a photo overwrites it
	 * before passing it to showBigImageNotification, and nothing else ever clears it.
	 */
	Bitmap bigPicture = null;

	public ReminderService() {
		super("ReminderService");
	}

	@SuppressLint("NewApi")
	@Override
	void doReminderWork(Intent intent) {
		Log.d("ReminderService", "doReminderWork()");
		Bundle extras = intent.getExtras();
		// The row id must arrive as a long under _id; Bundle.getLong returns 0 when the key is
		// absent, so such an intent looks up row 0.
		long rowId = extras.getLong("_id");
		Log.d("CreateReminder", "doReminderWork() : row Id : " + rowId);
		// The adapter opened here is closed at the end of the method, after the cursor, whichever
		// branch ran.
		RemindersDbAdapter mDBHelper = new RemindersDbAdapter(this);
		mDBHelper.open();
		Cursor c = mDBHelper.fetchReminder(rowId);
		SimpleDateFormat sdf;
		Date d;
		// Nothing is posted or written unless the query returns at least one row; an unknown id
		// only closes the cursor and the database.
		if (c != null && c.moveToFirst()) {
			String name, number, notes, interval, type;

			name = c.getString(c.getColumnIndex("name"));
			number = c
					.getString(c.getColumnIndex("number"));
			notes = c.getString(c.getColumnIndex("note"));
			interval = c.getString(c
					.getColumnIndex("interval"));
			c.getString(c
					.getColumnIndex("other"));
			type = c.getString(c
					.getColumnIndex("type"));
			// For WEEKLY reminders this int is read as a string of decimal digits, one per
			// weekday, where a 1 marks a day to notify; the other branches pass it back unchanged
			// to updateReminder.
			int interval_sub = c.getInt(c
					.getColumnIndex("interval_sub"));
			// One formatter both parses and writes the text form of reminder_date_time: day,
			// month, four-digit year, then 24-hour time with seconds. Locale.US keeps the digits
			// ASCII whatever the device locale.
			sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);

			// Only the MONTHLY and YEARLY branches use this manager to cancel and set the alarm.
			ReminderManager reminderMgr = new ReminderManager(this);
			// Interval names match case-insensitively. A value that matches none of the branches
			// posts nothing and leaves the row untouched.
			if (interval.equalsIgnoreCase("MONTHLY")) {
				// Call for notification
				if (name != null) {
					// The photo lookup runs only when the row has a contact name; rows without a
					// name always get the text notification, titled with the number.
					InputStream photoStream = objContactDetails
							.getContactPhoto(this, number);
					if (photoStream != null) {
						bigPicture = BitmapFactory
								.decodeStream(new BufferedInputStream(
										photoStream));
						showBigImageNotification(number, name, notes, rowId,
								bigPicture);
					} else {
						showExpandableTextNotification(number, name, notes,
								rowId);
					}

				} else {
					showExpandableTextNotification(number, name, notes, rowId);
				}
				String dateTime = c
						.getString(c
								.getColumnIndex("reminder_date_time"));
				// d is reset before parsing; text that does not parse falls back to the stored
				// millisecond time, which holds the same moment.
				d = null;
				try {
					d = sdf.parse(dateTime);
				} catch (ParseException e) {
					e.printStackTrace();
					d = new Date(c.getLong(c.getColumnIndex("long_date_time")));
				}
				/** PASS the parsed date into a calendar object */
				Calendar cal = Calendar.getInstance();

				// The Calendar and the formatter both use the device's default time zone, so
				// adding a month keeps the same wall-clock time of day.
				cal.setTime(d);
				/** add one month to the reminder date/time */
				cal.add(Calendar.MONTH, 1);
				// Calendar.add clamps the day when the next month is shorter: day 31 followed by a
				// 30-day month becomes day 30. Because that result is stored, later months keep
				// the smaller day.
				d = cal.getTime();
				String reminderDateTime = sdf.format(d);

				// Update next monthly date
				boolean updateisSuccess = mDBHelper.updateReminder(rowId,
						number, notes, reminderDateTime, interval, name,
						interval_sub, "", "", Constants.NOT_ARCHIVE, type, cal.getTimeInMillis());
				// The alarm for this row is cancelled only when the row update reports success;
				// setReminder below runs in either case with the advanced calendar.
				if (updateisSuccess) {
					reminderMgr.cancelAlarm(rowId);
				}
				// The text and the milliseconds written to the row both come from cal, so the
				// stored next time and the new alarm describe the same moment.
				reminderMgr.setReminder(rowId, cal);

			} else if (interval.equalsIgnoreCase("YEARLY")) {
				// Call for notification
				if (name != null) {
					InputStream photoStream = objContactDetails
							.getContactPhoto(this, number);
					if (photoStream != null) {
						bigPicture = BitmapFactory
								.decodeStream(new BufferedInputStream(
										photoStream));
						showBigImageNotification(number, name, notes, rowId,
								bigPicture);
					} else {
						showExpandableTextNotification(number, name, notes,
								rowId);
					}

				} else {
					showExpandableTextNotification(number, name, notes, rowId);
				}
				String dateTime = c
						.getString(c
								.getColumnIndex("reminder_date_time"));
				// Same parse-with-fallback as the monthly branch, feeding a one-year advance
				// instead.
				d = null;
				try {
					d = sdf.parse(dateTime);
				} catch (ParseException e) {
					e.printStackTrace();
					d = new Date(c.getLong(c.getColumnIndex("long_date_time")));
				}
				/** PASS the parsed date into a calendar object */
				Calendar cal = Calendar.getInstance();

				cal.setTime(d);
				/** add one year to the reminder date/time */
				cal.add(Calendar.YEAR, 1);
				// Adding one year to February 29 gives February 28, because Calendar.add clamps to
				// the last valid day of the month.
				d = cal.getTime();
				String reminderDateTime = sdf.format(d);

				// Update next yearly date
				boolean updateisSuccess = mDBHelper.updateReminder(rowId,
						number, notes, reminderDateTime, interval, name,
						interval_sub, "", "", Constants.NOT_ARCHIVE, type, cal.getTimeInMillis());
				if (updateisSuccess) {
					reminderMgr.cancelAlarm(rowId);
				}
				// Same order as the monthly branch: update the row, cancel the alarm on success,
				// then arm it for the advanced time.
				reminderMgr.setReminder(rowId, cal);

			} else if (interval.equalsIgnoreCase("WEEKLY")) {
				// Today's name comes from the device clock at run time, not from the reminder's
				// stored date. Locale.US makes the English day names below match. This branch
				// neither updates the row nor reschedules.
				SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE",
						Locale.US);
				Date date = new Date();
				String curDayName = dayFormat.format(date);

				// A day pattern stored as an int loses its leading zeros, so the text is
				// left-padded to seven characters, with index 0 for Sunday and index 6 for
				// Saturday. Example: 100010 has six digits and becomes 0100010, which notifies on
				// Monday and Friday.
				String days = String.valueOf(interval_sub);

				// Padding covers lengths up to six; text that is already seven characters long is
				// left unchanged.
				if (days.length() == 6) {
					days = "0" + days;
				} else if (days.length() == 5) {
					days = "00" + days;
				} else if (days.length() == 4) {
					days = "000" + days;
				} else if (days.length() == 3) {
					days = "0000" + days;
				} else if (days.length() == 2) {
					days = "00000" + days;
				} else if (days.length() == 1) {
					days = "000000" + days;
				} else if (days.length() == 0) {
					days = "0000000" + days;
				}

				// Call for notification
				if (curDayName.equalsIgnoreCase("Sunday")) {
					// Each day branch reads its one digit of the padded pattern and notifies only
					// when that digit is 1; any other digit posts nothing today.
					int dayFlag = Integer.parseInt(days.substring(0, 1));
					if (dayFlag == 1) {
						if (name != null) {
							InputStream photoStream = objContactDetails
									.getContactPhoto(this, number);
							if (photoStream != null) {
								bigPicture = BitmapFactory
										.decodeStream(new BufferedInputStream(
												photoStream));
								showBigImageNotification(number, name, notes,
										rowId, bigPicture);
							} else {
								showExpandableTextNotification(number, name,
										notes, rowId);
							}

						} else {
							showExpandableTextNotification(number, name,
									notes, rowId);
						}
					}
				} else if (curDayName.equalsIgnoreCase("Monday")) {
					// Index 1 of the padded pattern is Monday; the following branches step one
					// index per day.
					int dayFlag = Integer.parseInt(days.substring(1, 2));
					if (dayFlag == 1) {
						if (name != null) {
							InputStream photoStream = objContactDetails
									.getContactPhoto(this, number);
							if (photoStream != null) {
								bigPicture = BitmapFactory
										.decodeStream(new BufferedInputStream(
												photoStream));
								showBigImageNotification(number, name, notes,
										rowId, bigPicture);
							} else {
								showExpandableTextNotification(number, name,
										notes, rowId);
							}

						} else {
							showExpandableTextNotification(number, name,
									notes, rowId);
						}
					}
				} else if (curDayName.equalsIgnoreCase("Tuesday")) {
					int dayFlag = Integer.parseInt(days.substring(2, 3));
					if (dayFlag == 1) {
						if (name != null) {
							InputStream photoStream = objContactDetails
									.getContactPhoto(this, number);
							if (photoStream != null) {
								bigPicture = BitmapFactory
										.decodeStream(new BufferedInputStream(
												photoStream));
								showBigImageNotification(number, name, notes,
										rowId, bigPicture);
							} else {
								showExpandableTextNotification(number, name,
										notes, rowId);
							}

						} else {
							showExpandableTextNotification(number, name,
									notes, rowId);
						}
					}
				} else if (curDayName.equalsIgnoreCase("Wednesday")) {
					int dayFlag = Integer.parseInt(days.substring(3, 4));
					if (dayFlag == 1) {
						if (name != null) {
							InputStream photoStream = objContactDetails
									.getContactPhoto(this, number);
							if (photoStream != null) {
								bigPicture = BitmapFactory
										.decodeStream(new BufferedInputStream(
												photoStream));
								showBigImageNotification(number, name, notes,
										rowId, bigPicture);
							} else {
								showExpandableTextNotification(number, name,
										notes, rowId);
							}

						} else {
							showExpandableTextNotification(number, name,
									notes, rowId);
						}
					}
				} else if (curDayName.equalsIgnoreCase("Thursday")) {
					int dayFlag = Integer.parseInt(days.substring(4, 5));
					if (dayFlag == 1) {
						if (name != null) {
							InputStream photoStream = objContactDetails
									.getContactPhoto(this, number);
							if (photoStream != null) {
								bigPicture = BitmapFactory
										.decodeStream(new BufferedInputStream(
												photoStream));
								showBigImageNotification(number, name, notes,
										rowId, bigPicture);
							} else {
								showExpandableTextNotification(number, name,
										notes, rowId);
							}

						} else {
							showExpandableTextNotification(number, name,
									notes, rowId);
						}
					}
				} else if (curDayName.equalsIgnoreCase("Friday")) {
					int dayFlag = Integer.parseInt(days.substring(5, 6));
					if (dayFlag == 1) {
						if (name != null) {
							InputStream photoStream = objContactDetails
									.getContactPhoto(this, number);
							if (photoStream != null) {
								bigPicture = BitmapFactory
										.decodeStream(new BufferedInputStream(
												photoStream));
								showBigImageNotification(number, name, notes,
										rowId, bigPicture);
							} else {
								showExpandableTextNotification(number, name,
										notes, rowId);
							}

						} else {
							showExpandableTextNotification(number, name,
									notes, rowId);
						}
					}
				} else if (curDayName.equalsIgnoreCase("Saturday")) {
					// substring(6) takes everything from index 6 on, which is the single Saturday
					// digit when the pattern is exactly seven characters.
					int dayFlag = Integer.parseInt(days.substring(6));
					if (dayFlag == 1) {
						if (name != null) {
							InputStream photoStream = objContactDetails
									.getContactPhoto(this, number);
							if (photoStream != null) {
								bigPicture = BitmapFactory
										.decodeStream(new BufferedInputStream(
												photoStream));
								showBigImageNotification(number, name, notes,
										rowId, bigPicture);
							} else {
								showExpandableTextNotification(number, name,
										notes, rowId);
							}

						} else {
							showExpandableTextNotification(number, name,
									notes, rowId);
						}
					}
				}

			} else if (interval.equalsIgnoreCase("DAILY")) {
				// Call for notification
				if (name != null) {
					// DAILY only notifies; neither the row nor the alarm is changed in this
					// branch.
					InputStream photoStream = objContactDetails
							.getContactPhoto(this, number);
					if (photoStream != null) {
						bigPicture = BitmapFactory
								.decodeStream(new BufferedInputStream(
										photoStream));
						showBigImageNotification(number, name, notes, rowId,
								bigPicture);
					} else {
						showExpandableTextNotification(number, name, notes,
								rowId);
					}

				} else {
					showExpandableTextNotification(number, name, notes, rowId);
				}

			} else if (interval.equalsIgnoreCase("CUSTOM")
					|| interval.equalsIgnoreCase("1 HOUR")
					|| interval.equalsIgnoreCase("2 HOURS")
					|| interval.equalsIgnoreCase("5 MIN")
					|| interval.equalsIgnoreCase("10 MIN")
					|| interval.equalsIgnoreCase("15 MIN")
					|| interval.equalsIgnoreCase("30 MIN")) {

				// Call for notification
				if (name != null) {
					// These intervals notify exactly as DAILY does, then rewrite the row below.
					InputStream photoStream = objContactDetails
							.getContactPhoto(this, number);
					if (photoStream != null) {
						bigPicture = BitmapFactory
								.decodeStream(new BufferedInputStream(
										photoStream));
						showBigImageNotification(number, name, notes, rowId,
								bigPicture);
					} else {
						showExpandableTextNotification(number, name, notes,
								rowId);
					}

				} else {
					showExpandableTextNotification(number, name, notes, rowId);
				}

				// For these intervals the stored date/time is written back unchanged. Only the
				// flag argument differs from the other branches: REMINDER_ARCHIVE here,
				// NOT_ARCHIVE for MONTHLY and YEARLY.
				String reminderDateTime = c
						.getString(c
								.getColumnIndex("reminder_date_time"));

				// The parsed time only supplies the millisecond value written back with the
				// unchanged text; if parsing fails, long_date_time supplies it instead.
				d = null;
				try {
					d = sdf.parse(reminderDateTime);
				} catch (ParseException e) {
					e.printStackTrace();
					d = new Date(c.getLong(c.getColumnIndex("long_date_time")));
				}
				Calendar cal = Calendar.getInstance();
				cal.setTime(d);

				// Only the row is rewritten here; no alarm is set or cancelled in this branch.
				mDBHelper.updateReminder(rowId,
						number, notes, reminderDateTime, interval, name,
						interval_sub, "", "", Constants.REMINDER_ARCHIVE, type, cal.getTimeInMillis());
			}
		}
		// The cursor is closed whether or not a row was found, then the adapter that was opened at
		// the start.
		if (c != null) {
			c.close();
		}
		mDBHelper.close();
	}

	/**
	 * Posts a text notification for the reminder. The expanded view shows the full note, or a
	 * call-or-sms prompt when the note is empty.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void showExpandableTextNotification(String number, String name,
			String notes, long rowId) {

		// A reminder without a contact name is titled with its phone number, and the prompt below
		// uses the number too.
		if (name == null) {
			name = number;
		}

		// Construct call intent
		Intent mainIntent = new Intent(this, NotificationReceiver.class);
		// The three intents differ only in their action string, which tells call, sms and snooze
		// apart; each carries the row id as a long extra.
		mainIntent.setAction("NOTIFY_CALL");
		mainIntent.putExtra("rowId", rowId);
		// The two flags are separate bits, so adding them gives the same value as OR-ing them.
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				+ Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// All three PendingIntents use (int) rowId as the request code. Their actions differ, so
		// the system keeps them as distinct entries, and FLAG_UPDATE_CURRENT refreshes the extras
		// of an existing entry for the same reminder.
		PendingIntent pendingMainIntent = PendingIntent.getBroadcast(this,
				(int) rowId, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Construct SMS intent
		Intent SMSIntent = new Intent(this, NotificationReceiver.class);
		SMSIntent.setAction("NOTIFY_SMS");
		SMSIntent.putExtra("rowId", rowId);
		SMSIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				+ Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingSMSIntent = PendingIntent.getBroadcast(this,
				(int) rowId, SMSIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Construct Snooze intent
		Intent snoozeIntent = new Intent(this, NotificationReceiver.class);
		snoozeIntent.setAction("NOTIFY_SNOOZE");
		snoozeIntent.putExtra("rowId", rowId);
		snoozeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				+ Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingSnoozeIntent = PendingIntent.getBroadcast(this,
				(int) rowId, snoozeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
				this);

		// notes must not be null here. An empty note is replaced by a prompt naming the contact or
		// the number, both collapsed and expanded.
		if (notes.length() > 0) {
			notificationBuilder.setContentText(notes);
			notificationBuilder.setStyle(new NotificationCompat.BigTextStyle()
					.bigText(notes));
		} else {

			notificationBuilder
					.setContentText("Do you want to call or sms to " + name);
			notificationBuilder
					.setStyle(new NotificationCompat.BigTextStyle()
							.bigText("Do you want to call or sms to " + name));

		}
		notificationBuilder.setContentTitle(name);
		notificationBuilder.setSmallIcon(getNotificationIcon());
		// With no contact photo, the large icon is the app's launcher image.
		Bitmap contactImage = BitmapFactory.decodeResource(getResources(),
				R.mipmap.ic_launcher);
		notificationBuilder.setLargeIcon(contactImage);
		notificationBuilder.addAction(R.mipmap.ic_stat_call, "call",
				pendingMainIntent);
		notificationBuilder.addAction(R.mipmap.ic_stat_sms, "sms",
				pendingSMSIntent);

		notificationBuilder.addAction(R.mipmap.ic_stat_snooze, "snooze",
				pendingSnoozeIntent);
		// Auto-cancel removes the notification when its body is tapped.
		notificationBuilder.setAutoCancel(true);

		CustomSharedPreference objCustomSharedPreference = new CustomSharedPreference(
				this);
		// The preference defaults are true, so lights and vibration stay on until the user
		// switches them off. The light blinks white, 1 ms on and 1 ms off.
		boolean isLightOnNoti = objCustomSharedPreference
				.getBooleanFromPreference("isLightOnNoti", true);
		if (isLightOnNoti) {
			notificationBuilder.setLights(Color.WHITE, 1, 1);
		}

		// The pattern waits 500 ms, then vibrates for 1000 ms.
		boolean isNotifyVibrate = objCustomSharedPreference
				.getBooleanFromPreference("isVibrate", true);
		if (isNotifyVibrate) {
			notificationBuilder.setVibrate(new long[] { 500, 1000 });
		}

		AudioManager audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audioManager.getRingerMode();
		// In silent ringer mode, isVibrateOnSilent sets the same pattern independently, so it can
		// turn vibration on even when isVibrate is false.
		if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
			boolean vibrateOnSilent = objCustomSharedPreference
					.getBooleanFromPreference("isVibrateOnSilent", true);
			if (vibrateOnSilent)
				notificationBuilder.setVibrate(new long[] { 500, 1000 });
		}

		// The saved sound URI string falls back to the system's default notification sound when no
		// preference is stored.
		String selectedNotificationSound = objCustomSharedPreference
				.getStringFromPreference("SelectedNotiSoundUri",
						RingtoneManager.getDefaultUri(
								RingtoneManager.TYPE_NOTIFICATION).toString());
		Uri soundUri = Uri.parse(selectedNotificationSound);
		notificationBuilder.setSound(soundUri);

		// The notification id is the row id cast to int, so a later notification for the same
		// reminder replaces the earlier one instead of stacking.
		mNotificationManager.notify((int) rowId, notificationBuilder.build());

	}

	/**
	 * Picks the small icon by platform level: LOLLIPOP and newer get ic_stat_alarm_on, older
	 * versions get ic_access_alarms.
	 */
	private int getNotificationIcon() {
		boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
		return useWhiteIcon ? R.mipmap.ic_stat_alarm_on
				: R.mipmap.ic_access_alarms;

	}

	/**
	 * Builds the same notification as showExpandableTextNotification, but with BigPictureStyle.
	 * The contact photo is shown expanded and also used as the large icon, and the note or prompt
	 * becomes the summary text. The bigPicture parameter shadows the field of the same name.
	 */
	private void showBigImageNotification(String number, String name,
			String notes, long rowId, Bitmap bigPicture) {
		NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
		// Without a name, the number becomes the expanded title and, through name, the collapsed
		// title and the prompt.
		if (name != null) {
			bigPictureStyle.setBigContentTitle(name);
		} else {
			bigPictureStyle.setBigContentTitle(number);
			name = number;
		}
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
				this);

		// Same note-or-prompt rule as the text notification, here written to both the content text
		// and the style's summary.
		if (notes.length() > 0) {
			notificationBuilder.setContentText(notes);
			bigPictureStyle.setSummaryText(notes);
		} else {

			notificationBuilder
					.setContentText("Do you want to call or sms to " + name);
			bigPictureStyle.setSummaryText("Do you want to call or sms to "
					+ name);
		}
		bigPictureStyle.bigPicture(bigPicture);

		// Same actions, extras and request codes as the text notification, so either builder
		// refreshes the same three PendingIntents for a reminder.
		Intent mainIntent = new Intent(this, NotificationReceiver.class);
		mainIntent.setAction("NOTIFY_CALL");
		mainIntent.putExtra("rowId", rowId);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				+ Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingMainIntent = PendingIntent.getBroadcast(this,
				(int) rowId, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Construct SMS intent
		Intent SMSIntent = new Intent(this, NotificationReceiver.class);
		SMSIntent.setAction("NOTIFY_SMS");
		SMSIntent.putExtra("rowId", rowId);
		SMSIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				+ Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingSMSIntent = PendingIntent.getBroadcast(this,
				(int) rowId, SMSIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Construct Snooze intent
		Intent snoozeIntent = new Intent(this, NotificationReceiver.class);
		snoozeIntent.setAction("NOTIFY_SNOOZE");
		snoozeIntent.putExtra("rowId", rowId);
		snoozeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				+ Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingSnoozeIntent = PendingIntent.getBroadcast(this,
				(int) rowId, snoozeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationBuilder.setContentTitle(name);
		notificationBuilder.setSmallIcon(getNotificationIcon());
		// The decoded photo also serves as the large icon here, where the text notification uses
		// the launcher image.
		notificationBuilder.setLargeIcon(bigPicture);

		notificationBuilder.addAction(R.mipmap.ic_stat_call, "call",
				pendingMainIntent);
		notificationBuilder.addAction(R.mipmap.ic_stat_sms, "sms",
				pendingSMSIntent);
		notificationBuilder.addAction(R.mipmap.ic_stat_snooze, "snooze",
				pendingSnoozeIntent);

		notificationBuilder.setStyle(bigPictureStyle);
		notificationBuilder.setAutoCancel(true);

		// Light, vibration, silent-mode and sound handling match the text notification step for
		// step.
		CustomSharedPreference objCustomSharedPreference = new CustomSharedPreference(
				this);
		boolean isLightOnNoti = objCustomSharedPreference
				.getBooleanFromPreference("isLightOnNoti", true);
		if (isLightOnNoti) {
			notificationBuilder.setLights(Color.WHITE, 1, 1);
		}

		boolean isNotifyVibrate = objCustomSharedPreference
				.getBooleanFromPreference("isVibrate", true);
		if (isNotifyVibrate) {
			notificationBuilder.setVibrate(new long[] { 500, 1000 });
		}

		AudioManager audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audioManager.getRingerMode();
		if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
			boolean vibrateOnSilent = objCustomSharedPreference
					.getBooleanFromPreference("isVibrateOnSilent", true);
			if (vibrateOnSilent)
				notificationBuilder.setVibrate(new long[] { 500, 1000 });
		}

		String selectedNotificationSound = objCustomSharedPreference
				.getStringFromPreference("SelectedNotiSoundUri",
						RingtoneManager.getDefaultUri(
								RingtoneManager.TYPE_NOTIFICATION).toString());
		Uri soundUri = Uri.parse(selectedNotificationSound);
		notificationBuilder.setSound(soundUri);

		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posted under the same (int) rowId id as the text notification, so a reminder shows at
		// most one notification, of either style.
		mNotificationManager.notify((int) rowId, notificationBuilder.build());
	}
}
