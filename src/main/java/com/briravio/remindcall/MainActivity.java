/*
 * Main screen of a call-reminder app: it lists stored reminders, starts new ones from a picked
 * contact or call-log entry, and acts on one reminder through a bottom popup. onCreate wires the
 * views, the rate prompt and a permission gate, and once every permission in PERMISSIONS is
 * granted, onResume reads all rows through RemindersDbAdapter and shows the unarchived ones.
 * Drawer items rebuild the same list with a date filter or from archived rows, or launch outside
 * intents. listOfReminder is the shared state: each show method replaces it with maps keyed
 * "Number", "name", "DateTime", "Description", "Interval" and "rowID", and the row-tap listener
 * and popup actions read it by position. Creating or editing goes through CreateReminder with
 * REQUEST_CODE_ACTIVITY, and its result reloads the unarchived list.
 */
package com.briravio.remindcall;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;
import com.kobakei.ratethisapp.RateThisApp;
import com.briravio.remindcall.adapters.RecyclerTouchListener;
import com.briravio.remindcall.adapters.ReminderAdapter;
import com.briravio.remindcall.adapters.RemindersDbAdapter;
import com.briravio.remindcall.listener.ClickListener;
import com.briravio.remindcall.settings.SettingActivity;
import com.briravio.remindcall.utils.ContactDetails;
import com.briravio.remindcall.utils.CustomAlertDialog;
import com.briravio.remindcall.utils.CustomTypeface;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

import static java.util.Calendar.DAY_OF_MONTH;

