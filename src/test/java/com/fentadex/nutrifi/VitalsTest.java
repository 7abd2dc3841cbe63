/*
 * Drives the vitals screen. It is opened from its home list entry, values are entered through each
 * row's dialog or a time picker, and a submit sends them and restarts the screen, whose vitals and
 * summary lists are then read. Rows are found by schema key or label through position, so the
 * tests do not rely on row order. submitted is the only way the tests reach a restarted screen,
 * and it checks the success toast and that the old screen finishes. A row's graph button opens the
 * graph screen, which must show each submitted reading as its own point.
 */
package com.fentadex.nutrifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fentadex.nutrifi.vo.VitalListVO;
import com.fentadex.pnataraj.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class VitalsTest extends AppTestCase {

    /** Signs in and opens the vitals screen from its home entry. */
    private HealthParameterActivity openVitals() {
        signIn();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView entries = (ListView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        // Clicks every home entry labelled Vitals; the intent it starts must name
        // HealthParameterActivity, and it is then used to build that screen with whatever extras
        // home gave it.
        for (int i = 0; i < entries.getCount(); i++) {
            if ("Vitals".equals(entries.getItemAtPosition(i))) {
                entries.performItemClick(null, i, i);
            }
        }
        Intent vitals = shadowOf(home).getNextStartedActivity();
        assertEquals(HealthParameterActivity.class.getName(), vitals.getComponent().getClassName());
        return Robolectric.buildActivity(HealthParameterActivity.class, vitals).setup().get();
    }

    private static ListView list(HealthParameterActivity screen, int container) {
        // Each list sits in a fragment placed in the given container, vitals_container or
        // summary_container, under the platform list id.
        return screen.getSupportFragmentManager().findFragmentById(container).getView().findViewById(android.R.id.list);
    }

    /** The position of a row: the vitals row of KEY, or the summary row labelled KEY. */
    private static int position(ListView list, String key) {
        // A row matches on its schema key or on its content label. A missing row fails with an
        // AssertionError that names the key.
        for (int i = 0; i < list.getCount(); i++) {
            VitalListVO row = (VitalListVO) list.getItemAtPosition(i);
            if (key.equals(row.getShcema_key()) || key.equals(row.getContent())) {
                return i;
            }
        }
        throw new AssertionError("no row " + key);
    }

    private static VitalListVO row(HealthParameterActivity screen, int container, String key) {
        ListView list = list(screen, container);
        return (VitalListVO) list.getItemAtPosition(position(list, key));
    }

    private static View rowView(HealthParameterActivity screen, String key) {
        ListView list = list(screen, R.id.vitals_container);
        // Asks the adapter for a fresh row view instead of a shown child, so rows off screen can
        // be checked too.
        return list.getAdapter().getView(position(list, key), null, list);
    }

    /** Taps the vitals row of KEY; returns its value dialog. */
    private static DialogFragment tap(HealthParameterActivity screen, String key) {
        ListView list = list(screen, R.id.vitals_container);
        int i = position(list, key);
        // The click carries the row's own view, as a tap would; idling then lets the dialog
        // fragment tagged dialog be added before it is looked up.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    private static void enter(HealthParameterActivity screen, String key, String value) {
        DialogFragment dialog = tap(screen, key);
        ((EditText) dialog.getDialog().findViewById(R.id.txt_value)).setText(value);
        // Add writes the value into the row, and idling runs whatever it posted.
        dialog.getDialog().findViewById(R.id.add_vital_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void submit(HealthParameterActivity screen) {
        // The submit button is looked up inside vitals_container because summary_container holds a
        // hidden button with the same id.
        screen.findViewById(R.id.vitals_container).findViewById(R.id.fmt_button_submit).performClick();
    }

    /** Submits and returns the vitals screen the submit restarts. */
    private static HealthParameterActivity submitted(HealthParameterActivity screen) {
        submit(screen);
        // A successful submit starts the screen again, shows Update success and finishes the old
        // screen; the restart intent is then used to build the new screen.
        Intent restart = waitForStart(screen);
        assertEquals(HealthParameterActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("Update success", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        return Robolectric.buildActivity(HealthParameterActivity.class, restart).setup().get();
    }

    @Test
    public void vitalsListShowsTheSchemaLabelsAndEditsByDialogOrTimePicker() {
        HealthParameterActivity screen = openVitals();
        // The vitals list has 18 rows, and weight's label from the schema is Weight (kg).
        assertEquals(18, list(screen, R.id.vitals_container).getCount());
        assertEquals("Weight (kg)", row(screen, R.id.vitals_container, "weight").getContent());

        DialogFragment dialog = tap(screen, "weight");
        EditText value = dialog.getDialog().findViewById(R.id.txt_value);
        // Weight takes decimal numbers, so its input type is the number class combined with the
        // decimal flag.
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, value.getInputType());
        value.setText("70");
        dialog.getDialog().findViewById(R.id.add_vital_button).performClick();
        // The value is applied to the row before any submit, and the row's checkbox becomes
        // visible; after a submit it is INVISIBLE, as the next test checks.
        assertEquals("70", row(screen, R.id.vitals_container, "weight").getMeasure());
        assertEquals(View.VISIBLE, rowView(screen, "weight").findViewById(R.id.checkBoxVital).getVisibility());

        tap(screen, "sleepTime");
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // sleepTime opens a time picker dialog, whose TimePicker is found by searching the dialog
        // window's views.
        TimePicker time = timePicker(picker.getWindow().getDecorView());
        time.setHour(22);
        time.setMinute(30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Hour 22 and minute 30 are stored as 22:30.
        assertEquals("22:30", row(screen, R.id.vitals_container, "sleepTime").getMeasure());
    }

    @Test
    public void submitSendsTheRecordAndTheRestartedScreenShowsTheNewValues() {
        HealthParameterActivity screen = openVitals();
        enter(screen, "height", "172");
        enter(screen, "heartRate", "68");

        screen = submitted(screen);
        // After the restart, height reads back as 172.0 while heart rate stays 68, and the height
        // row's checkbox is INVISIBLE.
        assertEquals("172.0", row(screen, R.id.vitals_container, "height").getMeasure());
        assertEquals("68", row(screen, R.id.vitals_container, "heartRate").getMeasure());
        assertEquals(View.INVISIBLE, rowView(screen, "height").findViewById(R.id.checkBoxVital).getVisibility());
    }

    @Test
    public void summaryShowsTheVitalsAndTheValuesDerivedFromThem() {
        HealthParameterActivity screen = openVitals();
        enter(screen, "height", "160");
        enter(screen, "weight", "64");
        screen = submitted(screen);

        // Demo patient: female, born 1990-04-12.
        int age = Period.between(LocalDate.of(1990, 4, 12), LocalDate.now()).getYears();
        // BMI is 64 / 1.6² = 25.0. For an age of 34, Fat % is 1.2 × 25 + 0.23 × 34 − 5.4 = 32.42,
        // which rounds to 32.4.
        double bmi = 64 / Math.pow(1.6, 2);
        assertEquals("64.0", row(screen, R.id.summary_container, "weight").getMeasure());
        assertEquals("25.0", row(screen, R.id.summary_container, "BMI").getMeasure());
        assertEquals("52.4", row(screen, R.id.summary_container, "Ideal Body Weight (kg)").getMeasure());
        assertEquals(String.valueOf(Math.round((1.2 * bmi + 0.23 * age - 5.4) * 10) / 10.0),
            row(screen, R.id.summary_container, "Fat %").getMeasure());
        // This is 10 × 64 kg + 6.25 × 160 cm − 5 × age − 161; for an age of 34 that is 1309.0, and
        // 1309 × 1.2 = 1570.8 rounds to 1571.0 kcal.
        double bmr = 640 + 1000 - 5 * age - 161;
        assertEquals(String.valueOf(bmr), row(screen, R.id.summary_container, "BMR (kcal/day)").getMeasure());
        assertEquals(String.valueOf((double) Math.round(bmr * 1.2)),
            row(screen, R.id.summary_container, "Daily Calorie Requirement (kcal)").getMeasure());
        // The summary list cannot be submitted, so its button is GONE.
        assertEquals(View.GONE, screen.findViewById(R.id.summary_container).findViewById(R.id.fmt_button_submit).getVisibility());
    }

    @Test
    public void graphPlotsEachSubmittedReadingAtItsOwnPointWithItsDate() {
        HealthParameterActivity screen = openVitals();
        // Two submits give weight 81 then 83 and waist 30 then 32; each graph must end with these
        // two as its last points.
        enter(screen, "weight", "81");
        enter(screen, "waistCircumference", "30");
        screen = submitted(screen);
        enter(screen, "weight", "83");
        enter(screen, "waistCircumference", "32");
        screen = submitted(screen);

        for (String key : new String[]{"weight", "waistCircumference"}) {
            rowView(screen, key).findViewById(R.id.view_graph).performClick();
            Intent open = shadowOf(screen).getNextStartedActivity();
            assertEquals(key, open.getStringExtra("type"));
            GraphViewActivity graph = Robolectric.buildActivity(GraphViewActivity.class, open).setup().get();
            LineChart chart = graph.findViewById(R.id.chart1);
            waitFor(() -> chart.getData() != null);
            ILineDataSet points = chart.getData().getDataSets().get(0);
            int n = points.getEntryCount();
            Entry last = points.getEntryForIndex(n - 1);
            Entry before = points.getEntryForIndex(n - 2);
            assertEquals(key.equals("weight") ? 83f : 32f, last.getY(), 0);
            assertEquals(key.equals("weight") ? 81f : 30f, before.getY(), 0);
            // The two points sit one x step apart, and the x-axis formatter labels the last one
            // with today's date, formatted as getDate formats it.
            assertEquals(before.getX() + 1, last.getX(), 0);
            assertEquals(GraphViewActivity.getDate(new Date().getTime()),
                chart.getXAxis().getValueFormatter().getFormattedValue(last.getX(), chart.getXAxis()));
        }
    }

    @Test
    public void emptyValuesAreNeitherSentNorGraphed() {
        HealthParameterActivity screen = openVitals();
        // With nothing entered, submit is refused with a toast and nothing restarts.
        submit(screen);
        assertEquals("Please add or update any values", ShadowToast.getTextOfLatestToast());

        // A row without a submitted value refuses to open its graph.
        rowView(screen, "respiratoryRate").findViewById(R.id.view_graph).performClick();
        assertEquals("Please submit value", ShadowToast.getTextOfLatestToast());
        // Idling first means that any start the click posted would already be recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void valueOutsideTheSchemaIsRefusedAndTheListKept() {
        HealthParameterActivity screen = openVitals();
        // The server refuses an SPO2 of 1000: the refusal toast shows, nothing restarts, and the
        // entered value stays in the row.
        enter(screen, "SPO2", "1000");
        submit(screen);
        waitFor(() -> app.getString(R.string.responseFailureAddNutritionVitals).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("1000", row(screen, R.id.vitals_container, "SPO2").getMeasure());
    }

    @Test
    public void withNoStoredProfileTheScreenOpensWithEmptyLists() {
        // Built without signing in and without extras, so there is no stored profile: both lists
        // are empty, and submit still answers with the toast.
        HealthParameterActivity screen = Robolectric.buildActivity(HealthParameterActivity.class).setup().get();
        assertEquals(0, list(screen, R.id.summary_container).getCount());
        assertEquals(0, list(screen, R.id.vitals_container).getCount());
        submit(screen);
        assertEquals("Please add or update any values", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first search for the first TimePicker in the tree; the loop stops at views that are
     * not groups, and the method returns null when none is found.
     */
    private static TimePicker timePicker(View view) {
        if (view instanceof TimePicker) {
            return (TimePicker) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TimePicker found = timePicker(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
