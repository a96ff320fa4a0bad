/*
 * Robolectric tests that drive the settings screens the way a user would. Each test builds a
 * screen through its lifecycle, clicks its views or dialog buttons, and checks the value stored
 * through prefs(). It then opens a fresh instance of the same screen, which has to read that value
 * back, and checks what the screen shows. Dialogs are taken from ShadowDialog's latest dialog and
 * searched with findEditText or findGrid. After each dialog button click the main looper is idled,
 * so work posted by the click runs before the asserts.
 */
package com.briravio.remindcall;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.briravio.remindcall.settings.AutomaticSettingActivity;
import com.briravio.remindcall.settings.CallNoteSetting;
import com.briravio.remindcall.settings.CustomizeMessageList;
import com.briravio.remindcall.settings.ImportExportActivity;
import com.briravio.remindcall.settings.PopupSettingActivity;
import com.briravio.remindcall.settings.SettingActivity;
import com.briravio.remindcall.settings.SoundSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings list and its six screens; each change is stored at once and shown again.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestCase {

    /**
     * Runs before every test, so each one starts from the same grantAll state; the SMS test later
     * denies SEND_SMS itself to leave that state.
     */
    @Before
    public void setUp() {
        grantAll();
    }

    /**
     * setup() runs the lifecycle up to resume, so listeners and stored values are in place when
     * this returns. Calling it twice for one class gives two separate instances, which is how the
     * tests check that a value is read back from storage.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().visible().get();
    }

    /**
     * The cast fits both Switch and CheckBox ids, but an id of any other view type throws
     * ClassCastException.
     */
    private static boolean checked(Activity activity, int id) {
        return ((android.widget.CompoundButton) activity.findViewById(id)).isChecked();
    }

    /**
     * performClick on a CompoundButton flips its checked state before its listener runs; on other
     * views it only runs the click listener.
     */
    private static void toggle(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void theSettingsListOpensEachOfItsSixScreens() {
        // select comes from the base class; after it, the next started activity is expected to be
        // the settings list.
        MainActivity main = open(MainActivity.class);
        select(main, R.id.nav_Setting);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());

        // Built with the intent MainActivity actually sent, so the list sees the same launch
        // extras.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, settings).setup().visible().get();
        ListView list = (ListView) activity.findViewById(R.id.settingListView);
        // Row 4 is built with no recycled view; its title matches the fifth entry of screens,
        // CustomizeMessageList, which ties the row order to the array order.
        View row = list.getAdapter().getView(4, null, list);
        assertEquals("Message List", ((TextView) row.findViewById(R.id.tvSettingTitle)).getText());
        assertEquals("Edit default message", ((TextView) row.findViewById(R.id.tvSettingDesc)).getText());
        Class<?>[] screens = {PopupSettingActivity.class, SoundSettingActivity.class, AutomaticSettingActivity.class,
                ImportExportActivity.class, CustomizeMessageList.class, CallNoteSetting.class};
        // getNextStartedActivity removes the intent it returns, so each pass sees only the
        // activity its own click started; for example, i = 2 must open AutomaticSettingActivity.
        for (int i = 0; i < screens.length; i++) {
            list.performItemClick(null, i, i);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void reminderNotificationSwitchesAreStoredAndShownAgain() {
        PopupSettingActivity activity = open(PopupSettingActivity.class);
        // The missed-call switch starts on when nothing has been stored yet.
        assertTrue(checked(activity, R.id.swtEnableMissedNoti));
        toggle(activity, R.id.swtEnableMissedNoti);
        toggle(activity, R.id.swtEnableOutgoingNoti);
        // The default given is true, so a false result shows that false was actually written; the
        // incoming check passes whether its key was written or not.
        assertFalse(prefs().getBooleanFromPreference("missedUI", true));
        assertFalse(prefs().getBooleanFromPreference("outgoingUI", true));
        assertTrue(prefs().getBooleanFromPreference("incomingUI", true));

        // The fresh instance shows the stored states; incoming stays on because only missed and
        // outgoing were clicked.
        activity = open(PopupSettingActivity.class);
        assertFalse(checked(activity, R.id.swtEnableMissedNoti));
        assertTrue(checked(activity, R.id.swtEnableIncomingNoti));
        assertFalse(checked(activity, R.id.swtEnableOutgoingNoti));
    }

    @Test
    public void soundSettingsStoreTheToneVibrationAndLight() {
        SoundSettingActivity activity = open(SoundSettingActivity.class);
        // Tapping the tone label has to start the system ringtone picker.
        activity.findViewById(R.id.tv_ringtone_info).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/12");
        // receiveResult calls onActivityResult with RESULT_OK and the picked URI, which the screen
        // stores as its string form.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), prefs().getStringFromPreference("SelectedNotiSoundUri", null));

        toggle(activity, R.id.swtEnableVibration);
        // Turning vibration off disables the vibrate-on-silent box.
        assertFalse(activity.findViewById(R.id.chkVibrateOnsilent).isEnabled());
        toggle(activity, R.id.cbAmbientLight);
        // Both defaults are true, so these checks pass only if false was written.
        assertFalse(prefs().getBooleanFromPreference("isVibrate", true));
        assertFalse(prefs().getBooleanFromPreference("isLightOnNoti", true));

        activity = open(SoundSettingActivity.class);
        assertFalse(checked(activity, R.id.swtEnableVibration));
        assertFalse(checked(activity, R.id.cbAmbientLight));
        // The disabled box keeps its checked state; it is disabled, not cleared.
        assertTrue(checked(activity, R.id.chkVibrateOnsilent));
        assertFalse(activity.findViewById(R.id.chkVibrateOnsilent).isEnabled());
    }

    @Test
    public void automaticReminderAndMissedCallSmsAreStored() {
        AutomaticSettingActivity activity = open(AutomaticSettingActivity.class);
        // The default here is false, so true proves that the switch wrote the value.
        toggle(activity, R.id.swtEnableSendingSMSMiss);
        assertTrue(prefs().getBooleanFromPreference("isMsgOnMissedCall", false));
        activity.findViewById(R.id.LayoutMessageBuilderMiss).performClick();
        // The cast needs the screen to show the support AlertDialog; a framework dialog would
        // throw here.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText text = findEditText(dialog.getWindow().getDecorView());
        text.setText("Driving, will call back");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work the OK click posted before the stored value is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Driving, will call back", prefs().getStringFromPreference("DefaultMessageOnMissedCall", null));

        toggle(activity, R.id.swtEnableAutoReminder);
        assertTrue(prefs().getBooleanFromPreference("isAutoRemindEnable", false));
        activity.findViewById(R.id.tv1Hour).performClick();
        // 1 hour is stored as 60; with 5 as the default, 60 proves a write.
        assertEquals(60, prefs().getIntFromPreference("DefaultReminderTime", 5));

        activity = open(AutomaticSettingActivity.class);
        assertTrue(checked(activity, R.id.swtEnableSendingSMSMiss));
        assertEquals("Driving, will call back", ((TextView) activity.findViewById(R.id.tvMissedMessage)).getText());
        assertTrue(checked(activity, R.id.swtEnableAutoReminder));
        // The stored interval is shown by turning its label's text white.
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.tv1Hour)).getCurrentTextColor());

        // Off and on again: the highlighted 5 minutes is what is stored.
        toggle(activity, R.id.swtEnableAutoReminder);
        // Turning the switch off resets the interval to 5 minutes, so after turning it back on the
        // 5-minute label is the highlighted one. The default of 0 means a 5 here was written.
        toggle(activity, R.id.swtEnableAutoReminder);
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.tv5Min)).getCurrentTextColor());
        assertEquals(5, prefs().getIntFromPreference("DefaultReminderTime", 0));
    }

    @Test
    public void aBlankMissedCallMessageKeepsTheStoredOne() {
        // Seeds a stored message so the test can show that a blank entry does not replace it.
        prefs().storeStringPreference("DefaultMessageOnMissedCall", "In a meeting");
        AutomaticSettingActivity activity = open(AutomaticSettingActivity.class);
        activity.findViewById(R.id.LayoutMessageBuilderMiss).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Spaces alone count as blank, not as a message.
        findEditText(dialog.getWindow().getDecorView()).setText("   ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("We'll use default Message", ShadowToast.getTextOfLatestToast());
        assertEquals("In a meeting", prefs().getStringFromPreference("DefaultMessageOnMissedCall", null));
    }

    @Test
    public void withAutomaticReminderOffTheIntervalGoesBackToFiveMinutes() {
        // 120 is stored while the automatic reminder is off, since its switch key is left unset.
        prefs().storeIntegerPreference("DefaultReminderTime", 120);
        AutomaticSettingActivity activity = open(AutomaticSettingActivity.class);
        assertFalse(checked(activity, R.id.swtEnableAutoReminder));
        assertFalse(activity.findViewById(R.id.tv2Hour).isEnabled());
        // Opening the screen with the switch off writes 5 back over 120; the default of 0 means
        // the 5 was stored, not just returned.
        assertEquals(5, prefs().getIntFromPreference("DefaultReminderTime", 0));
    }

    @Test
    public void smsOnMissedCallIsTurnedOffWhenSendSmsWasTakenAwayAndBackOnWhenGranted() {
        prefs().storeBooleanPreference("isMsgOnMissedCall", true);
        // SEND_SMS is denied after setUp, while the stored choice still says on.
        shadowOf(app()).denyPermissions(Manifest.permission.SEND_SMS);
        AutomaticSettingActivity activity = open(AutomaticSettingActivity.class);
        assertFalse(checked(activity, R.id.swtEnableSendingSMSMiss));
        // The screen turns the choice off and stores false, then asks for the permission with
        // request code 2.
        assertFalse(prefs().getBooleanFromPreference("isMsgOnMissedCall", true));
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);

        // The grant comes before the callback, so any permission check made while handling it
        // agrees with the result passed in.
        shadowOf(app()).grantPermissions(Manifest.permission.SEND_SMS);
        // The shadow only records the request, so the test delivers the answer by calling the
        // handler itself with code 2.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.SEND_SMS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(prefs().getBooleanFromPreference("isMsgOnMissedCall", false));
        assertTrue(checked(activity, R.id.swtEnableSendingSMSMiss));
    }

    @Test
    public void theMessageListStoresAnEditedPresetAndRefusesABlankOne() {
        CustomizeMessageList activity = open(CustomizeMessageList.class);
        EditText message = (EditText) activity.findViewById(R.id.edtMessage2);
        // The second preset starts from its string resource and stays read-only until its edit
        // button is pressed.
        assertEquals(activity.getString(R.string.message2), message.getText().toString());
        assertFalse(message.isEnabled());
        toggle(activity, R.id.ibEditM2);
        assertTrue(message.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ibDoneM2).getVisibility());

        message.setText("  ");
        // A blank preset is refused with a toast, and the field stays editable.
        toggle(activity, R.id.ibDoneM2);
        assertEquals("Enter Message", ShadowToast.getTextOfLatestToast());
        assertTrue(message.isEnabled());
        // Close puts back the text the field had before editing.
        toggle(activity, R.id.ibCloseM2);
        assertEquals(activity.getString(R.string.message2), message.getText().toString());

        toggle(activity, R.id.ibEditM2);
        message.setText("On the train");
        // Done locks the field again and stores the text under message2.
        toggle(activity, R.id.ibDoneM2);
        assertFalse(message.isEnabled());
        assertEquals("On the train", prefs().getStringFromPreference("message2", null));

        // The SMS popup is opened only to read back the preset list it shows in its dialog.
        Intent sms = new Intent(app(), OverlaySMSPopupActivity.class).putExtra("number", "5550100");
        Robolectric.buildActivity(OverlaySMSPopupActivity.class, sms).setup();
        ListView presets = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv);
        // Position 1 now holds the edited text, so the popup reads the stored preset rather than
        // the string resource.
        assertEquals("On the train", presets.getItemAtPosition(1));
    }

    @Test
    public void callNoteSettingsStoreTheSwitchAndThePickedColour() {
        CallNoteSetting activity = open(CallNoteSetting.class);
        // Turning notes off stores false and disables the colour chooser.
        toggle(activity, R.id.swtEnableNotes);
        assertFalse(prefs().getBooleanFromPreference("isNotesShown", true));
        assertFalse(activity.findViewById(R.id.tvColorChooser).isEnabled());
        // Turned back on because the final check after reopening expects the switch on.
        toggle(activity, R.id.swtEnableNotes);

        activity.findViewById(R.id.tvColorChooser).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker shows a framework AlertDialog, so its buttons are reached with that cast
        // rather than the support one.
        ViewGroup grid = findGrid(picker.getWindow().getDecorView());
        ((ViewGroup) grid.getChildAt(0)).getChildAt(1).performClick();
        ((android.app.AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The click marks the second button of the first row; OK stores that colour as a hex
        // string.
        assertEquals("#82B926", prefs().getStringFromPreference("notes_background_color", null));

        activity.findViewById(R.id.tvColorChooser).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Cancel leaves the colour stored before unchanged.
        assertEquals("#82B926", prefs().getStringFromPreference("notes_background_color", null));

        activity = open(CallNoteSetting.class);
        assertTrue(checked(activity, R.id.swtEnableNotes));
        // On reopening, the chooser's background shape is tinted with the stored colour; getColor
        // returns a ColorStateList, so its default colour is compared.
        GradientDrawable chooser = (GradientDrawable) activity.findViewById(R.id.tvColorChooser).getBackground();
        assertEquals(Color.parseColor("#82B926"), chooser.getColor().getDefaultColor());
    }

    /**
     * Depth-first, parent before children: returns the first EditText in the tree, or null when
     * there is none; the dialogs here hold a single field.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The colour picker's rows of colour buttons. */
    private static ViewGroup findGrid(View view) {
        // Returns the first group, depth-first, whose first child is a row of exactly five
        // children starting with a Button. A picker whose first row has any other count, say four,
        // is never matched and gives null.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            if (group.getChildCount() > 0 && group.getChildAt(0) instanceof ViewGroup
                    && ((ViewGroup) group.getChildAt(0)).getChildCount() > 0
                    && ((ViewGroup) group.getChildAt(0)).getChildAt(0) instanceof android.widget.Button
                    && ((ViewGroup) group.getChildAt(0)).getChildCount() == 5) {
                return group;
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewGroup found = findGrid(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