/**
 * Acts as its own drawer listener and click listener for the three floating buttons, so both
 * callbacks dispatch on item or view ids.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * Request codes 0, 4, 5 and 6 are distinct so onActivityResult can route each result;
     * FILE_SELECT_CODE is accepted there but does nothing.
     */
    private static final int FILE_SELECT_CODE = 0;
    public static final String TAG = "MainActivity";
    private RecyclerView recyclerView;
    private PopupWindow mPopupWindow;
    /**
     * Rebuilt from scratch by every show method; index i matches row i handed to the
     * ReminderAdapter, which is how a tapped position finds its map.
     */
    ArrayList<HashMap<String,String>> listOfReminder;
    private RelativeLayout imageLayout;
    private CoordinatorLayout coordinatorLayout;

    /**
     * fabMain only toggles the other two; fabCall and fabContact start the call-log and contact
     * pickers.
     */
    private FloatingActionButton fabMain, fabCall, fabContact;
    private Animation fab_open, fab_close, rotate_forward, rotate_backward;
    private static final int PICK_CONTACT = 4;
    private static final int REQUEST_CODE_ACTIVITY = 5;
    private static final int PICK_CALL_LOG = 6;
    ContentResolver contentResolver=null;
    private RecyclerView.LayoutManager mLayoutManager;
    private ReminderAdapter mAdapter;
    private RelativeLayout permissionLayout;
    /**
     * Used only for the all-at-once request from the permission screen; the single SEND_SMS
     * request in sendReminderSMS uses code 3, which onRequestPermissionsResult passes to its
     * default branch.
     */
    private static final int REQUEST_PERMISSION_CODE = 1204;
    /**
     * All of these must be granted before the list loads in onResume and before CallTrackerService
     * is started.
     */
    String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.VIBRATE};

    /**
     * Starts false, matching the secondary buttons being closed; animateFAB is the only place that
     * flips it.
     */
    private boolean isFabOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must run before initializePermission, which reads fabMain.
        findViewById();
        initializeAppRate();
        initializePermission();
    }

    /**
     * This no-argument helper only overloads the name; the calls inside that pass an id go to the
     * Activity's own findViewById.
     */
    private void findViewById()
    {
        // Loaded once here and reused by every animateFAB call.
        fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        rotate_forward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_forward);
        rotate_backward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_backward);
        contentResolver = getContentResolver();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        fabMain = (FloatingActionButton) findViewById(R.id.fab);
        fabCall = (FloatingActionButton) findViewById(R.id.fabCall);
        fabContact = (FloatingActionButton) findViewById(R.id.fabContact);

        fabMain.setOnClickListener(this);
        fabCall.setOnClickListener(this);
        fabContact.setOnClickListener(this);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // Syncs the toolbar's drawer icon with the drawer's current open or closed state.
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.reminder_recycle_view);
        imageLayout = (RelativeLayout) findViewById(R.id.imageLayout);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        // RecyclerTouchListener turns raw touches on the list into row positions for the
        // ClickListener below.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {

                Log.d(TAG, "Selected Position : " + position);
                // Valid because listOfReminder is the list the current adapter was built from, in
                // the same order.
                final HashMap<String,String> map = listOfReminder.get(position);
                // A tap while the popup is showing only closes it
                if(mPopupWindow != null) {
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    } else
                        openPopup(position, map);
                } else {
                    openPopup(position, map);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    /**
     * RateThisApp.onCreate records this launch, and showRateDialogIfNeeded then shows the dialog
     * only when the library's own launch and time conditions are met.
     */
    private void initializeAppRate(){

        RateThisApp.Config config = new RateThisApp.Config();
        config.setTitle(R.string.rate_title);
        config.setMessage(R.string.rate_message);
        config.setYesButtonText(R.string.yes);
        config.setNoButtonText(R.string.later);
        config.setCancelButtonText(R.string.cancel);
        RateThisApp.init(config);

        RateThisApp.onCreate(this);

        RateThisApp.showRateDialogIfNeeded(this);
    }

    /**
     * With any permission missing, the main button is hidden and the permission screen shown; its
     * button asks for all of PERMISSIONS at once and the answer arrives in
     * onRequestPermissionsResult. Otherwise the tracking service is started here.
     */
    private void initializePermission(){

        if (!hasPermissions(this, PERMISSIONS)){

            permissionLayout = (RelativeLayout) findViewById(R.id.permissionLayout);
            fabMain.setVisibility(View.GONE);
            permissionLayout.setVisibility(View.VISIBLE);

            Button btnAllowPermission = (Button) findViewById(R.id.btnAllowPermission);

            btnAllowPermission.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityCompat.requestPermissions(MainActivity.this, PERMISSIONS, REQUEST_PERMISSION_CODE);
                }
            });
        } else {
            fabMain.setVisibility(View.VISIBLE);
            // Checked first so that a service already running is not started a second time on each
            // activity creation.
            if (!isMyServiceRunning(CallTrackerService.class)) {
                Intent intent = new Intent(MainActivity.this, CallTrackerService.class);
                startService(intent);
            }
        }

    }

    /**
     * Takes ownership of the cursor and closes it, so callers must not read it afterwards.
     * Example: three rows, one with isArchive 1, give a list of two maps; no rows or a null cursor
     * give an empty list and the placeholder image.
     */
    private void showUnArchiveReminders(Cursor cursor){

        listOfReminder = new ArrayList<HashMap<String,String>>();

        if (cursor != null && cursor.getCount() > 0){

            while (cursor.moveToNext()){

                // The archive flag is stored as an integer, and any value above zero counts as
                // archived.
                boolean isArchive = cursor.getInt(cursor.getColumnIndex("isArchive")) > 0;

                if (!isArchive){

                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String number = cursor.getString(cursor.getColumnIndex("number"));
                    String dateTime = cursor.getString(cursor.getColumnIndex("reminder_date_time"));
                    String notes = cursor.getString(cursor.getColumnIndex("note"));
                    String interval = cursor.getString(cursor.getColumnIndex("interval"));
                    // Stored as a String because the map is String to String; the popup's edit and
                    // delete actions turn it back with Integer.parseInt.
                    int rowId = cursor.getInt(cursor.getColumnIndex("_id"));

                    HashMap<String,String> map = new HashMap<String,String>();
                    map.put("Number",number);
                    map.put("DateTime",dateTime);
                    map.put("Description", notes);
                    map.put("Interval", interval);
                    map.put("name", name);
                    map.put("rowID", String.valueOf(rowId));

                    listOfReminder.add(map);
                }
            }
        }

        if (cursor != null)
            cursor.close();

        // On an empty result the old adapter is left attached; only the recycler's visibility
        // changes.
        if(listOfReminder.size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            imageLayout.setVisibility(View.VISIBLE);
        } else {
            imageLayout.setVisibility(View.GONE);
            // The white background is set only when rows exist, so the placeholder keeps the
            // layout's own background.
            RelativeLayout relLayout = (RelativeLayout)findViewById(R.id.content_main);
            relLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            recyclerView.setVisibility(View.VISIBLE);

            // A fresh adapter per reload, built on the list just filled.
            mAdapter = new ReminderAdapter(listOfReminder, MainActivity.this);
            recyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * Builds a new PopupWindow on each tap and stores it in mPopupWindow, which the row listener,
     * onBackPressed and onNavigationItemSelected check to dismiss it. The action handlers capture
     * this row's map and position.
     */
    private void openPopup(final int position, final HashMap<String,String> map){

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent because the view becomes the PopupWindow's content rather than
        // part of the activity's layout.
        final View customView = inflater.inflate(R.layout.reminder_popup, null);

        // These fields, declared below the method, are reassigned on every popup and point at the
        // latest popup's views.
        mTvCall = (TextView) customView.findViewById(R.id.tvCall);
        mTvSMS = (TextView) customView.findViewById(R.id.tvSms);
        mTvEdit = (TextView) customView.findViewById(R.id.tvEdit);
        mTvDelete = (TextView) customView.findViewById(R.id.tvDelete);
        mTvPersonName = (TextView) customView.findViewById(R.id.tvPersonName);
        mTvDescription = (TextView) customView.findViewById(R.id.tvReminderDescription);
        ImageView imvPersonImage = (ImageView) customView.findViewById(R.id.reminderImage);
        ImageView imvMakeCall = (ImageView) customView.findViewById(R.id.imvMakeACall);
        ImageView imvSendSMS = (ImageView) customView.findViewById(R.id.imvSendSMS);
        ImageView imvEdit = (ImageView) customView.findViewById(R.id.imvEdit);
        ImageView imvDelete = (ImageView) customView.findViewById(R.id.imvDelete);

        imvMakeCall.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_call_white));
        imvSendSMS.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_sms_white));
        imvEdit.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_edit_white));
        imvDelete.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_delete_white));

        String description = map.get("Description");
        // A null, empty or whitespace-only note shows the fixed placeholder text.
        if(description != null && description.trim().length() > 0 )
            mTvDescription.setText(description);
        else
            mTvDescription.setText("Description not added");

        ContactDetails objContactDetails = new ContactDetails();
        String name = map.get("name");
        // With no stored name, the number is shown in its place.
        if(name != null)
            mTvPersonName.setText(name);
        else
            mTvPersonName.setText(map.get("Number"));

        try{
            // A null stream means no photo is available for that number; then the default image is
            // used instead.
            InputStream inputStream = objContactDetails.getContactPhoto(MainActivity.this, map.get("Number"));
            if(inputStream != null) {
                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                Bitmap bmp = BitmapFactory.decodeStream(bufferedInputStream);

                // decodeStream returns null for data it cannot decode, which also falls back to
                // the default image.
                if (bmp != null) {
                    bmp = ImageConverter.getRoundedCornerBitmap(bmp, 1000);
                    imvPersonImage.setImageBitmap(bmp);
                }
                else {
                    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_default_image);
                    icon = ImageConverter.getRoundedCornerBitmap(icon, 1000);
                    imvPersonImage.setImageBitmap(icon);
                }

                // Closing the buffered wrapper also closes the stream returned by ContactDetails.
                bufferedInputStream.close();
            }
            else {
                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_default_image);
                icon = ImageConverter.getRoundedCornerBitmap(icon, 1000);
                imvPersonImage.setImageBitmap(icon);
            }
        }catch (IOException e){
            e.printStackTrace();
            FirebaseCrash.logcat(Log.ERROR, TAG, "openPopup() MainActivity");
            FirebaseCrash.report(e);
        }

        CustomTypeface objCustomTypeface = new CustomTypeface();
        mTvCall.setTypeface(objCustomTypeface.getRegularTypeface(this));
        mTvEdit.setTypeface(objCustomTypeface.getRegularTypeface(this));
        mTvSMS.setTypeface(objCustomTypeface.getRegularTypeface(this));
        mTvDelete.setTypeface(objCustomTypeface.getRegularTypeface(this));
        mTvPersonName.setTypeface(objCustomTypeface.getRegularTypeface(this));
        mTvDescription.setTypeface(objCustomTypeface.getRegularTypeface(this));

        mPopupWindow = new PopupWindow(
                customView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // A non-null background lets the window react to touches outside it; it is replaced below
        // by a random image, and stays only if that step throws.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        mPopupWindow.setOutsideTouchable(true);

        // Random background image for the popup
        try {
            Random random = new Random();
            // Fifteen drawable ids, so random.nextInt(15) picks an index from 0 to 14.
            int [] imageArray = new int[]  {R.mipmap.background_18, R.mipmap.background_2, R.mipmap.background_3, R.mipmap.background_4, R.mipmap.background_5,
                    R.mipmap.background_6, R.mipmap.background_7, R.mipmap.background_8, R.mipmap.background_9,
                    R.mipmap.background_10, R.mipmap.background_11, R.mipmap.background_12, R.mipmap.background_14,
                    R.mipmap.background_15, R.mipmap.background_17};
            // Example: nextInt returns 4, so background_5, the fifth entry, becomes the popup
            // background.
            int n = random.nextInt(imageArray.length);

            mPopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, imageArray[n]));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // setElevation exists only from API 21, so older devices show the popup without a shadow.
        if(Build.VERSION.SDK_INT>=21){
            mPopupWindow.setElevation(5.0f);
        }

        ImageButton closeButton = (ImageButton) customView.findViewById(R.id.ib_close);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses through the field, which at that moment holds this popup since each
                // tap replaces it.
                mPopupWindow.dismiss();
            }
        });

        imvMakeCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each action closes the popup after starting its work.
                makeReminderCall(map.get("Number"));
                mPopupWindow.dismiss();
            }
        });

        imvSendSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReminderSMS(map.get("Number"));
                mPopupWindow.dismiss();
            }
        });

        imvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit screen loads the row itself from this id; its return is handled in
                // onActivityResult.
                editReminder(Integer.parseInt(map.get("rowID")));
                mPopupWindow.dismiss();
            }
        });

        imvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Passes the position captured when the popup opened, used to remove the item from
               // the adapter.
               deleteReminder(position, Integer.parseInt(map.get("rowID")));
                mPopupWindow.dismiss();
            }
        });

        // Anchored to the bottom of coordinatorLayout at full width and content height.
        mPopupWindow.showAtLocation(coordinatorLayout, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Popup text views, written by openPopup each time it builds a popup.
     */
    private TextView mTvCall, mTvSMS, mTvEdit, mTvDelete, mTvPersonName, mTvDescription;

    /**
     * Below API 23 permissions are granted at install time, so the result is true without
     * checking; it is also true when context or permissions is null. Otherwise it stops at the
     * first permission not granted. Example: seven granted and READ_CALL_LOG denied gives false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back closes the open drawer first, then a showing popup, and leaves the activity only
        // when neither is open.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if(mPopupWindow != null) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            } else
                super.onBackPressed();
        } else
            super.onBackPressed();
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Created for every item but opened only in the list branches; showHistoryReminders opens
        // its own adapter.
        RemindersDbAdapter remindersDbAdapter = new RemindersDbAdapter(this);
        // Any open popup is closed before the list under it is rebuilt or another screen opens.
        if(mPopupWindow != null) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        }

        int id = item.getItemId();
        Cursor cursor;
        switch (id)
        {
            case R.id.nav_All:
                // Order matters: the show method closes the cursor before the adapter is closed.
                remindersDbAdapter.open();
                cursor = remindersDbAdapter.fetchAllReminders();
                showUnArchiveReminders(cursor);
                remindersDbAdapter.close();
                break;
            case R.id.nav_Today:
                remindersDbAdapter.open();
                cursor = remindersDbAdapter.fetchAllReminders();
                // The daysLimit values 0, 1 and 7 are the only ones recordIsInTimeFrame accepts;
                // any other value filters out every row.
                showRemindersInTimeLimit(cursor, 0);
                remindersDbAdapter.close();
                break;
            case R.id.nav_Tomorrow:
                remindersDbAdapter.open();
                cursor = remindersDbAdapter.fetchAllReminders();
                showRemindersInTimeLimit(cursor, 1);
                remindersDbAdapter.close();
                break;
            case R.id.nav_SevenDays:
                remindersDbAdapter.open();
                cursor = remindersDbAdapter.fetchAllReminders();
                showRemindersInTimeLimit(cursor, 7);
                remindersDbAdapter.close();
                break;
            case R.id.nav_History:
                showHistoryReminders();
                break;
            case R.id.nav_call_recorder:
                try {
                    // The market: URI opens an installed store app; with none to handle it,
                    // ActivityNotFoundException leads to the web address below.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.briravio.callrecorder")));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.briravio.callrecorder")));
                }
                break;
            case R.id.nav_Setting:
                Intent settingIntent = new Intent(getApplicationContext(), SettingActivity.class);
                startActivity(settingIntent);
                break;
            case R.id.nav_feedback:
                String body = "Device Info:";
                // Builds a plain-text block of device details for the email body.
                body += "\n OS Version: " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";
                body += "\n OS API Level: " + Build.VERSION.SDK_INT;
                body += "\n Device: " + Build.DEVICE;
                body += "\n Model (and Product): " + Build.MODEL + " (" + Build.PRODUCT + ")";
                body += "\n Country: " + getResources().getConfiguration().locale.getDisplayCountry();

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                // Sends to a fixed feedback address with a fixed subject.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@reminder-app.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback on RemindCall");
                emailIntent.putExtra(Intent.EXTRA_TEXT, body);

                // The chooser lets the user pick any app that accepts ACTION_SEND with text/plain.
                startActivity(Intent.createChooser(emailIntent, "Send Email"));
                break;
            case R.id.nav_rateus:
                final String appPackageName = getPackageName();
                try {
                    // Same fallback as the recorder item, but for this app's own package name.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                break;
            case R.id.nav_share:
                final String appPackageNme = getPackageName();
                // The share text ends with the web store link for this package.
                String shareBody = "I am using RemindCall and it's awesome! Please install it"+" " + "https://play.google.com/store/apps/details?id=" + appPackageNme;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Share RemindCall");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_using)));
                break;
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Runs for every item, including those that start another activity, so the drawer is
        // closed on return.
        drawer.closeDrawer(GravityCompat.START);

        // Returning true marks the item as selected in the navigation view.
        return true;
    }

    /**
     * Filters in memory over all rows rather than in the query. It keeps unarchived rows whose
     * long_date_time passes recordIsInTimeFrame for the given daysLimit (0, 1 or 7).
     */
    private void showRemindersInTimeLimit(Cursor cursor, int daysLimit){

        // Only long_date_time, the stored time in milliseconds, drives the filter;
        // reminder_date_time is kept just for display. The cursor is closed here as in
        // showUnArchiveReminders.
        listOfReminder = new ArrayList<HashMap<String,String>>();

        if (cursor != null && cursor.getCount() > 0){

            while (cursor.moveToNext()){

                boolean isArchive = cursor.getInt(cursor.getColumnIndex("isArchive")) > 0;
                if (!isArchive){

                    long date_in_milli = cursor.getLong(cursor.getColumnIndex("long_date_time"));
                    String dateTime = cursor.getString(cursor.getColumnIndex("reminder_date_time"));

                   // Archived rows never reach this check, whatever their date.
                   final boolean isInTimeLimit = recordIsInTimeFrame(daysLimit,date_in_milli);

                    if (isInTimeLimit){

                        String number = cursor.getString(cursor.getColumnIndex("number"));
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        String notes = cursor.getString(cursor.getColumnIndex("note"));
                        String interval = cursor.getString(cursor.getColumnIndex("interval"));
                        int rowId = cursor.getInt(cursor.getColumnIndex("_id"));

                        HashMap<String,String> map = new HashMap<String,String>();
                        map.put("Number",number);
                        map.put("name", name);
                        map.put("DateTime", dateTime);
                        map.put("Description", notes);
                        map.put("Interval", interval);
                        map.put("rowID", String.valueOf(rowId));

                        listOfReminder.add(map);
                    }
                }
            }
        }

        if (cursor != null)
            cursor.close();

        // Same empty or filled handling as the unarchived list.
        if(listOfReminder.size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            imageLayout.setVisibility(View.VISIBLE);
        } else {
            imageLayout.setVisibility(View.GONE);
            RelativeLayout relLayout = (RelativeLayout)findViewById(R.id.content_main);
            relLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            recyclerView.setVisibility(View.VISIBLE);

            mAdapter = new ReminderAdapter(listOfReminder, MainActivity.this);
            recyclerView.setAdapter(mAdapter);
        }
    }

    // Compares calendar days: 0 = today, 1 = tomorrow, 7 = within the next seven days
    private boolean recordIsInTimeFrame(int daysLimit, long recordDate) {

        // Example: today is 31/12. For 0, only a record on 31/12 matches. For 1, only 01/01
        // matches. For 7, any day from 31/12 up to 07/01 passes.
        Calendar recordTimeNew = Calendar.getInstance();
        // Record and current time are both cut to local midnight so the time of day cannot shift
        // the count: a record at 23:30 and a current time of 08:00 on the same date both become
        // that date's midnight.
        recordTimeNew.setTimeInMillis(recordDate);
        startOfDay(recordTimeNew);

        // The current time is read on each call, so the same row can move from tomorrow to today
        // after midnight.
        Calendar now = Calendar.getInstance();
        startOfDay(now);
        // Rounded, so a day that is an hour shorter or longer across a clock change still counts
        // as one.
        long days = Math.round((recordTimeNew.getTimeInMillis() - now.getTimeInMillis()) / 86400000.0);

        // Example: a record two days ahead gives days 2, failing 0 and 1 but passing 7; a past
        // record gives a negative count and fails all three.
        if(daysLimit == 0) {
            return days == 0;
        } else if (daysLimit == 1)
            return days == 1;
        else if (daysLimit == 7)
            return days >= 0 && days <= 7;
        else return false;
    }

    /**
     * Changes the given Calendar in place, keeping its date and time zone and zeroing the clock
     * fields.
     */
    private static void startOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }


    /**
     * The mirror image of showUnArchiveReminders: it keeps only rows with isArchive above zero,
     * and opens and closes its own database adapter around the read.
     */
    private void showHistoryReminders(){

        listOfReminder = new ArrayList<HashMap<String,String>>();
        RemindersDbAdapter remindersDbAdapter = new RemindersDbAdapter(this);

        remindersDbAdapter.open();
        Cursor cursor = remindersDbAdapter.fetchAllReminders();

        if (cursor != null && cursor.getCount() > 0){

            while (cursor.moveToNext()){

                boolean isArchive = cursor.getInt(cursor.getColumnIndex("isArchive")) > 0;

                if (isArchive){

                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String number = cursor.getString(cursor.getColumnIndex("number"));
                    String dateTime = cursor.getString(cursor.getColumnIndex("reminder_date_time"));
                    String notes = cursor.getString(cursor.getColumnIndex("note"));
                    String interval = cursor.getString(cursor.getColumnIndex("interval"));
                    int rowId = cursor.getInt(cursor.getColumnIndex("_id"));

                    HashMap<String,String> map = new HashMap<String,String>();
                    map.put("name", name);
                    map.put("Number",number);
                    map.put("DateTime",dateTime);
                    map.put("Description", notes);
                    map.put("Interval", interval);
                    map.put("rowID", String.valueOf(rowId));

                    listOfReminder.add(map);
                }
            }
        }

        // The cursor is closed before the database adapter, as the show methods expect.
        if (cursor != null)
            cursor.close();

        remindersDbAdapter.close();
        // An empty history shows the placeholder image, like the other lists.
        if(listOfReminder.size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            imageLayout.setVisibility(View.VISIBLE);
        } else {
            imageLayout.setVisibility(View.GONE);
            RelativeLayout relLayout = (RelativeLayout)findViewById(R.id.content_main);
            relLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            recyclerView.setVisibility(View.VISIBLE);

            mAdapter = new ReminderAdapter(listOfReminder, MainActivity.this);
            recyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * Runs on every return to the foreground, including after CreateReminder and after the
     * permission dialog, so the list is refreshed each time. Without all permissions nothing loads
     * and the permission screen stays.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (hasPermissions(this, PERMISSIONS)) {

            // A new LinearLayoutManager is set on each resume before the adapter is replaced.
            recyclerView.setHasFixedSize(true);

            mLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(mLayoutManager);

            RemindersDbAdapter remindersDbAdapter = new RemindersDbAdapter(this);
            remindersDbAdapter.open();
            Cursor cursor = remindersDbAdapter.fetchAllReminders();
            showUnArchiveReminders(cursor);
            remindersDbAdapter.close();
        }
    }

    /**
     * Matches by fully qualified class name against the services ActivityManager reports;
     * Integer.MAX_VALUE asks for the whole list.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {

            // The answer is judged by checking PERMISSIONS again rather than grantResults, so a
            // partial grant leaves the screen locked and the button can be tapped again.
            case REQUEST_PERMISSION_CODE:{

                // The screen unlocks only once every permission is granted, as onResume needs.
                if (hasPermissions(this, PERMISSIONS)) {
                    // Null when initializePermission found everything granted and never looked the
                    // layout up.
                    if (permissionLayout != null) {
                        permissionLayout.setVisibility(View.GONE);
                    }
                    // The list is not loaded here; onResume does that once every permission is
                    // granted.
                    fabMain.setVisibility(View.VISIBLE);

                    if (!isMyServiceRunning(CallTrackerService.class)) {
                        Intent intent = new Intent(MainActivity.this, CallTrackerService.class);
                        startService(intent);
                    }
                }
            }
            break;

            default:
                break;
        }
    }

    private void makeReminderCall(String number){
        // ACTION_DIAL only opens the dialer with the number filled in; the user places the call,
        // so no call permission is checked here.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + number));
        startActivity(callIntent);
    }

    private void editReminder(int rowId){
        Intent newActivity = new Intent(getApplicationContext(), CreateReminder.class);
        // The row id tells CreateReminder which reminder to load; its return is handled under
        // REQUEST_CODE_ACTIVITY.
        newActivity.putExtra("rowId", rowId);
        startActivityForResult(newActivity, REQUEST_CODE_ACTIVITY);
    }

    private void sendReminderSMS(final String number){

        // Each of the six preset texts comes from preferences, with the matching string resource
        // as the default when none is saved.
        CustomSharedPreference mSharedPreference = new CustomSharedPreference(this);
        String message1 = mSharedPreference.getStringFromPreference("message1", getString(R.string.message1));
        String message2 = mSharedPreference.getStringFromPreference("message2", getString(R.string.message2));
        String message3 = mSharedPreference.getStringFromPreference("message3", getString(R.string.message3));
        String message4 = mSharedPreference.getStringFromPreference("message4", getString(R.string.message4));
        String message5 = mSharedPreference.getStringFromPreference("message5", getString(R.string.message5));
        String message6 = mSharedPreference.getStringFromPreference("message6", getString(R.string.message6));

        // Seven entries: six presets, then "Custom" last, which the click handler checks for by
        // its text.
        String[] names = new String[] { message1, message2, message3, message4, message5, message6, "Custom" };

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));

        LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.list, null);
        alertDialog.setView(convertView);
        alertDialog.setTitle("Messages");
        final ListView lv = (ListView) convertView.findViewById(R.id.lv);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, names);

        lv.setAdapter(adapter);

        final AlertDialog smsAlertDialog = alertDialog.create();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // The list holds the message text itself, so the clicked item is what gets sent.
                String messageText = lv.getItemAtPosition(position).toString();

                // "Custom" opens the messaging app instead of sending a preset text
                if(messageText.equalsIgnoreCase("Custom")){
                    // smsto: with an empty sms_body opens the messaging app addressed to the
                    // number with a blank message.
                    Uri uri = Uri.parse("smsto:"+number);
                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                    it.putExtra("sms_body", "");
                    startActivity(it);
                } else{

                    // Checked again at send time; when denied, nothing is sent, SEND_SMS is
                    // requested, and the user has to choose the message again.
                    int permissionCheck = ContextCompat.checkSelfPermission(MainActivity.this,
                            Manifest.permission.SEND_SMS);

                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        SmsManager sms = SmsManager.getDefault();
                        // Sent with no sent or delivery intents, so the toast only means the
                        // message was handed to SmsManager.
                        sms.sendTextMessage(number, null, messageText, null, null);

                        Toast.makeText(MainActivity.this, "SMS Sent", Toast.LENGTH_SHORT).show();

                    } else {
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.SEND_SMS}, 3);
                    }
                }

                // The dialog closes after every choice, whichever branch ran.
                smsAlertDialog.dismiss();
            }
        });

        smsAlertDialog.show();
    }

    /**
     * Deletes the row, cancels its alarm by the same row id, then drops the item from the adapter
     * at the position captured by the popup.
     */
    private void deleteReminder(int position, int rowId)
    {
        RemindersDbAdapter mDbAdapter;
        mDbAdapter = new RemindersDbAdapter(this);
        mDbAdapter.open();
        mDbAdapter.deleteReminder(rowId);
        mDbAdapter.close();
        ReminderManager objReminderManager = new ReminderManager(MainActivity.this);
        objReminderManager.cancelAlarm(rowId);

        mAdapter.remove(position);

        // Reads listOfReminder, the list this adapter was built with, to decide whether to show
        // the placeholder.
        if(listOfReminder.size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            imageLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes on requestCode alone; with no data, the contact branch's catch absorbs the
        // failure, and the call-log branch skips its work.
        switch (requestCode) {
            case FILE_SELECT_CODE:
                break;
            case PICK_CONTACT:
                contactPicked(data);
                break;
            case REQUEST_CODE_ACTIVITY:
                // Whatever filter was on screen, a return from CreateReminder shows the full
                // unarchived list.
                RemindersDbAdapter remindersDbAdapter = new RemindersDbAdapter(this);
                remindersDbAdapter.open();
                Cursor cursor = remindersDbAdapter.fetchAllReminders();
                showUnArchiveReminders(cursor);
                remindersDbAdapter.close();
                break;

            case PICK_CALL_LOG:
                callLogPicked(data);
                break;
        }
    }

    /**
     * Toggles the two secondary buttons: when closed, the main button rotates forward, both open
     * and become clickable; when open, the reverse. Pick results call it too, so the menu closes
     * after a pick.
     */
    public void animateFAB(){

        if(isFabOpen){

            fabMain.startAnimation(rotate_backward);
            fabContact.startAnimation(fab_close);
            fabCall.startAnimation(fab_close);
            fabContact.setClickable(false);
            fabCall.setClickable(false);
            isFabOpen = false;

        } else {

            fabMain.startAnimation(rotate_forward);
            fabContact.startAnimation(fab_open);
            fabCall.startAnimation(fab_open);
            fabContact.setClickable(true);
            fabCall.setClickable(true);
            isFabOpen = true;
        }
    }

    @Override
    public void onClick(View v) {

        // Dispatches on view id for the three floating buttons set up in findViewById.
        switch (v.getId()){

            case R.id.fab:
                animateFAB();
                break;

            case R.id.fabCall:
                int permissionCheck = ContextCompat.checkSelfPermission(MainActivity.this,
                        Manifest.permission.READ_CALL_LOG);

                // The call-log picker needs both READ_CALL_LOG and READ_CONTACTS; missing either
                // shows the same permission alert.
                if (permissionCheck == PackageManager.PERMISSION_GRANTED){

                    if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                        Intent i = new Intent(MainActivity.this, CallLogActivity.class);
                        startActivityForResult(i, PICK_CALL_LOG);
                    } else {
                        CustomAlertDialog objCustomAlertDialog = new CustomAlertDialog(this);
                        objCustomAlertDialog.showPermissionRequestAlert();
                    }
                } else {
                    CustomAlertDialog objCustomAlertDialog = new CustomAlertDialog(this);
                    objCustomAlertDialog.showPermissionRequestAlert();
                }
                break;

            case R.id.fabContact:
                // The contact picker is opened without a permission check.
                pickContact();
                break;
        }
    }

    private void pickContact(){

        // Picking from the phone content URI returns the URI of one phone-number row.
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(contactPickerIntent, PICK_CONTACT);
    }

    private void contactPicked(Intent data) {

        // Closes the floating menu before handling the pick.
        animateFAB();

        try {
            Cursor cursor = null;
            String phoneNo = null;
            Uri uri = data.getData();
            // A null projection returns every column, so the NUMBER column can be found by name.
            cursor = getContentResolver().query(uri, null, null, null, null);

             if (cursor != null) {
                // The picker URI points to a single phone row, so the first row is the chosen
                // contact.
                cursor.moveToFirst();
                int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                // getColumnIndex gives -1 for a missing column, and reading index -1 throws into
                // the catch below.
                phoneNo = cursor.getString(phoneIndex);

                Intent newActivity = new Intent(getApplicationContext(), CreateReminder.class);
                newActivity.putExtra("number", phoneNo);
                newActivity.putExtra("newTask", false);
                // Opens the create screen with the picked number; its return reloads the list
                // under REQUEST_CODE_ACTIVITY.
                startActivityForResult(newActivity, REQUEST_CODE_ACTIVITY);
            }

            if (cursor != null)
                cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The number comes from the "result" extra set by CallLogActivity; with null data, only the
     * floating menu closes.
     */
    private void callLogPicked(Intent data){

        animateFAB();

        if (data != null){
            String number = data.getStringExtra("result");

            Intent newActivity = new Intent(getApplicationContext(), CreateReminder.class);
            newActivity.putExtra("number", number);
            newActivity.putExtra("newTask", false);
            startActivityForResult(newActivity, REQUEST_CODE_ACTIVITY);
        }
    }
}
