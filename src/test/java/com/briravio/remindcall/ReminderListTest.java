/*
 * Exercises the main screen's reminder list and the drawer filters that switch it between all,
 * history, today, tomorrow and seven-day views. Each test inserts rows, builds a visible
 * MainActivity so the rows are laid out, optionally selects a drawer item, and reads the shown
 * names back through shownNames. The empty-filter test checks that the list gives way to an image
 * when a filter matches nothing.
 */
package com.briravio.remindcall;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The reminder list and the drawer's lists.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderListTest extends AppTestCase {

    /**
     * One day in milliseconds: 86400000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Before
    public void setUp() {
        grantAll();
    }

    private static List<String> shownNames(MainActivity activity) {
        // Idles first so a refresh posted by a filter change has run before the rows are read.
        ShadowLooper.idleMainLooper();
        List<String> names = new ArrayList<>();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.reminder_recycle_view);
        // A hidden list counts as showing nothing, which is how an empty filter reads.
        if (list.getVisibility() != View.VISIBLE) return names;
        // Only child views that are laid out are read, so rows beyond what fits on screen would be
        // left out.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvContactName)).getText().toString());
        }
        return names;
    }

    @Test
    public void listShowsUnarchivedRemindersAndHistoryTheArchivedOnes() {
        long when = System.currentTimeMillis() + 3600_000;
        // The contact is saved under a different name than the reminder, yet the row still shows
        // the reminder's own name.
        Contacts.install("5551001", "Ann Archer");
        insertReminder("5551001", "Ann", "Ask about the invoice", "CUSTOM", when, 0, 0);
        // With one digit a day starting from Sunday, 100010 marks Monday and Friday.
        insertReminder("5551002", "Bob", "", "WEEKLY", when, 100010, 0);
        // The last argument 1 files this row as archived, so only History shows it.
        insertReminder("5551003", "Cid", "old", "5 MIN", when, 0, 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();

        // Ann and Bob share a time and appear in insertion order.
        assertEquals(List.of("Ann", "Bob"), shownNames(activity));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.reminder_recycle_view);
        View ann = list.getChildAt(0);
        View bob = list.getChildAt(1);
        assertEquals("Ask about the invoice", ((TextView) ann.findViewById(R.id.tvReminderDescription)).getText());
        // A contact without a photo: the initial on a badge that the row's colour fills.
        assertEquals("A", ((TextView) ann.findViewById(R.id.tvDefaultCallerName)).getText());
        assertNotNull(((ImageView) ann.findViewById(R.id.icon)).getDrawable());
        // FORMAT puts the date before a space and the time after it. A custom row shows the time,
        // and it shows its date where a repeating row shows its interval name.
        assertEquals(FORMAT.format(when).split(" ")[1], ((TextView) ann.findViewById(R.id.tvAlarmTime)).getText());
        assertEquals(FORMAT.format(when).split(" ")[0], ((TextView) ann.findViewById(R.id.tvInterval)).getText());
        // An empty description shows a placeholder text.
        assertEquals("Description not added", ((TextView) bob.findViewById(R.id.tvReminderDescription)).getText());
        assertEquals("WEEKLY", ((TextView) bob.findViewById(R.id.tvInterval)).getText());
        // The empty-state image stays hidden while there are rows.
        assertEquals(View.GONE, activity.findViewById(R.id.imageLayout).getVisibility());

        select(activity, R.id.nav_History);
        assertEquals(List.of("Cid"), shownNames(activity));
        // All goes back to showing the unarchived rows.
        select(activity, R.id.nav_All);
        assertEquals(List.of("Ann", "Bob"), shownNames(activity));
    }

    @Test
    public void todayTomorrowAndSevenDaysCountCalendarDaysAcrossMonths() {
        Calendar noon = Calendar.getInstance();
        // Noon keeps today plus one or five days on the intended calendar day, even across a
        // one-hour daylight-saving shift.
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        long today = noon.getTimeInMillis();
        Calendar monthAgo = (Calendar) noon.clone();
        monthAgo.add(Calendar.MONTH, -1);
        Calendar monthAhead = (Calendar) noon.clone();
        monthAhead.add(Calendar.MONTH, 1);
        insertReminder("1", "Today", "", "CUSTOM", today, 0, 0);
        insertReminder("2", "Tomorrow", "", "CUSTOM", today + DAY, 0, 0);
        insertReminder("3", "InFiveDays", "", "CUSTOM", today + 5 * DAY, 0, 0);
        // Same day of the month, another month: neither today nor within the next seven days.
        insertReminder("4", "MonthAhead", "", "CUSTOM", monthAhead.getTimeInMillis(), 0, 0);
        insertReminder("5", "MonthAgo", "", "CUSTOM", monthAgo.getTimeInMillis(), 0, 0);
        // Archived and due today, so none of the filters checked here may show it.
        insertReminder("6", "ArchivedToday", "", "5 MIN", today, 0, 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();

        select(activity, R.id.nav_Today);
        assertEquals(List.of("Today"), shownNames(activity));
        select(activity, R.id.nav_Tomorrow);
        assertEquals(List.of("Tomorrow"), shownNames(activity));
        select(activity, R.id.nav_SevenDays);
        // The seven-day view includes today and tomorrow alongside the five-day row, but neither
        // month-shifted row.
        assertEquals(List.of("Today", "Tomorrow", "InFiveDays"), shownNames(activity));
    }

    @Test
    public void anEmptyFilterShowsTheEmptyStateImage() {
        // Thirty days ahead keeps the main list non-empty but matches the Tomorrow filter not at
        // all.
        insertReminder("1", "Later", "", "CUSTOM", System.currentTimeMillis() + 30 * DAY, 0, 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        assertEquals(View.GONE, activity.findViewById(R.id.imageLayout).getVisibility());

        select(activity, R.id.nav_Tomorrow);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageLayout).getVisibility());
        // The list itself is hidden, not just empty.
        assertEquals(View.GONE, activity.findViewById(R.id.reminder_recycle_view).getVisibility());
    }
}
