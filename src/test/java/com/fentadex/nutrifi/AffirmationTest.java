/*
 * Tests the affirmation screens for patient 101 against seeded plans. The first test moves the day
 * browser with its arrows, checks each day's header and rows, then opens a time. The second opens
 * a time's logging screen directly with the extras the browser sends and checks its two
 * affirmations.
 */
package com.fentadex.nutrifi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateFormat;
import android.widget.ListView;
import android.widget.TextView;

import com.fentadex.pnataraj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AffirmationTest extends AppTestCase {

    /**
     * Idles the main looper first so the list's rows are laid out before they are read.
     */
    private static ListView list(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        return screen.findViewById(android.R.id.list);
    }

    /**
     * getChildAt reads laid-out child views, so position counts only rows currently on screen.
     */
    private static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    /** The seed plans 07:00 twice every day, then 13:00 on Monday, Wednesday, Friday, else 21:30. */
    private static String lastTime(Calendar day) {
        // For example, a Wednesday gives "13:00" and a Sunday gives "21:30".
        int d = day.get(Calendar.DAY_OF_WEEK);
        return d == Calendar.MONDAY || d == Calendar.WEDNESDAY || d == Calendar.FRIDAY ? "13:00" : "21:30";
    }

    /**
     * Checks the header, exactly three rows, and the first and last times; the middle row is not
     * checked.
     */
    private static void assertDay(Activity screen, String header, Calendar day) {
        assertEquals(header, ((TextView) screen.findViewById(R.id.date_view)).getText().toString());
        ListView list = list(screen);
        assertEquals(3, list.getCount());
        assertEquals("07:00", rowText(list, 0, android.R.id.text1));
        assertEquals(lastTime(day), rowText(list, 2, android.R.id.text1));
    }

    @Test
    public void dayBrowserMovesBetweenDaysAndOpensATime() {
        signIn();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.open("Affirmations");
        Intent intent = shadowOf(home).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(AffirmationCalParentActivity.class, intent).setup().get();

        // day moves in step with the arrows: right once gives tomorrow, then left twice gives
        // yesterday, matching day.add(-2).
        Calendar day = Calendar.getInstance();
        assertDay(screen, "TODAY ", day);
        screen.findViewById(R.id.right_arrow).performClick();
        day.add(Calendar.DATE, 1);
        assertDay(screen, "TOMORROW ", day);
        screen.findViewById(R.id.left_arrow).performClick();
        screen.findViewById(R.id.left_arrow).performClick();
        day.add(Calendar.DATE, -2);
        assertDay(screen, "YESTERDAY ", day);

        // Opens yesterday's first row. Only the first ten characters of the date extra, its
        // yyyy-MM-dd part, are compared.
        list(screen).getChildAt(0).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(AffirmationLoggingActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("07:00", open.getStringExtra("affirmationTime"));
        assertEquals(101, open.getLongExtra("patient_id", 0));
        assertEquals(DateFormat.format("yyyy-MM-dd", day), open.getStringExtra("date").substring(0, 10));
    }

    @Test
    public void timeListsItsAffirmations() {
        signIn();
        // Built by hand with the three extras the day browser sends, with the date in full
        // yyyy-MM-dd HH:mm:ss form.
        Intent intent = new Intent(app, AffirmationLoggingActivity.class)
            .putExtra("patient_id", 101L)
            .putExtra("affirmationTime", "07:00")
            .putExtra("date", DateFormat.format("yyyy-MM-dd HH:mm:ss", Calendar.getInstance()).toString());
        Activity screen = Robolectric.buildActivity(AffirmationLoggingActivity.class, intent).setup().get();

        assertEquals("07:00", ((TextView) screen.findViewById(R.id.tv_time)).getText().toString());
        ListView list = list(screen);
        // Two rows, matching the two 07:00 plans of each day in the seed.
        assertEquals(2, list.getCount());
        assertEquals("I breathe slowly and let the day's worries go.", rowText(list, 0, android.R.id.text1));
        assertEquals("I am calm and in charge of my choices.", rowText(list, 1, android.R.id.text1));
        // This click carries no assertion; it only has to be handled without throwing.
        list.performItemClick(list.getChildAt(0), 0, 0);
    }
}
