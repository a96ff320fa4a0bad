/*
 * Lets the user create or edit a call reminder for one phone number by choosing a relative time (5
 * MIN to 2 HOURS) or a CUSTOM moment with an optional daily, weekly, monthly or yearly repeat,
 * then writes the row through RemindersDbAdapter and schedules the alarm through ReminderManager.
 * onCreate reads the launching intent: a rowId extra loads a stored reminder and restores its
 * options, while a CallNumber or number extra starts a new reminder for that number. Each choice
 * lives in a boolean flag that setCheckedValue keeps in step with the highlighted view by matching
 * the view's text, and the chosen weekdays are packed into the decimal digits of weekDays. A
 * single onClick serves the main screen and the repeat popup built by weeklyPopup, and
 * createReminder reads the flags in a fixed order to compute, store and schedule the time. Date
 * and time come back from picker fragments through the DateListener and TimeListener callbacks,
 * and the note can be dictated through the speech recognizer.
 */
package com.briravio.remindcall;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briravio.remindcall.adapters.RemindersDbAdapter;
import com.briravio.remindcall.fragment.DateFragment;
import com.briravio.remindcall.fragment.TimeFragment;
import com.briravio.remindcall.listener.DateListener;
import com.briravio.remindcall.listener.TimeListener;
import com.briravio.remindcall.utils.Constants;
import com.briravio.remindcall.utils.ContactDetails;
import com.briravio.remindcall.utils.CustomTypeface;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Acts as the click listener for its own views, for the popup views and for the picker fragments,
 * so every callback lands on the flags and fields below.
 */
public class CreateReminder extends AppCompatActivity implements DateListener, TimeListener, View.OnClickListener {

    public static final String TAG = "CreateReminder";//Tag for log
    /**
     * Pattern for the reminder_date_time text written to the database; onCreate splits a stored
     * value on its single space into the date part for the date button and the HH:mm:ss part for
     * the time button.
     */
    public static final String DATE_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss";//Date and time format.
    /**
     * Repeat popup, rebuilt on each weeklyPopup call; the Set button handler in onClick dismisses
     * whichever instance was built last.
     */
    private PopupWindow mPopupWindow;
    private FloatingActionButton fabCreate;
    /**
     * Shows the contact photo or the default image, both set by showNameAndImage.
     */
    private ImageView imvPersonImage;
    private TextView tvName;
    /**
     * Shows the chosen repeat. It is enabled only while CUSTOM is selected, and a click on it
     * opens weeklyPopup.
     */
    private TextView m_tvRepeat;//TextView ID for repeat Textview or Repeat option
    /**
     * Created at the end of onCreate, opened in onResume and closed in onPause, so it is open
     * whenever createReminder runs from a click.
     */
    private RemindersDbAdapter mDbHelper;//Database helper for adding update, delete reminder
    LinearLayout m_subrepetitive_layout;
    private Button m_btn_date;//Button to set date picker
    private Button m_btn_time;//Button to set time picker
    private EditText m_txt_reminder_Message;//Edit field whre user can set reminder message
    private LinearLayout mLinearLayout;//Specified Linear layour to show popupwindo
    /**
     * Root area that receives the randomly chosen background from selectRandomImage.
     */
    private RelativeLayout backgroundRelativeLayout;
    /**
     * Request code that onActivityResult matches to recognize the speech recognizer's answer.
     */
    private final static int REQ_CODE_SPEECH_INPUT = 5;//Defined intent code for speech input.
    /**
     * Day views inside the repeat popup. They stay null until weeklyPopup first runs and are
     * rebound to the fresh popup views each time it runs, so every helper that touches them needs
     * the popup to exist.
     */
    private TextView m_tvSun;
    private TextView m_tvMon;
    private TextView m_tvTues;
    private TextView m_tvWed;
    private TextView m_tvThu;
    private TextView m_tvFri;
    private TextView m_tvSat;
    private TextView m_tvDaily;

    /**
     * Repeat option views in the popup, rebound by weeklyPopup in the same way as the day views.
     */
    private TextView m_tvWeekly;//TextView for weekly repeate
    private TextView m_tvYearly;//TextView for yearly repeat
    private TextView m_tvMonthly;//TextView for Monthly repeat
    /**
     * Day flags change only through setCheckedValue, so each one tracks whether its day view is
     * highlighted; onClick relies on this to add or subtract a day's digit just once.
     */
    private boolean b_Sun;  //Set true if sunday is set for weekly repeat
    private boolean b_Mon;//Set true if Monday is set for weekly repeat
    private boolean b_Tue;//Set true if Tuesday is set for weekly repeat
    private boolean b_Wed;//Set true if Wednesday is set for weekly repeat
    private boolean b_Thu;//Set true if Thursday is set for weekly repeat
    private boolean b_Fri; //Set true if Friday is set for weekly repeat
    private boolean b_Sat;//Set true if Saturday is set for weekly repeat
    /**
     * Relative option views on the main screen; picking one makes createReminder store the current
     * time plus that offset.
     */
    private TextView m_tv5Min;  //TextView for 5 minute onwards repeat
    private TextView m_tv10Min; //TextView for 10 minute onwards repeat
    private TextView m_tv15Min;//TextView for 15 minute onwards repeat
    private TextView m_tv30Min;//TextView for 30 minute onwards repeat
    private TextView m_tv1Hour;//TextView for onehour onwards repeat
    private TextView m_tv2Hours;//TextView for 2 hours onwards repeat
    private TextView m_tvCustom; //TextView for custom repeat
    /**
     * The relative-time flags and the repeat flags are separate groups that can be true together;
     * createReminder checks them in a fixed order, 5 MIN first and CUSTOM last, and acts on the
     * first true one.
     */
    boolean b_tvDaily = false;   //Set true if user select daily
    boolean b_tvMonthly = false; //Set true if user select monthly
    boolean b_tvWeekly = false;  //Set true if user select weekly
    boolean b_tvYearly = false;  //Set true if user select yearly
    boolean b_tv5Min = false;    //Set true if user select 5 minute
    boolean b_tv10Min = false;   //Set true if user select 10 minute
    boolean b_tv15Min = false;   //Set true if user select 15 minute
    boolean b_tv30Min = false;   //Set true if user select 30 minute
    boolean b_tv1Hour = false;   //Set true if user select onehour
    boolean b_tv2Hour = false;   //Set true if user select 2Hours
    boolean b_tvCustom = false;  //Set true if user select custom option
    /**
     * Example: Mon and Fri selected give 100000 + 10 = 100010.
     */
    int weekDays = 0;            //Selected week days, one decimal digit per day from Sunday (1000000) to Saturday (1)
    /**
     * Row being edited, read from the rowId extra. For a new reminder it receives the id returned
     * by createReminder before the alarm is set, and it is narrowed to int when an alarm is
     * cancelled.
     */
    private long rowId; //id for reminder set in database/
    /**
     * Empty means no repeat. onClick sets it when a repeat view is toggled, onCreate fills it from
     * the stored row, and weeklyPopup reads it to restore the highlighted option.
     */
    private String interval = "";  //String for DAILY,MONTHLY,WEEKLY,YEARLY to help while popup is invoke
    /**
     * Filled by showNameAndImage from the contacts lookup; createReminder uses the phone number
     * instead while this is still null.
     */
    String name; //Name of contact to set in database before setting reminder
    String phoneNumber;//phone Number set in database/
    /**
     * Decides whether createReminder calls updateReminder on rowId or creates a new row, and
     * whether a successful update cancels the old alarm.
     */
    private boolean isReminderEdit = false;//check if reminder is editing or creating
    /**
     * Set when the screen is launched with CallNumber, or with number but without the newTask
     * extra.
     */
    boolean isActivityNewTask = false;//True if MainActivity has to be started when leaving this screen

    /**
     * Up navigation. When this screen was opened on its own task it starts MainActivity in a new
     * task and finishes; otherwise it acts like Back.
     */
    @Override
    public boolean onSupportNavigateUp() {
        if (isActivityNewTask == true) {
            Intent i = new Intent();
            i.setClassName("com.briravio.remindcall", "com.briravio.remindcall.MainActivity");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        } else {
            onBackPressed();
        }
        return true;
    }

