/*
 * Drives the main activity's navigation drawer under Robolectric and checks the intents its links
 * start, plus the rate prompt that appears on a later launch. setUp grants permissions and builds
 * one activity. linkOf selects a drawer item on that activity and takes the next started activity,
 * so each call consumes one recorded intent. installBrowser lets the shadow package manager
 * resolve the two web links, which matters only once activity checking is turned on.
 */
package com.briravio.remindcall;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer's links, and the rate prompt at start.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerLinksTest extends AppTestCase {

    /**
     * The activity built in setUp; in the rate-prompt test it also counts as the first start.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        grantAll();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Intent linkOf(int item) {
        select(main, item);
        // Takes the oldest start not yet read from the activity's shadow, or null if the item
        // started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    private static void installBrowser() {
        // Registers one fake activity as the handler for exactly these two https view intents;
        // other URIs, such as the market ones, stay unresolved.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app().getPackageName())), browser);
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.briravio.callrecorder")), browser);
    }

    @Test
    public void rateUsAndCallRecorderOpenTheStorePageOrTheWebPageWithoutAStore() {
        // Activity checking is off here, so the store intents are recorded whether or not anything
        // can handle them.
        assertEquals("market://details?id=com.briravio.remindcall", linkOf(R.id.nav_rateus).getDataString());
        assertEquals("market://details?id=com.briravio.callrecorder", linkOf(R.id.nav_call_recorder).getDataString());

        installBrowser();
        // With checking on, Robolectric throws ActivityNotFoundException for an intent that
        // nothing resolves. The market links now fail, and the web links that installBrowser made
        // resolvable are the ones recorded.
        shadowOf(app()).checkActivities(true);
        assertEquals("https://play.google.com/store/apps/details?id=com.briravio.remindcall",
                linkOf(R.id.nav_rateus).getDataString());
        assertEquals("https://play.google.com/store/apps/details?id=com.briravio.callrecorder",
                linkOf(R.id.nav_call_recorder).getDataString());
    }

    @Test
    public void feedbackMailsTheDeviceInfoAndShareOffersTheShareText() {
        // Feedback and share both wrap their real intent in a chooser, and the inner intent is
        // read from EXTRA_INTENT.
        Intent chooser = linkOf(R.id.nav_feedback);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("Feedback on RemindCall", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("Device Info:"));
        // 35 is the API level the Robolectric runtime reports, so this check is tied to the SDK
        // the tests run on.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("OS API Level: 35"));

        chooser = linkOf(R.id.nav_share);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.briravio.remindcall"));
    }

    @Test
    public void theRatePromptShowsFromTheFifthStartAndNoEndsIt() {
        // setUp was the first start.
        for (int start = 2; start <= 4; start++) {
            // Starts two to four must show nothing; the start count carries over between the
            // activity instances built in this one test.
            Robolectric.buildActivity(MainActivity.class).setup();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(main.getString(R.string.rate_message), shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the work posted by the click run before the next start.
        ShadowLooper.idleMainLooper();

        // Without this, getLatestAlertDialog would still return the fifth start's prompt, so the
        // null check below could never pass.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
