/*
 * Holds the constants shared across the app: SharedPreferences keys, field and extra names for
 * reminder and call records, call and repeat type labels, preset durations and fixed text. Stored
 * settings are found only by these key strings, so changing a key's text leaves values already
 * saved under the old text unread.
 */
package com.briravio.remindcall.utils;

public class Constants {
    /**
     * Shared preference Keys
     */
    public final static String IS_NOTIFY_VIBRATE = "isNotifyVibrate";
    /**
     * Each key string names one stored value, so no two keys may share a string or their settings
     * would overwrite each other.
     */
    public final static String PREF_DEFAULT_MESSAGE_ON_MISSED_CALL = "DefaultMessageOnMissedCall";
    /**
     * Holds the picked notification tone's URI as a string. SoundSettingActivity parses it with
     * Uri.parse and falls back to the default notification sound's URI when the key is absent.
     */
    public final static String PREFS_SELECTED_NOTI_SOUND_URI = "SelectedNotiSoundUri";
    /**
     * Stores the display name resolved for that URI at the moment the tone is picked.
     */
    public final static String PREFS_SELECTED_NOTI_SOUND_NAME = "SelectedNotiSoundName";
    public final static String PREFS_IS_LIGHT_ON_NOTI = "isLightOnNoti";
    public final static String PREFS_IS_NOTES_SHOWN = "isNotesShown";
    public final static String PREFS_IS_MSG_ON_REJECTED_CALL = "isMsgOnRejectedCall";
    public final static String PREFS_IS_MSG_ON_MISSED_CALL = "isMsgOnMissedCall";
    /**
     * SoundSettingActivity reads this with a default of true and, when it is false, disables the
     * vibrate-on-silent control.
     */
    public final static String PREFS_IS_VIBRATE = "isVibrate";
    public final static String PREFS_IS_AUTO_REMIND_ENABLE="isAutoRemindEnable";
    public final static String PREFS_IS_VIBRATE_ON_SILENT = "isVibrateOnSilent";
    public final static String PREFS_DEFAULT_REMINDER_TIME = "DefaultReminderTime";
    public final static String PREFS_SNOOZE_TIME = "snoozeTime";
    public final static String PREFS_MESSAGE1 = "message1";
    public final static String PREFS_MESSAGE2 = "message2";
    public final static String PREFS_MESSAGE3 = "message3";
    public final static String PREFS_MESSAGE4 = "message4";
    public final static String PREFS_MESSAGE5 = "message5";
    public final static String PREFS_MESSAGE6 = "message6";
    public final static String NOTES_BACKGROUND_COLOR = "notes_background_color";
    public static final String PREFS_OUTGOING_UI="outgoingUI";
    public static final String PREFS_MISSED_UI="missedUI";
    public static final String PREFS_INCOMING_UI="incomingUI";
    /**
     * Names for contact, reminder and call record fields.
     */
    public static final String NAME = "name"; // Contact Name
    public static final String PHONENUMBER = "Number"; // Contact number
    public static final String DESCRIPTION = "Description"; // Reminder Description
    public static final String DATETIME = "DateTime";
    public static final String ROW_ID = "rowID";
    public static final String CALL_TYPE = "CallType";
    public static final String CALL_DATE_TIME = "CallDateTime";
    public static final String CALL_NUMBER = "CallNumber";
    public static final String CALL_DURATION = "CallDuration";
    /**
     * Call type labels.
     */
    public static final String CALL = "CALL";
    public static final String MISSED = "MISSED";
    public static final String INCOMING = "INCOMING";
    public static final String OUTGOING = "OUTGOING";
    /**
     * Reminder Archive status and it's ref. value
     */
    public static final int NOT_ARCHIVE = 0;
    public static final int REMINDER_ARCHIVE = 1;
    public static final int INTERVAL_SUB = 0;
    public static final String INTERVAL = "Interval";


    /**
     * Snooze length as a whole number of minutes, unlike the text duration labels further down.
     */
    public static final int SNOOZE_TIME_MINUTE = 10;
    public static final String SELECTED_BACKGROUND="selected_background";
    /**
     * Colour given as a #RRGGBB hex string, so it must be parsed before it can be applied to a
     * view.
     */
    public static final String DEFAULT_BG_COLOR_NOTES="#125688";
    /*Repeated types */
    public static final String DAILY = "DAILY";
    public static final String WEEKLY = "WEEKLY";
    public static final String MONTHLY = "MONTHLY";
    public static final String YEARLY = "YEARLY";
    public static final String CUSTOM = "CUSTOM";
    /**
     * Three-letter weekday codes, starting with Sunday.
     */
    public static final String SUN="SUN";
    public static final String MON="MON";
    public static final String TUE="TUE";
    public static final String WED="WED";
    public static final String THU="THU";
    public static final String FRI="FRI";
    public static final String SAT="SAT";

    /**
     * Plain integer constants one through seven, each equal to the number in its name.
     */
    public static final int _1 = 1;
    public static final int _2 = 2;
    public static final int _3 = 3;
    public static final int _4 = 4;
    public static final int _5 = 5;
    public static final int _6 = 6;
    public static final int _7 = 7;

    /**
     * Duration choices kept as display text, such as 5 MIN or 2 HOURS, rather than as numbers.
     */
    public static final String _5_MIN="5 MIN";
    public static final String _10_MIN="10 MIN";
    public static final String _15_MIN="15 MIN";
    public static final String _30_MIN="30 MIN";
    public static final String _1_HOUR="1 HOUR";
    public static final String _2_HOURS="2 HOURS";

    public static final String APP_FOLDER="RemindCallPro";
    /**
     * Fragment constants keys
     */
    public final static String NOTIFY_EDIT="NOTIFY_EDIT";
    public final static String NOTIFY_SMS="NOTIFY_SMS";
    public final static String NOTIFY_CALL="NOTIFY_CALL";
    public final static String NOTIFY_SNOOZE="NOTIFY_SNOOZE";
    /**
     * Date pattern with the day first and a 24-hour clock (HH); formatting and parsing must both
     * use it for the text to round-trip.
     */
    public final static String DD_MM_YYYY_HH_MM_SS="dd/MM/yyyy HH:mm:ss";
    public static final String ENTER_MESSAGE="Enter Message";
    public static final String DO_I_NEED_TO_CALL_BACK="Busy, Will call you after some time";
    /**
     * Names for the missed-call and rejected-call cases.
     */
    public static final String WHEN_MISSED="whenMissed";
    public static final String WHEN_REJECTED="whenRejected";
}