    /**
     * Builds the screen, then reads the extras. rowId loads a saved reminder for editing, and
     * CallNumber or number start a new reminder for that number; the first of these keys found
     * wins.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_reminder);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Binds views and listeners; it must run before the calls below, which all use the bound
        // views.
        findViewById();
        selectRandomImage();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Fills date and time with the current moment; in edit mode the stored row overwrites both
        // below.
        getCurrentDateTime();
        Intent intent = getIntent();
        // Without extras nothing below runs, so phoneNumber stays null and the screen shows only
        // the defaults.
        if (intent.getExtras() != null) {
            if (intent.getExtras().containsKey("rowId")) {
                isReminderEdit = true;
                // Read with getInt, so the caller has to put the id as an int extra.
                rowId = intent.getExtras().getInt("rowId");
                // Local adapter, opened and closed around this single read; the field mDbHelper is
                // created only at the end of onCreate.
                RemindersDbAdapter mDbHelper = new RemindersDbAdapter(this);
                mDbHelper.open();
                // The columns are read without moving the cursor, so fetchReminder has to return
                // it already positioned on the row.
                Cursor cursor = mDbHelper.fetchReminder(rowId);
                name = cursor.getString(cursor.getColumnIndex("name"));
                phoneNumber = cursor.getString(cursor.getColumnIndex("number"));
                String dateTime = cursor.getString(cursor.getColumnIndex("reminder_date_time"));
                String notes = cursor.getString(cursor.getColumnIndex("note"));
                interval = cursor.getString(cursor.getColumnIndex("interval"));
                cursor.getString(cursor.getColumnIndex("other"));
                cursor.getString(cursor.getColumnIndex("type"));
                // Packed weekday digits for WEEKLY rows; createReminder writes 0 here for every
                // other interval.
                weekDays = cursor.getInt(cursor.getColumnIndex("interval_sub"));
                cursor.close();
                mDbHelper.close();
                // Shows the contact's name and photo and sets the name field used when the
                // reminder is saved again.
                showNameAndImage(phoneNumber);
                m_txt_reminder_Message.setText(notes);
                // The stored format has one space, so index 0 is dd/MM/yyyy and index 1 is
                // HH:mm:ss.
                String[] splittedDate = dateTime.split(" ");
                // At this point all repeat flags are still false, so setRepetative only enables
                // the time button and leaves the label alone; customOptionSelected then highlights
                // CUSTOM and enables date, time and repeat.
                if (interval.equalsIgnoreCase("CUSTOM")) {
                    enableTimeDateButton(m_btn_time);
                    enableTimeDateButton(m_btn_date);
                    m_btn_date.setText(splittedDate[0]);
                    m_btn_time.setText(splittedDate[1]);
                    setRepetative();
                    customOptionSelected();
                } else {
                    // Relative options keep date and time greyed out; the stored moment is only
                    // shown, because createReminder recomputes the time from now when the reminder
                    // is saved.
                    if (interval.equalsIgnoreCase("5 MIN")) {
                        disableTimeDateButton(m_btn_time);
                        disableTimeDateButton(m_btn_date);
                        m_btn_date.setText(splittedDate[0]);
                        m_btn_time.setText(splittedDate[1]);
                        _5MinOptionSelected();

                    } else if (interval.equalsIgnoreCase("10 MIN")) {
                        disableTimeDateButton(m_btn_time);
                        disableTimeDateButton(m_btn_date);
                        m_btn_date.setText(splittedDate[0]);
                        m_btn_time.setText(splittedDate[1]);
                        _10MinOptionSelected();
                    } else if (interval.equalsIgnoreCase("15 MIN")) {
                        disableTimeDateButton(m_btn_time);
                        disableTimeDateButton(m_btn_date);
                        m_btn_date.setText(splittedDate[0]);
                        m_btn_time.setText(splittedDate[1]);
                        _15MinOptionSelected();

                    } else if (interval.equalsIgnoreCase("30 MIN")) {
                        disableTimeDateButton(m_btn_time);
                        disableTimeDateButton(m_btn_date);
                        m_btn_date.setText(splittedDate[0]);
                        m_btn_time.setText(splittedDate[1]);
                        _30MinOptionSelected();
                    } else if (interval.equalsIgnoreCase("1 HOUR")) {
                        disableTimeDateButton(m_btn_time);
                        disableTimeDateButton(m_btn_date);
                        m_btn_date.setText(splittedDate[0]);
                        m_btn_time.setText(splittedDate[1]);
                        _1HourOptionSelected();
                    } else if (interval.equalsIgnoreCase("2 HOURS")) {
                        disableTimeDateButton(m_btn_time);
                        disableTimeDateButton(m_btn_date);
                        m_btn_date.setText(splittedDate[0]);
                        m_btn_time.setText(splittedDate[1]);
                        _2HoursOptionSelected();

                    } else if (interval.equalsIgnoreCase("CUSTOM")) {
                        enableTimeDateButton(m_btn_time);
                        enableTimeDateButton(m_btn_date);
                        m_btn_date.setText(splittedDate[0]);
                        m_btn_time.setText(splittedDate[1]);
                        customOptionSelected();
                    } else if (interval.equalsIgnoreCase("DAILY")) {
                        enableTimeDateButton(m_btn_time);
                        enableTimeDateButton(m_btn_date);
                        m_btn_date.setText(splittedDate[0]);
                        m_btn_time.setText(splittedDate[1]);
                        customOptionSelected();
                        b_tvDaily = true;
                        m_tvRepeat.setText(R.string.repeat_daily);
                    } else if (interval.equalsIgnoreCase("WEEKLY")) {
                        enableTimeDateButton(m_btn_time);
                        enableTimeDateButton(m_btn_date);
                        m_btn_date.setText(splittedDate[0]);
                        m_btn_time.setText(splittedDate[1]);
                        customOptionSelected();
                        setWeeklyRepeatString();
                        b_tvWeekly = true;
                    } else if (interval.equalsIgnoreCase("MONTHLY")) {
                        enableTimeDateButton(m_btn_time);
                        enableTimeDateButton(m_btn_date);
                        m_btn_date.setText(splittedDate[0]);
                        m_btn_time.setText(splittedDate[1]);
                        customOptionSelected();
                        m_tvRepeat.setText(R.string.repeat_monthly);
                        b_tvMonthly = true;
                    } else if (interval.equalsIgnoreCase("YEARLY")) {
                        enableTimeDateButton(m_btn_time);
                        enableTimeDateButton(m_btn_date);
                        m_btn_date.setText(splittedDate[0]);
                        m_btn_time.setText(splittedDate[1]);
                        customOptionSelected();
                        m_tvRepeat.setText(R.string.repeat_yearly);
                        b_tvYearly = true;
                    }
                }
            } else if (intent.getExtras().containsKey("CallNumber")) {
                Log.d(TAG, " Number : " + intent.getExtras().getString("CallNumber"));
                phoneNumber = intent.getExtras().getString("CallNumber");
                showNameAndImage(phoneNumber);
                isActivityNewTask = true;
                isReminderEdit = false;
            } else if (intent.getExtras().containsKey("number")) {
                isReminderEdit = false;
                phoneNumber = intent.getExtras().getString("number");
                showNameAndImage(phoneNumber);
                if (intent.hasExtra("newTask")) {
                    isActivityNewTask = false;
                } else {
                    isActivityNewTask = true;
                }
            }
        }
        mDbHelper = new RemindersDbAdapter(this);
    }

    /**
     * Picks one of the 15 background drawables with equal chance. Any failure while loading is
     * printed, and the layout keeps its current background.
     */
    private void selectRandomImage() {
        try {
            Random random = new Random();
            int[] drawables = new int[]{R.mipmap.background_18, R.mipmap.background_2, R.mipmap.background_3, R.mipmap.background_4, R.mipmap.background_5, R.mipmap.background_6, R.mipmap.background_7, R.mipmap.background_8, R.mipmap.background_9, R.mipmap.background_10, R.mipmap.background_11, R.mipmap.background_12, R.mipmap.background_14, R.mipmap.background_15, R.mipmap.background_17};
            int n = random.nextInt(drawables.length);

            backgroundRelativeLayout.setBackground(ContextCompat.getDrawable(this, drawables[n]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the contact for the number and shows the contact name, or the number itself when no
     * name is found. It shows the contact photo, or the default image when there is no photo
     * stream or it cannot be decoded. It also stores the name in the name field.
     */
    private void showNameAndImage(String phoneNumber) {
        //Show selected user name and image to view
        ContactDetails objContactDetails = new ContactDetails();
        name = objContactDetails.getContactName(this, phoneNumber);
        if (name != null) {
            tvName.setText(name);
        } else {
            tvName.setText(phoneNumber);
        }
        InputStream inputStream = null;
        try {
            inputStream = objContactDetails.getContactPhoto(this, phoneNumber);
            if (inputStream != null) {
                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                Bitmap bmp = BitmapFactory.decodeStream(bufferedInputStream);
                if (bmp != null) {
                    Bitmap circularBitmap = ImageConverter.getRoundedCornerBitmap(bmp, 5000);
                    imvPersonImage.setImageBitmap(circularBitmap);
                } else {
                    Bitmap icon = ImageConverter.getRoundedCornerBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_default_image), 5000);
                    imvPersonImage.setImageBitmap(icon);
                }

                // Closing the buffered stream also closes the photo stream it wraps; an
                // IOException from reading or closing is only printed.
                bufferedInputStream.close();
            } else {
                Bitmap icon = ImageConverter.getRoundedCornerBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_default_image), 5000);
                imvPersonImage.setImageBitmap(icon);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs with onResume: the adapter is closed whenever the screen pauses and is reopened before
     * the screen takes input again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mDbHelper.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDbHelper.open();
    }

    /**
     * Runs when Set is pressed in the popup and when a CUSTOM row is loaded. It enables the time
     * button and writes the repeat label from the first repeat flag that is set; with no repeat
     * flag the label keeps its current text.
     */
    private void setRepetative() {
        enableTimeDateButton(m_btn_time);
        if (b_tvDaily) {
            m_tvRepeat.setText(R.string.repeat_daily);
        } else if (b_tvWeekly) {
            setWeeklyRepeatString();
        } else if (b_tvMonthly) {
            m_tvRepeat.setText(R.string.repeat_monthly);
        } else if (b_tvYearly) {
            m_tvRepeat.setText(R.string.repeat_yearly);
        }

    }

    /**
     * Turns weekDays into the repeat label. Example: Mon and Fri give 100010, padded to 0100010;
     * positions 1 and 5 hold 1, so the label reads "Repeat Weekly( Mon Fri )". With 0 the padded
     * text is 0000000 and the label is just "Repeat Weekly".
     */
    private void setWeeklyRepeatString() {
        String weekDaysString = String.valueOf(weekDays);
        // Left-pads to seven digits so that position 0 is Sunday, since the int form drops leading
        // zeros for the early days of the week.
        if (weekDaysString.length() == 6) {
            weekDaysString = "0" + weekDaysString;
        } else if (weekDaysString.length() == 5) {
            weekDaysString = "00" + weekDaysString;
        } else if (weekDaysString.length() == 4) {
            weekDaysString = "000" + weekDaysString;
        } else if (weekDaysString.length() == 3) {
            weekDaysString = "0000" + weekDaysString;
        } else if (weekDaysString.length() == 2) {
            weekDaysString = "00000" + weekDaysString;
        } else if (weekDaysString.length() == 1) {
            weekDaysString = "000000" + weekDaysString;
        } else if (weekDaysString.length() == 0) {
            weekDaysString = "0000000" + weekDaysString;
        }
        boolean isDaysSelected = false;
        StringBuilder stringbuilder = new StringBuilder("Repeat Weekly");
        int value;
        for (int i = 0; i < weekDaysString.length(); i++) {
            // While days are toggled through onClick each digit is 0 or 1, and only a 1 adds its
            // day name.
            value = Integer.parseInt(weekDaysString.substring(i, i + 1));
            if (value == 1) {
                if (isDaysSelected == false) {
                    stringbuilder.append("(");
                }
                isDaysSelected = true;
                switch (i) {
                    case 0:
                        stringbuilder.append(" Sun");
                        break;
                    case 1:
                        stringbuilder.append(" Mon");
                        break;
                    case 2:
                        stringbuilder.append(" Tue");
                        break;
                    case 3:
                        stringbuilder.append(" Wed");
                        break;
                    case 4:
                        stringbuilder.append(" Thu");
                        break;
                    case 5:
                        stringbuilder.append(" Fri");
                        break;
                    case 6:
                        stringbuilder.append(" Sat");
                        break;
                }//end Switch
            }
        }
        if (isDaysSelected == true) {
            stringbuilder.append(" )");
        }
        m_tvRepeat.setText(stringbuilder.toString());
    }

    /**
     * Plain style for option and repeat views; setting it also clears the matching flag through
     * setCheckedValue.
     */
    private void setUnSelectedTextView(TextView textView) {
        textView.setBackground(ContextCompat.getDrawable(this,R.drawable.white_background_for_days));
        textView.setTextColor(ContextCompat.getColor(this,R.color.black));
        setCheckedValue(textView, false);
    }

    /**
     * Highlighted style for option and repeat views; setting it also sets the matching flag.
     */
    private void setSelectedTextView(TextView textView) {
        textView.setBackground(ContextCompat.getDrawable(this, R.drawable.blue_background_for_days));
        textView.setTextColor(ContextCompat.getColor(this, R.color.white));
        setCheckedValue(textView, true);
    }

    /**
     * Un-highlighted style for the weekday buttons, using the day drawables; it clears the day's
     * flag.
     */
    private void setUnSelectedDays(TextView textView) {
        textView.setBackground(ContextCompat.getDrawable(this, R.drawable.days_unselected));
        textView.setTextColor(ContextCompat.getColor(this, R.color.black));
        setCheckedValue(textView, false);
    }

    /**
     * Highlighted style for the weekday buttons; it sets the day's flag, which onClick checks
     * before adding the day's digit.
     */
    private void setSelectedDays(TextView textView) {
        textView.setBackground(ContextCompat.getDrawable(this, R.drawable.days_selected));
        textView.setTextColor(ContextCompat.getColor(this, R.color.white));
        setCheckedValue(textView, true);
    }

    /**
     * Finds the flag by the view's displayed text, compared ignoring case, so the layout labels
     * must read DAILY, 5 MIN, SUN and so on. A view whose text matches none of them changes no
     * flag. Example: a view showing "1 Hour" sets b_tv1Hour.
     */
    private void setCheckedValue(TextView textView, boolean value) {
        if (textView.getText().toString().equalsIgnoreCase("DAILY")) {
            b_tvDaily = value;
        } else if (textView.getText().toString().equalsIgnoreCase("WEEKLY")) {
            b_tvWeekly = value;
        } else if (textView.getText().toString().equalsIgnoreCase("MONTHLY")) {
            b_tvMonthly = value;
        } else if (textView.getText().toString().equalsIgnoreCase("YEARLY")) {
            b_tvYearly = value;
        } else if (textView.getText().toString().equalsIgnoreCase("5 MIN")) {
            b_tv5Min = value;
        } else if (textView.getText().toString().equalsIgnoreCase("10 MIN")) {
            b_tv10Min = value;
        } else if (textView.getText().toString().equalsIgnoreCase("15 MIN")) {
            b_tv15Min = value;
        } else if (textView.getText().toString().equalsIgnoreCase("30 MIN")) {
            b_tv30Min = value;
        } else if (textView.getText().toString().equalsIgnoreCase("1 HOUR")) {
            b_tv1Hour = value;
        } else if (textView.getText().toString().equalsIgnoreCase("2 HOURS")) {
            b_tv2Hour = value;
        } else if (textView.getText().toString().equalsIgnoreCase("CUSTOM")) {
            b_tvCustom = value;
        } else if (textView.getText().toString().equalsIgnoreCase("SUN")) {
            b_Sun = value;
        } else if (textView.getText().toString().equalsIgnoreCase("MON")) {
            b_Mon = value;
        } else if (textView.getText().toString().equalsIgnoreCase("TUE")) {
            b_Tue = value;
        } else if (textView.getText().toString().equalsIgnoreCase("WED")) {
            b_Wed = value;
        } else if (textView.getText().toString().equalsIgnoreCase("THU")) {
            b_Thu = value;
        } else if (textView.getText().toString().equalsIgnoreCase("FRI")) {
            b_Fri = value;
        } else if (textView.getText().toString().equalsIgnoreCase("SAT")) {
            b_Sat = value;
        }
    }

    /**
     * Zero-argument helper, separate from the framework's findViewById(int) that it calls. It
     * binds the main-screen views, applies the regular typeface and sends clicks to onClick. Date,
     * time and repeat start disabled; customOptionSelected enables them.
     */
    private void findViewById() {
        backgroundRelativeLayout = (RelativeLayout) findViewById(R.id.viewA);
        imvPersonImage = (ImageView) findViewById(R.id.personImage);
        tvName = (TextView) findViewById(R.id.tvName);
        fabCreate = (FloatingActionButton) findViewById(R.id.fabCreateReminder);
        fabCreate.setOnClickListener(this);
        CustomTypeface objCustomTypeface = new CustomTypeface();
        mLinearLayout = (LinearLayout) findViewById(R.id.LinearLayout);
        m_tvRepeat = (TextView) findViewById(R.id.tvRepeat);
        m_btn_date = (Button) findViewById(R.id.btnDate);
        m_btn_time = (Button) findViewById(R.id.btnTime);
        ImageView m_imv_speech = (ImageView) findViewById(R.id.imvSpeakInput);
        m_tv5Min = (TextView) findViewById(R.id.tv5Min);
        m_tv10Min = (TextView) findViewById(R.id.tv10Min);
        m_tv15Min = (TextView) findViewById(R.id.tv15Min);
        m_tv30Min = (TextView) findViewById(R.id.tv30Min);
        m_tv1Hour = (TextView) findViewById(R.id.tv1Hour);
        m_tv2Hours = (TextView) findViewById(R.id.tv2Hour);
        m_tvCustom = (TextView) findViewById(R.id.tvCustom);
        TextView tvSetDateTime = (TextView) findViewById(R.id.tvSetDateTime);
        m_txt_reminder_Message = (EditText) findViewById(R.id.txt_reminder_place);
        tvSetDateTime.setTypeface(objCustomTypeface.getRegularTypeface(this));
        m_txt_reminder_Message.setTypeface(objCustomTypeface.getRegularTypeface(this));
        m_btn_date.setTypeface(objCustomTypeface.getRegularTypeface(this));
        m_btn_time.setTypeface(objCustomTypeface.getRegularTypeface(this));
        m_tvRepeat.setTypeface(objCustomTypeface.getRegularTypeface(this));
        m_tv5Min.setTypeface(objCustomTypeface.getRegularTypeface(this));
        m_tv10Min.setTypeface(objCustomTypeface.getRegularTypeface(this));
        m_tv15Min.setTypeface(objCustomTypeface.getRegularTypeface(this));
        m_tv30Min.setTypeface(objCustomTypeface.getRegularTypeface(this));
        m_tv1Hour.setTypeface(objCustomTypeface.getRegularTypeface(this));
        m_tv2Hours.setTypeface(objCustomTypeface.getRegularTypeface(this));
        m_tvCustom.setTypeface(objCustomTypeface.getRegularTypeface(this));
        m_tv5Min.setOnClickListener(this);
        m_tv10Min.setOnClickListener(this);
        m_tv15Min.setOnClickListener(this);
        m_tv30Min.setOnClickListener(this);
        m_tv1Hour.setOnClickListener(this);
        m_tv2Hours.setOnClickListener(this);
        m_tvCustom.setOnClickListener(this);
        m_btn_date.setOnClickListener(this);
        m_btn_time.setOnClickListener(this);
        m_imv_speech.setOnClickListener(this);
        m_subrepetitive_layout = (LinearLayout) findViewById(R.id.sub_repetitiveLayout);
        disableTimeDateButton(m_btn_date);
        disableTimeDateButton(m_btn_time);
        m_tvRepeat.setEnabled(false);
        // The repeat label opens the popup; it gets clicks only while it is enabled.
        m_tvRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weeklyPopup();
            }
        });
    }

    /**
     * Saves and schedules the reminder from the flags, then closes the screen. Flags are checked
     * in the order 5, 10, 15 and 30 MIN, 1 and 2 HOURS, DAILY, WEEKLY, MONTHLY, YEARLY, CUSTOM,
     * and only the first true one is used. With no flag set, only a toast asks for a time.
     */
    private void createReminder() {
        if (b_tv5Min || b_tv10Min || b_tv15Min || b_tv30Min || b_tv1Hour || b_tv2Hour || b_tvCustom || b_tvDaily || b_tvWeekly || b_tvMonthly || b_tvYearly) {
            if (name == null) {
                name = phoneNumber;
            }
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US);
            // Formatting and parsing again drops the milliseconds: 10:15:42.731 becomes
            // 10:15:42.000, so relative times land on whole seconds.
            String currentDateAndTime = sdf.format(new Date());
            Date date = null;
            try {
                date = sdf.parse(currentDateAndTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String notes = m_txt_reminder_Message.getText().toString();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            ReminderManager reminderManager = new ReminderManager(this);
            // Relative options store now plus the offset, both as text and as milliseconds, and
            // schedule a one-shot alarm. Example: 10:15:42 with 5 MIN gives 10:20:42.
            if (b_tv5Min) {
                //save to database
                calendar.add(Calendar.MINUTE, 5);
                currentDateAndTime = sdf.format(calendar.getTime());
                if (isReminderEdit) {
                    boolean rowUpdated = mDbHelper.updateReminder(rowId, phoneNumber, notes, currentDateAndTime,"5 MIN",name,0,"","",Constants.NOT_ARCHIVE,"CALL",calendar.getTimeInMillis());
                    // After a successful update this cancels the row's current alarm before
                    // setReminder below schedules the new one; when a row is created, the returned
                    // id becomes the alarm's id.
                    reminderUpdatedMessage(rowUpdated, (int) rowId, reminderManager);
                } else {
                    rowId = mDbHelper.createReminder(phoneNumber, notes, currentDateAndTime, "5 MIN", name,0,"","",Constants.NOT_ARCHIVE,"CALL",calendar.getTimeInMillis());
                }
                reminderManager.setReminder(rowId, calendar);
            } else if (b_tv10Min) {
                calendar.add(Calendar.MINUTE, 10);
                currentDateAndTime = sdf.format(calendar.getTime());
                if (isReminderEdit) {
                    boolean rowUpdated = mDbHelper.updateReminder(rowId, phoneNumber, notes, currentDateAndTime,"10 MIN",name,0,"","",Constants.NOT_ARCHIVE,"CALL",calendar.getTimeInMillis());
                    reminderUpdatedMessage(rowUpdated, (int) rowId, reminderManager);
                } else {
                    rowId = mDbHelper.createReminder(phoneNumber, notes, currentDateAndTime, "10 MIN", name,0,"","",Constants.NOT_ARCHIVE,"CALL",calendar.getTimeInMillis());
                }
                reminderManager.setReminder(rowId, calendar);

            } else if (b_tv15Min) {
                calendar.add(Calendar.MINUTE, 15);
                currentDateAndTime = sdf.format(calendar.getTime());
                if (isReminderEdit) {
                    boolean rowUpdated = mDbHelper.updateReminder(rowId, phoneNumber, notes, currentDateAndTime,"15 MIN",name,0,"","",Constants.NOT_ARCHIVE,"CALL",calendar.getTimeInMillis());
                    reminderUpdatedMessage(rowUpdated, (int) rowId, reminderManager);
                } else {
                    rowId = mDbHelper.createReminder(phoneNumber, notes, currentDateAndTime, "15 MIN", name,0,"","",Constants.NOT_ARCHIVE,"CALL",calendar.getTimeInMillis());
                }
                reminderManager.setReminder(rowId, calendar);
            } else if (b_tv30Min) {
                calendar.add(Calendar.MINUTE, 30);
                currentDateAndTime = sdf.format(calendar.getTime());
                if (isReminderEdit) {
                    boolean rowUpdated = mDbHelper.updateReminder(rowId, phoneNumber, notes, currentDateAndTime,"30 MIN",name,0,"","",Constants.NOT_ARCHIVE,"CALL",calendar.getTimeInMillis());
                    reminderUpdatedMessage(rowUpdated, (int) rowId, reminderManager);
                } else {
                    rowId = mDbHelper.createReminder(phoneNumber, notes, currentDateAndTime, "30 MIN", name,0,"","",Constants.NOT_ARCHIVE,"CALL",calendar.getTimeInMillis());
                }
                reminderManager.setReminder(rowId, calendar);
            } else if (b_tv1Hour) {
                // add with Calendar.HOUR moves the time forward by whole hours and carries across
                // noon, midnight and the date as needed.
                calendar.add(Calendar.HOUR, 1);
                currentDateAndTime = sdf.format(calendar.getTime());
                if (isReminderEdit) {
                    boolean rowUpdated = mDbHelper.updateReminder(rowId, phoneNumber, notes, currentDateAndTime,"1 HOUR",name,0,"","",Constants.NOT_ARCHIVE,"CALL",calendar.getTimeInMillis());
                    reminderUpdatedMessage(rowUpdated, (int) rowId, reminderManager);
                } else {
                    rowId = mDbHelper.createReminder(phoneNumber, notes, currentDateAndTime, "1 HOUR", name,0,"","",Constants.NOT_ARCHIVE,"CALL",calendar.getTimeInMillis());
                }
                reminderManager.setReminder(rowId, calendar);
            } else if (b_tv2Hour) {
                calendar.add(Calendar.HOUR, 2);
                currentDateAndTime = sdf.format(calendar.getTime());
                if (isReminderEdit) {
                    boolean rowUpdated = mDbHelper.updateReminder(rowId, phoneNumber, notes, currentDateAndTime,"2 HOURS",name,0,"","",Constants.NOT_ARCHIVE,"CALL",calendar.getTimeInMillis());
                    reminderUpdatedMessage(rowUpdated, (int) rowId, reminderManager);
                } else {
                    rowId = mDbHelper.createReminder(phoneNumber, notes, currentDateAndTime, "2 HOURS", name,0,"","",Constants.NOT_ARCHIVE,"CALL",calendar.getTimeInMillis());
                }
                reminderManager.setReminder(rowId, calendar);
            } else if (b_tvDaily) {
                // The time button can hold H:m from the picker or H:m:s from the defaults or a
                // loaded row. Only the first two parts are read, and seconds are forced to 0.
                // Example: 7:30:12 is stored as 07:30:00 on today's date.
                String selectedTime = m_btn_time.getText().toString();
                String[] spllitedTime = selectedTime.split(":");
                // The alarm and the stored time use today's date at the chosen hour and minute,
                // whatever the date button shows.
                Calendar localCalendar = Calendar.getInstance();
                localCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(spllitedTime[0]));
                localCalendar.set(Calendar.MINUTE, Integer.parseInt(spllitedTime[1]));
                localCalendar.set(Calendar.SECOND, 0);
                currentDateAndTime = sdf.format(localCalendar.getTime());
                if (isReminderEdit) {
                    boolean rowUpdated = mDbHelper.updateReminder(rowId, phoneNumber, notes, currentDateAndTime,"DAILY",name,0,"","",Constants.NOT_ARCHIVE,"CALL",localCalendar.getTimeInMillis());
                    reminderUpdatedMessage(rowUpdated, (int) rowId, reminderManager);
                } else {
                    rowId = mDbHelper.createReminder(phoneNumber, notes, currentDateAndTime, "DAILY", name,0,"","",Constants.NOT_ARCHIVE,"CALL",localCalendar.getTimeInMillis());
                }
                // Scheduled as a repeating alarm of type DAILY. The start can already be past when
                // the chosen hour has gone by today.
                reminderManager.setRepetativeReminder(rowId, localCalendar, "DAILY");
            } else if (b_tvWeekly) {
                // Same time handling as DAILY. The differences are that weekDays is stored in the
                // row and that the alarm is requested with the "DAILY" type as well.
                String selectedTime = m_btn_time.getText().toString();
                String[] spllitedTime = selectedTime.split(":");
                Calendar localCalendar = Calendar.getInstance();
                localCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(spllitedTime[0]));
                localCalendar.set(Calendar.MINUTE, Integer.parseInt(spllitedTime[1]));
                localCalendar.set(Calendar.SECOND, 0);
                currentDateAndTime = sdf.format(localCalendar.getTime());

                if (isReminderEdit) {
                    boolean rowUpdated = mDbHelper.updateReminder(rowId, phoneNumber, notes, currentDateAndTime,"WEEKLY",name,weekDays,"","",Constants.NOT_ARCHIVE,"CALL",localCalendar.getTimeInMillis());
                    reminderUpdatedMessage(rowUpdated, (int) rowId, reminderManager);
                } else {
                    rowId = mDbHelper.createReminder(phoneNumber, notes, currentDateAndTime, "WEEKLY", name,weekDays,"","",Constants.NOT_ARCHIVE,"CALL",localCalendar.getTimeInMillis());
                }

                reminderManager.setRepetativeReminder(rowId, localCalendar, "DAILY");
            } else if (b_tvMonthly) {
                // Builds the moment from the date button in d/M/yyyy form and from the time
                // button; Calendar months are 0-based, hence the -1. Seconds keep their value from
                // now, and the row gets a single alarm through setReminder. Unlike CUSTOM, a
                // moment in the past is accepted here.
                String selectedDate = m_btn_date.getText().toString();
                String selectedTime = m_btn_time.getText().toString();
                String[] spllitedDate = selectedDate.split("/");
                calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(spllitedDate[0]));
                calendar.set(Calendar.MONTH, Integer.parseInt(spllitedDate[1]) - 1);
                calendar.set(Calendar.YEAR, Integer.parseInt(spllitedDate[2]));
                String[] spllitedTime = selectedTime.split(":");
                calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(spllitedTime[0]));
                calendar.set(Calendar.MINUTE, Integer.parseInt(spllitedTime[1]));
                currentDateAndTime = sdf.format(calendar.getTime());
                if (isReminderEdit) {
                    boolean rowUpdated = mDbHelper.updateReminder(rowId, phoneNumber, notes, currentDateAndTime,"MONTHLY",name,0,"","",Constants.NOT_ARCHIVE,"CALL",calendar.getTimeInMillis());
                    reminderUpdatedMessage(rowUpdated, (int) rowId, reminderManager);
                } else {
                    rowId = mDbHelper.createReminder(phoneNumber, notes, currentDateAndTime, "MONTHLY", name,0,"","",Constants.NOT_ARCHIVE,"CALL",calendar.getTimeInMillis());
                }
                reminderManager.setReminder(rowId, calendar);

            } else if (b_tvYearly) {
                // Same computation as MONTHLY; only the stored interval text differs.
                String selectedDate = m_btn_date.getText().toString();
                String selectedTime = m_btn_time.getText().toString();
                String[] spllitedDate = selectedDate.split("/");
                calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(spllitedDate[0]));
                calendar.set(Calendar.MONTH, Integer.parseInt(spllitedDate[1]) - 1);
                calendar.set(Calendar.YEAR, Integer.parseInt(spllitedDate[2]));
                String[] spllitedTime = selectedTime.split(":");
                calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(spllitedTime[0]));
                calendar.set(Calendar.MINUTE, Integer.parseInt(spllitedTime[1]));
                currentDateAndTime = sdf.format(calendar.getTime());
                if (isReminderEdit) {
                    boolean rowUpdated = mDbHelper.updateReminder(rowId, phoneNumber, notes, currentDateAndTime,"YEARLY",name,0,"","",Constants.NOT_ARCHIVE,"CALL",calendar.getTimeInMillis());
                    reminderUpdatedMessage(rowUpdated, (int) rowId, reminderManager);
                } else {
                    rowId = mDbHelper.createReminder(phoneNumber, notes, currentDateAndTime, "YEARLY", name,0,"","",Constants.NOT_ARCHIVE,"CALL",calendar.getTimeInMillis());
                }
                reminderManager.setReminder(rowId, calendar);
            } else if (b_tvCustom) {
                String selectedDate = m_btn_date.getText().toString();
                String selectedTime = m_btn_time.getText().toString();

                String[] spllitedDate = selectedDate.split("/");
                calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(spllitedDate[0]));
                calendar.set(Calendar.MONTH, Integer.parseInt(spllitedDate[1]) - 1);
                calendar.set(Calendar.YEAR, Integer.parseInt(spllitedDate[2]));
                String[] spllitedTime = selectedTime.split(":");
                calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(spllitedTime[0]));
                calendar.set(Calendar.MINUTE, Integer.parseInt(spllitedTime[1]));
                currentDateAndTime = sdf.format(new Date());
                try {
                    date = sdf.parse(currentDateAndTime);
                    Timestamp alarmTimeStamp = new Timestamp(calendar.getTimeInMillis());
                    Timestamp currentTimeStamp = new Timestamp(date.getTime());
                    if (alarmTimeStamp.before(currentTimeStamp)) {
                        Toast.makeText(CreateReminder.this, "You have not selected date and time ", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                currentDateAndTime = sdf.format(calendar.getTime());

                if (isReminderEdit) {
                    boolean rowUpdated = mDbHelper.updateReminder(rowId, phoneNumber, notes, currentDateAndTime,"CUSTOM",name,0,"","",Constants.NOT_ARCHIVE,"CALL",calendar.getTimeInMillis());
                    reminderUpdatedMessage(rowUpdated, (int) rowId, reminderManager);
                } else {
                    rowId = mDbHelper.createReminder(phoneNumber, notes, currentDateAndTime, "CUSTOM", name,0,"","",Constants.NOT_ARCHIVE,"CALL",calendar.getTimeInMillis());
                }
                reminderManager.setReminder(rowId, calendar);
            }
            // New-task launches finish and go to MainActivity in a fresh task; otherwise the
            // caller receives RESULT_OK with an empty intent.
            if (isActivityNewTask == true) {
                finish();
                Intent i = new Intent();
                i.setClassName("com.briravio.remindcall", "com.briravio.remindcall.MainActivity");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } else {
                Intent data = new Intent();
                setResult(RESULT_OK, data);
                finish();
            }
        } else {
            Toast.makeText(this, "Please select reminder time", Toast.LENGTH_SHORT).show();
        }//end else
    }

    /**
     * Shows the outcome of an update. Only on success does it cancel the alarm registered under
     * the row id, so the caller can set the new one; on failure the old alarm stays in place.
     */
    private void reminderUpdatedMessage(boolean rowUpdated, int rowId, ReminderManager reminderManager) {
        if (rowUpdated) {
            Toast.makeText(this, "Reminder updated successfully", Toast.LENGTH_SHORT).show();
            reminderManager.cancelAlarm(rowId);
        } else {
            Toast.makeText(this, "Reminder failed to update", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a message with a single CLOSE button whose handler does nothing more; the dialog
     * dismisses itself when the button is pressed.
     */
    private void showAlertDialog(String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(message);
        alert.setNegativeButton("CLOSE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * The fragment is handed this activity after show(); the chosen time comes back through
     * onTimeSelected.
     */
    public void showTimePickerDialog() {
        TimeFragment timeFragment = new TimeFragment();
        timeFragment.show(getFragmentManager(), "timePicker");
        timeFragment.sendListenerObject(this);
    }

    /**
     * Same pattern for the date; the choice returns through onDateSelected.
     */
    public void showDatePickerDialog() {
        DateFragment dateFragment = new DateFragment();
        dateFragment.show(getFragmentManager(), "datePicker");
        dateFragment.sendListenerObject(this);
    }

    @Override
    public void onTimeSelected(int hours, int minute) {
        // No zero-padding: 9 and 5 give "9:5". createReminder parses each part as an int, so this
        // form works the same as 09:05.
        m_btn_time.setText(hours + ":" + minute);
    }

    @Override
    public void onDateSelected(int year, int month, int day) {
        // The picker month is 0-based: March arrives as 2 and is shown as 3, giving d/M/yyyy text
        // that createReminder splits on '/'.
        m_btn_date.setText(day + "/" + (month + 1) + "/" + year);
    }

    /**
     * One dispatcher for the main-screen views and for the popup views wired in weeklyPopup.
     * Option views toggle: a click on a selected option clears it, and a click on an unselected
     * one selects it and clears its siblings.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnDate: {
                showDatePickerDialog();
                break;
            }
            // Set in the popup refreshes the repeat label from the repeat flags and closes the
            // popup; the option clicks have already changed the flags themselves.
            case R.id.btnSet: {
                setRepetative();

                Log.d(TAG, "Set days : " + weekDays);
                mPopupWindow.dismiss();
                break;
            }
            case R.id.btnTime: {
                showTimePickerDialog();
                break;
            }
            case R.id.fabCreateReminder: {
                createReminder();
                break;
            }
            case R.id.imvSpeakInput: {
                promptSpeechInput();
                break;
            }
            // Picking a relative option greys out date, time and repeat. A repeat flag that is
            // already set stays set, but createReminder checks the relative flags first.
            case R.id.tv10Min: {
                if (!b_tv10Min) {
                    _10MinOptionSelected();
                    disableRepeat();
                } else {
                    // Deselecting only clears the flag; date and time stay greyed out until CUSTOM
                    // is chosen.
                    setUnSelectedTextView(m_tv10Min);
                }
                break;
            }
            case R.id.tv15Min: {
                if (!b_tv15Min) {
                    _15MinOptionSelected();
                    disableRepeat();
                } else {
                    setUnSelectedTextView(m_tv15Min);
                }
                break;
            }
            case R.id.tv1Hour: {
                if (!b_tv1Hour) {
                    _1HourOptionSelected();
                    disableRepeat();
                } else {
                    setUnSelectedTextView(m_tv1Hour);
                }
                break;
            }
            case R.id.tv2Hour: {
                if (!b_tv2Hour) {
                    _2HoursOptionSelected();
                    disableRepeat();
                } else {
                    setUnSelectedTextView(m_tv2Hours);
                }
                break;
            }
            case R.id.tv30Min: {
                if (!b_tv30Min) {
                    _30MinOptionSelected();
                    disableRepeat();
                } else {
                    setUnSelectedTextView(m_tv30Min);
                }
                break;
            }
            case R.id.tv5Min: {
                if (!b_tv5Min) {
                    _5MinOptionSelected();
                    disableRepeat();
                } else {
                    setUnSelectedTextView(m_tv5Min);
                }
                break;
            }
            case R.id.tvCustom: {
                // Selecting CUSTOM turns on date, time and repeat. Deselecting it turns them off
                // again and drops any repeat chosen.
                if (!b_tvCustom) {
                    customOptionSelected();
                } else {
                    setUnSelectedTextView(m_tvCustom);
                    disableTimeDateButton(m_btn_time);
                    disableTimeDateButton(m_btn_date);
                    disableRepeat();
                    b_tvDaily = b_tvWeekly = b_tvMonthly = b_tvYearly = false;
                    interval = "";
                    m_tvRepeat.setText(R.string.repeat);
                }
                break;
            }
            // Selecting or deselecting DAILY also clears and disables the weekday buttons and
            // resets weekDays to 0 through disableAllDays.
            case R.id.tvDaily: {
                if (!b_tvDaily) {
                    dailyOptionSelected();
                    disableAllDays();
                    interval = "DAILY";
                } else {
                    setUnSelectedDays(m_tvDaily);
                    disableAllDays();
                    interval = "";
                }
                break;
            }
            // Each weekday adds or removes its own decimal place in weekDays, from Sunday 1000000
            // down to Saturday 1. The flag check keeps a digit from reaching 2 or -1 on repeated
            // clicks.
            case R.id.tvFri: {
                if (!b_Fri) {
                    setSelectedDays(m_tvFri);
                    weekDays += 10;
                } else {
                    setUnSelectedDays(m_tvFri);
                    weekDays -= 10;
                }
                break;
            }
            case R.id.tvMon: {
                if (!b_Mon) {
                    setSelectedDays(m_tvMon);
                    weekDays += 100000;
                } else {
                    setUnSelectedDays(m_tvMon);
                    weekDays -= 100000;
                }
                break;
            }
            case R.id.tvMonthly: {
                if (!b_tvMonthly) {
                    monthlyOptionSelected();
                    interval = "MONTHLY";
                    disableAllDays();
                } else {
                    setUnSelectedDays(m_tvMonthly);
                    disableAllDays();
                    interval = "";
                }
                break;
            }
            case R.id.tvSat: {
                if (!b_Sat) {
                    setSelectedDays(m_tvSat);
                    weekDays = weekDays + 1;
                } else {
                    setUnSelectedDays(m_tvSat);
                    weekDays = weekDays - 1;
                }
                break;
            }
            case R.id.tvSun: {
                if (!b_Sun) {
                    setSelectedDays(m_tvSun);
                    weekDays += 1000000;
                } else {
                    setUnSelectedDays(m_tvSun);
                    weekDays -= 1000000;
                }
                break;
            }
            case R.id.tvThu: {
                if (!b_Thu) {
                    setSelectedDays(m_tvThu);
                    weekDays += 100;
                } else {
                    setUnSelectedDays(m_tvThu);
                    weekDays -= 100;
                }
                break;
            }
            case R.id.tvTue: {
                if (!b_Tue) {
                    setSelectedDays(m_tvTues);
                    weekDays += 10000;
                } else {
                    setUnSelectedDays(m_tvTues);
                    weekDays -= 10000;
                }
                break;
            }
            case R.id.tvWed: {
                if (!b_Wed) {
                    setSelectedDays(m_tvWed);
                    weekDays += 1000;
                } else {
                    setUnSelectedDays(m_tvWed);
                    weekDays -= 1000;
                }
                break;
            }
            // Selecting WEEKLY enables the day buttons and leaves weekDays as it is; deselecting
            // clears the days and weekDays.
            case R.id.tvWeekly: {
                if (!b_tvWeekly) {
                    weeklyOptionSelected();
                    enableAllDays();
                    interval = "WEEKLY";
                } else {
                    setUnSelectedDays(m_tvWeekly);
                    disableAllDays();
                    interval = "";
                }
                break;
            }
            case R.id.tvYearly: {
                if (!b_tvYearly) {
                    yearlyOptionSelected();
                    interval = "YEARLY";
                    disableAllDays();
                } else {
                    setUnSelectedDays(m_tvYearly);
                    interval = "";
                    disableAllDays();
                }
                break;
            }
        }
    }

    /**
     * Only changes whether the repeat label takes clicks; the label text stays as it is.
     */
    private void disableRepeat() {
        m_tvRepeat.setEnabled(false);
    }

    private void enableRepeat() {
        m_tvRepeat.setEnabled(true);
    }

    /**
     * Builds a new repeat popup on each call, rebinds the day and repeat fields to its views and
     * restores the highlighted option from interval before showing it centred over mLinearLayout.
     */
    private void weeklyPopup() {
        LayoutInflater inflater = (LayoutInflater) CreateReminder.this
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.week_popup, null);
        mPopupWindow = new PopupWindow(
                customView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // Set an elevation value for popup window
        // Call requires API level 21
        if (Build.VERSION.SDK_INT >= 21) {
            mPopupWindow.setElevation(5.0f);
        }
        // A focusable popup receives key events, so Back dismisses it.
        mPopupWindow.setFocusable(true);

        try {
            Random random = new Random();
            // Same 15 backgrounds and equal-chance pick as selectRandomImage, chosen separately
            // for the popup.
            int[] drawables = new int[]{R.mipmap.background_18, R.mipmap.background_2, R.mipmap.background_3, R.mipmap.background_4, R.mipmap.background_5, R.mipmap.background_6, R.mipmap.background_7, R.mipmap.background_8, R.mipmap.background_9, R.mipmap.background_10, R.mipmap.background_11, R.mipmap.background_12, R.mipmap.background_14, R.mipmap.background_15, R.mipmap.background_17};
            int n = random.nextInt(drawables.length);


            mPopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, drawables[n]));
        } catch (Exception e) {
            e.printStackTrace();
        }

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

        ImageButton closeButton = (ImageButton) customView.findViewById(R.id.ib_close);
        m_tvSun = (TextView) customView.findViewById(R.id.tvSun);
        m_tvMon = (TextView) customView.findViewById(R.id.tvMon);
        m_tvTues = (TextView) customView.findViewById(R.id.tvTue);
        m_tvWed = (TextView) customView.findViewById(R.id.tvWed);
        m_tvThu = (TextView) customView.findViewById(R.id.tvThu);
        m_tvSat = (TextView) customView.findViewById(R.id.tvSat);
        m_tvFri = (TextView) customView.findViewById(R.id.tvFri);
        m_tvDaily = (TextView) customView.findViewById(R.id.tvDaily);
        m_tvWeekly = (TextView) customView.findViewById(R.id.tvWeekly);
        m_tvMonthly = (TextView) customView.findViewById(R.id.tvMonthly);
        m_tvYearly = (TextView) customView.findViewById(R.id.tvYearly);
        Button m_btnSet = (Button) customView.findViewById(R.id.btnSet);
        CustomTypeface objCustomTypeface = new CustomTypeface();
        m_tvDaily.setTypeface(objCustomTypeface.getRegularTypeface(this));
        m_tvWeekly.setTypeface(objCustomTypeface.getRegularTypeface(this));
        m_tvMonthly.setTypeface(objCustomTypeface.getRegularTypeface(this));
        m_tvYearly.setTypeface(objCustomTypeface.getRegularTypeface(this));
        m_tvSun.setTypeface(objCustomTypeface.getRegularTypeface(this));
        m_tvMon.setTypeface(objCustomTypeface.getRegularTypeface(this));
        m_tvTues.setTypeface(objCustomTypeface.getRegularTypeface(this));
        m_tvWed.setTypeface(objCustomTypeface.getRegularTypeface(this));
        m_tvThu.setTypeface(objCustomTypeface.getRegularTypeface(this));
        m_tvFri.setTypeface(objCustomTypeface.getRegularTypeface(this));
        m_tvSat.setTypeface(objCustomTypeface.getRegularTypeface(this));
        m_btnSet.setTypeface(objCustomTypeface.getRegularTypeface(this));
        m_tvDaily.setOnClickListener(CreateReminder.this);
        m_tvWeekly.setOnClickListener(CreateReminder.this);
        m_tvMonthly.setOnClickListener(CreateReminder.this);
        m_tvYearly.setOnClickListener(CreateReminder.this);
        m_tvSun.setOnClickListener(CreateReminder.this);
        m_tvMon.setOnClickListener(CreateReminder.this);
        m_tvTues.setOnClickListener(CreateReminder.this);
        m_tvWed.setOnClickListener(CreateReminder.this);
        m_tvThu.setOnClickListener(CreateReminder.this);
        m_tvFri.setOnClickListener(CreateReminder.this);
        m_tvSat.setOnClickListener(CreateReminder.this);
        m_btnSet.setOnClickListener(CreateReminder.this);

        // Restores the highlight from interval. Every case except WEEKLY also clears the days and
        // sets weekDays to 0.
        if (interval.equalsIgnoreCase("DAILY")) {
            dailyOptionSelected();
            disableAllDays();
        } else if (interval.equalsIgnoreCase("WEEKLY")) {
            weeklyOptionSelected();
            enableAllDays();
            // Same seven-digit padding as setWeeklyRepeatString. Each 1 highlights its day and
            // sets its flag, so a later click on that day subtracts its digit instead of adding it
            // again.
            String weekDaysString = String.valueOf(weekDays);
            Log.d(TAG, "Weekdays : " + weekDaysString);
            if (weekDaysString.length() == 6) {
                weekDaysString = "0" + weekDaysString;
            } else if (weekDaysString.length() == 5) {
                weekDaysString = "00" + weekDaysString;
            } else if (weekDaysString.length() == 4) {
                weekDaysString = "000" + weekDaysString;
            } else if (weekDaysString.length() == 3) {
                weekDaysString = "0000" + weekDaysString;
            } else if (weekDaysString.length() == 2) {
                weekDaysString = "00000" + weekDaysString;
            } else if (weekDaysString.length() == 1) {
                weekDaysString = "000000" + weekDaysString;
            } else if (weekDaysString.length() == 0) {
                weekDaysString = "0000000" + weekDaysString;
            }
            for (int i = 0; i < weekDaysString.length(); i++) {
                int value = Integer.parseInt(weekDaysString.substring(i, i + 1));
                if (value == 1) {

                    switch (i) {
                        case 0:
                            setSelectedDays(m_tvSun);
                            break;
                        case 1:
                            setSelectedDays(m_tvMon);
                            break;
                        case 2:
                            setSelectedDays(m_tvTues);
                            break;
                        case 3:
                            setSelectedDays(m_tvWed);
                            break;
                        case 4:
                            setSelectedDays(m_tvThu);
                            break;
                        case 5:
                            setSelectedDays(m_tvFri);
                            break;
                        case 6:
                            setSelectedDays(m_tvSat);
                            break;
                    }//end Switch
                }
            }
        } else if (interval.equalsIgnoreCase("MONTHLY")) {
            monthlyOptionSelected();
            disableAllDays();
        } else if (interval.equalsIgnoreCase("YEARLY")) {
            yearlyOptionSelected();
            disableAllDays();
        } else {
            disableAllDays();
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Dismiss the popup window
                mPopupWindow.dismiss();
            }
        });

        mPopupWindow.showAtLocation(mLinearLayout, Gravity.CENTER, 0, 0);
    }

    /**
     * Selects 5 MIN, clears every other relative option and CUSTOM, and greys out date and time;
     * the four methods below follow the same pattern for their own option.
     */
    private void _5MinOptionSelected() {
        setSelectedTextView(m_tv5Min);
        setUnSelectedTextView(m_tv10Min);
        setUnSelectedTextView(m_tv15Min);
        setUnSelectedTextView(m_tv30Min);
        setUnSelectedTextView(m_tv1Hour);
        setUnSelectedTextView(m_tv2Hours);
        setUnSelectedTextView(m_tvCustom);
        disableTimeDateButton(m_btn_date);
        disableTimeDateButton(m_btn_time);
    }

    private void _10MinOptionSelected() {
        setUnSelectedTextView(m_tv5Min);
        setSelectedTextView(m_tv10Min);
        setUnSelectedTextView(m_tv15Min);
        setUnSelectedTextView(m_tv30Min);
        setUnSelectedTextView(m_tv1Hour);
        setUnSelectedTextView(m_tv2Hours);
        setUnSelectedTextView(m_tvCustom);
        disableTimeDateButton(m_btn_date);
        disableTimeDateButton(m_btn_time);
    }

    private void _15MinOptionSelected() {
        setUnSelectedTextView(m_tv5Min);
        setUnSelectedTextView(m_tv10Min);
        setSelectedTextView(m_tv15Min);
        setUnSelectedTextView(m_tv30Min);
        setUnSelectedTextView(m_tv1Hour);
        setUnSelectedTextView(m_tv2Hours);
        setUnSelectedTextView(m_tvCustom);
        disableTimeDateButton(m_btn_date);
        disableTimeDateButton(m_btn_time);
    }

    private void _30MinOptionSelected() {
        setUnSelectedTextView(m_tv5Min);
        setUnSelectedTextView(m_tv10Min);
        setUnSelectedTextView(m_tv15Min);
        setSelectedTextView(m_tv30Min);
        setUnSelectedTextView(m_tv1Hour);
        setUnSelectedTextView(m_tv2Hours);
        setUnSelectedTextView(m_tvCustom);
        disableTimeDateButton(m_btn_date);
        disableTimeDateButton(m_btn_time);
    }

    private void _1HourOptionSelected() {
        setUnSelectedTextView(m_tv5Min);
        setUnSelectedTextView(m_tv10Min);
        setUnSelectedTextView(m_tv15Min);
        setUnSelectedTextView(m_tv30Min);
        setSelectedTextView(m_tv1Hour);
        setUnSelectedTextView(m_tv2Hours);
        setUnSelectedTextView(m_tvCustom);
        disableTimeDateButton(m_btn_date);
        disableTimeDateButton(m_btn_time);
    }

    private void _2HoursOptionSelected() {
        setUnSelectedTextView(m_tv5Min);
        setUnSelectedTextView(m_tv10Min);
        setUnSelectedTextView(m_tv15Min);
        setUnSelectedTextView(m_tv30Min);
        setUnSelectedTextView(m_tv1Hour);
        setSelectedTextView(m_tv2Hours);
        setUnSelectedTextView(m_tvCustom);
        disableTimeDateButton(m_btn_date);
        disableTimeDateButton(m_btn_time);
    }

    /**
     * Selects CUSTOM, clears the relative options and enables date, time and the repeat label, so
     * a specific moment or a repeat can be chosen.
     */
    private void customOptionSelected() {
        setUnSelectedTextView(m_tv5Min);
        setUnSelectedTextView(m_tv10Min);
        setUnSelectedTextView(m_tv15Min);
        setUnSelectedTextView(m_tv30Min);
        setUnSelectedTextView(m_tv1Hour);
        setUnSelectedTextView(m_tv2Hours);
        setSelectedTextView(m_tvCustom);
        enableTimeDateButton(m_btn_date);
        enableTimeDateButton(m_btn_time);
        enableRepeat();
    }

    /**
     * Repeat options select one of the four, clear the others and drop b_tvCustom without changing
     * the CUSTOM view's look. They touch popup views, so they can run only after weeklyPopup has
     * built them.
     */
    private void weeklyOptionSelected() {
        setUnSelectedTextView(m_tvDaily);
        setSelectedTextView(m_tvWeekly);
        setUnSelectedTextView(m_tvMonthly);
        setUnSelectedTextView(m_tvYearly);
        b_tvCustom = false;
    }

    private void yearlyOptionSelected() {
        setUnSelectedTextView(m_tvDaily);
        setUnSelectedTextView(m_tvWeekly);
        setUnSelectedTextView(m_tvMonthly);
        setSelectedTextView(m_tvYearly);
        b_tvCustom = false;
    }

    private void monthlyOptionSelected() {
        setUnSelectedTextView(m_tvDaily);
        setUnSelectedTextView(m_tvWeekly);
        setSelectedTextView(m_tvMonthly);
        setUnSelectedTextView(m_tvYearly);
        b_tvCustom = false;
    }

    private void dailyOptionSelected() {
        setSelectedTextView(m_tvDaily);
        setUnSelectedTextView(m_tvWeekly);
        setUnSelectedTextView(m_tvMonthly);
        setUnSelectedTextView(m_tvYearly);
        b_tvCustom = false;
    }

    /**
     * Disables and un-highlights all seven day views, which also clears their flags, and resets
     * weekDays to 0 so the digit sum matches the highlights.
     */
    private void disableAllDays() {
        m_tvSun.setEnabled(false);
        m_tvMon.setEnabled(false);
        m_tvTues.setEnabled(false);
        m_tvWed.setEnabled(false);
        m_tvThu.setEnabled(false);
        m_tvFri.setEnabled(false);
        m_tvSat.setEnabled(false);
        setUnSelectedDays(m_tvSun);
        setUnSelectedDays(m_tvMon);
        setUnSelectedDays(m_tvTues);
        setUnSelectedDays(m_tvWed);
        setUnSelectedDays(m_tvThu);
        setUnSelectedDays(m_tvFri);
        setUnSelectedDays(m_tvSat);
        weekDays = 0;
    }//end disable all days

    /**
     * Only enables the seven day views; highlights, flags and weekDays stay as they are.
     */
    private void enableAllDays() {
        m_tvSun.setEnabled(true);
        m_tvMon.setEnabled(true);
        m_tvTues.setEnabled(true);
        m_tvWed.setEnabled(true);
        m_tvThu.setEnabled(true);
        m_tvFri.setEnabled(true);
        m_tvSat.setEnabled(true);
    }

    /**
     * Handles the speech recognizer's answer: the first phrase in the result list replaces the
     * note text. Any result other than RESULT_OK, such as a cancelled recognition, is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_CODE_SPEECH_INPUT:
                    if (data != null) {
                        ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        m_txt_reminder_Message.setText(result.get(0));
                    }
                    break;
            }
        } else {
            Log.e("MainActivity", "Failed to pick contact");
            return;
        }
    }

    /**
     * Writes the current moment into the buttons without zero-padding. Example: 9:05:07 on the 3rd
     * of the 4th month shows as 3/4/ followed by the year and as 9:5:7, the same forms the pickers
     * produce plus seconds.
     */
    private void getCurrentDateTime() {
        Calendar currentCalender = Calendar.getInstance();
        int currentYear = currentCalender.get(Calendar.YEAR);
        int currentMonth = currentCalender.get(Calendar.MONTH);
        int currentDate = currentCalender.get(Calendar.DAY_OF_MONTH);
        int currentHours = currentCalender.get(Calendar.HOUR_OF_DAY);
        int currentMinutes = currentCalender.get(Calendar.MINUTE);
        int currentSeconds = currentCalender.get(Calendar.SECOND);
        m_btn_date.setText(currentDate + "/" + (currentMonth + 1) + "/" + currentYear);
        m_btn_time.setText(currentHours + ":" + currentMinutes + ":" + currentSeconds);
    }

    /**
     * Asks for free-form speech in the device language; the answer arrives in onActivityResult
     * under REQ_CODE_SPEECH_INPUT. If no app can take the request, a toast says speech is not
     * supported.
     */
    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speech_prompt));
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Delegates to the framework unchanged.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Greys out a date or time button and stops it taking clicks; enableTimeDateButton restores
     * the blue style and the clicks.
     */
    private void disableTimeDateButton(Button button) {
        button.setEnabled(false);
        button.setBackground(ContextCompat.getDrawable(this, R.drawable.date_time_disable_bg));
        button.setTextColor(ContextCompat.getColor(this, R.color.disable_text_color));
    }

    private void enableTimeDateButton(Button btn) {
        btn.setEnabled(true);
        btn.setBackground(ContextCompat.getDrawable(this, R.drawable.date_time_btn_background));
        btn.setTextColor(ContextCompat.getColor(this, R.color.blue));
    }
}//end of class
