/*
 * Tests logging exercises for a day, starting from the home screen. Ticked rows are sent and added
 * to the done count, and a distance exercise first asks for kilometres in a dialog. An empty
 * selection or a future day is refused with a toast. A refused token on submit returns to the list
 * without changing the count. Tests compare the done count against its value before acting, never
 * a fixed number.
 */
package com.fentadex.nutrifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fentadex.nutrifi.database.DatabaseHandler;
import com.fentadex.pnataraj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogExerciseTest extends AppTestCase {

    /** Signs in, opens "Log exercise" from home and returns the screen it starts. */
    private LogExerciseActivity openFromHome() {
        signIn();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.open("Log exercise");
        // The start is read at once with no waiting, so opening Log exercise must start the screen
        // before open returns.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LogExerciseActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LogExerciseActivity.class, intent).setup().get();
    }

    private static ListView list(LogExerciseActivity screen) {
        // Runs queued main-thread work, so the rows reflect the latest state before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.findViewById(android.R.id.list);
    }

    /** Scrolls the row into view and taps it. */
    private static void tapRow(LogExerciseActivity screen, int position) {
        // setSelection scrolls, but the visible children change only after the looper runs. The
        // list is therefore fetched again through list, which idles.
        list(screen).setSelection(position);
        ListView list = list(screen);
        // Children are indexed from the first visible row: position 3 with first visible 1 is
        // child 2.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
    }

    private static String text(LogExerciseActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The done count shown (the backend keeps what other tests logged today). */
    private static int done(LogExerciseActivity screen) {
        return Integer.parseInt(text(screen, R.id.tv_actual));
    }

    private void submitAndWait(LogExerciseActivity screen) {
        screen.findViewById(R.id.button_submit).performClick();
        // Submitting completes asynchronously, and the success toast marks when it is done.
        waitFor(() -> "Exercise logged successfully".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tickedExercisesAreLoggedAndCounted() {
        LogExerciseActivity screen = openFromHome();
        // Four exercises are listed, and the goal shown is 4.
        assertEquals(4, list(screen).getCount());
        assertEquals("4", text(screen, R.id.tv_goal));
        int before = done(screen);

        tapRow(screen, 0);
        tapRow(screen, 1);
        submitAndWait(screen);

        // Ticking two rows adds two to the done count.
        assertEquals(before + 2, done(screen));
        ListView list = list(screen);
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.checkbox_exercise_result)).isChecked());
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.checkbox_exercise_result)).isChecked());
        assertTrue(!((CheckBox) list.getChildAt(2).findViewById(R.id.checkbox_exercise_result)).isChecked());
        // the record's copies replaced the entries kept as unsent when ticked
        DatabaseHandler db = DatabaseHandler.dbInit(app);
        // Counts the day's diary rows using the date extra the home screen passed. Rows with
        // is_dirty=1 are entries not yet sent, and none may remain.
        assertEquals(before + 2, db.getCount("select count(*) from exercise_diary_tbl where date(date_of_exercise)=date('"
                + screen.getIntent().getStringExtra("date") + "')"));
        assertEquals(0, db.getCount("select count(*) from exercise_diary_tbl where is_dirty=1"));
    }

    @Test
    public void runningIsLoggedWithTheDistanceChosenInKilometres() {
        LogExerciseActivity screen = openFromHome();
        int before = done(screen);
        // Row 3 is the distance exercise, which opens a dialog instead of just ticking.
        tapRow(screen, 3);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView km = dialog.findViewById(R.id.rmt_number_quantity);
        assertEquals("2.5", km.getText().toString());
        // Each plus adds 0.5 km: 2.5 + 0.5 + 0.5 = 3.5.
        dialog.findViewById(R.id.rmt_number_quantity_plus).performClick();
        dialog.findViewById(R.id.rmt_number_quantity_plus).performClick();
        assertEquals("3.5", km.getText().toString());
        // Confirming the dialog logs the exercise straight away, without the submit button.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Exercise logged successfully".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(before + 1, done(screen));
        try (Cursor c = DatabaseHandler.dbInit(app).getReadableDatabase()
                .rawQuery("select diary_json from exercise_diary_tbl where exercise_id=7", null)) {
            assertTrue(c.moveToFirst());
            // Distances are stored in metres: the chosen 3.5 km becomes actualDistance 3500 and
            // the planned 2.5 km stays distance 2500. The JSON is passed as the failure message.
            assertTrue(c.getString(0), c.getString(0).contains("\"actualDistance\":3500"));
            assertTrue(c.getString(0), c.getString(0).contains("\"distance\":2500"));
        }
    }

    @Test
    public void submitRefusesAnEmptySelectionAndADayToCome() {
        LogExerciseActivity screen = openFromHome();
        screen.findViewById(R.id.button_submit).performClick();
        // Submitting with no row ticked only shows a toast.
        assertEquals(app.getString(R.string.selectExerciseToLogMsg), ShadowToast.getTextOfLatestToast());

        Intent tomorrow = new Intent(screen.getIntent());
        // Copies the screen's Intent but moves dateInMillis one day ahead (24 × 3600 × 1000 =
        // 86,400,000 ms).
        tomorrow.putExtra("dateInMillis", System.currentTimeMillis() + 24 * 3600 * 1000L);
        LogExerciseActivity later = Robolectric.buildActivity(LogExerciseActivity.class, tomorrow).setup().get();
        tapRow(later, 2);
        later.findViewById(R.id.button_submit).performClick();
        assertEquals(app.getString(R.string.selectOldDate), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedSignInCheckShowsTheListAgain() {
        LogExerciseActivity screen = openFromHome();
        int before = done(screen);
        // The replaced access token makes the submit fail, and that failure surfaces as the
        // network error toast.
        app.getSharedPreferences("Nutrition", 0).edit().putString("access_token", "expired").commit();
        tapRow(screen, 2);
        screen.findViewById(R.id.button_submit).performClick();

        waitFor(() -> app.getString(R.string.networkError).equals(ShadowToast.getTextOfLatestToast()));
        // The loading view hides again, and the list comes back visible with the count unchanged.
        waitFor(() -> screen.findViewById(R.id.loading_status).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, list(screen).getVisibility());
        assertEquals(before, done(screen));
    }
}
