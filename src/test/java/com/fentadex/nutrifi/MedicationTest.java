/*
 * Drives the medication screens in Robolectric as a user reaches them from home. The default time
 * zone is forced to UTC for each test, so the times shown and stored do not depend on the machine.
 * openFromHome signs in, opens the home screen's "Medication" entry and builds the activity that
 * entry started. shown idles the main looper before reading the list fragment in the content area,
 * and names and tapRow read and click adapter rows. The tests cover the order of today's doses,
 * logging one dose as taken, medicine search, and adding a medicine together with its field
 * checks.
 */
package com.fentadex.nutrifi;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fentadex.nutrifi.database.DatabaseHandler;
import com.fentadex.nutrifi.fragments.MedicationPlanFragment;
import com.fentadex.nutrifi.fragments.MedicationTimePlanFragment;
import com.fentadex.nutrifi.vo.MedicationVO;
import com.fentadex.pnataraj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

/**
 * Medication from home: today's plan (J23), one dose time (J24), medicine search (J25), adding a
 * medicine (J26). The demo patient's plan (seed patient-medication.json) has doses at 08:00
 * (Metformin, Amlodipine), 13:30, 20:00 (Metformin) and 21:00 UTC, and an ended course.
 */
@RunWith(RobolectricTestRunner.class)
public class MedicationTest extends AppTestCase {

    /**
     * The two medicines share the first dose time, so the tests compare them as a set and never by
     * position.
     */
    private static final String METFORMIN = "Metformin 500 mg";
    private static final String AMLODIPINE = "Amlodipine 5 mg";
    /**
     * Holds the zone in force before the test so restoreZone can put it back; without this, UTC
     * would stay set for later tests in the same JVM.
     */
    private TimeZone zone;

    /**
     * Runs before each test, so a dose at 08:00 is stored as 8 * 60 = 480 minutes whatever zone
     * the machine uses.
     */
    @Before
    public void inUtc() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Asserts that the home entry starts TodayPrescriptionActivity and then builds it from that
     * same started intent, so any extras home put on it reach the screen.
     */
    private TodayPrescriptionActivity openFromHome() {
        signIn();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.open("Medication");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(TodayPrescriptionActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TodayPrescriptionActivity.class, intent).setup().get();
    }

    /**
     * Idling first lets pending fragment transactions commit; otherwise findFragmentById could
     * return the fragment that was just replaced. The cast assumes every screen read this way
     * shows a ListFragment.
     */
    private static ListFragment shown(TodayPrescriptionActivity screen) {
        shadowOf(getMainLooper()).idle();
        return (ListFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Reads the names from the adapter's data items rather than from row views, so the result does
     * not depend on how the rows render.
     */
    private static List<String> names(ListFragment list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getListAdapter().getCount(); i++) {
            names.add(((MedicationVO) list.getListAdapter().getItem(i)).getMedicineName());
        }
        return names;
    }

    /**
     * Builds a new row view from the adapter (no recycled view) and clicks it, returning the row
     * so the caller can check it or click it again.
     */
    private static View tapRow(ListFragment list, int position) {
        View row = list.getListAdapter().getView(position, null, list.getListView());
        row.performClick();
        return row;
    }

    /**
     * Expects five doses: the two 08:00 medicines may come in either order, so only the first two
     * are compared as a set, while the other three must follow their times.
     */
    @Test
    public void todaysPlanListsThePatientsDosesByTime() {
        List<String> names = names(shown(openFromHome()));

        assertEquals(5, names.size());
        assertEquals(new HashSet<>(Arrays.asList(METFORMIN, AMLODIPINE)), new HashSet<>(names.subList(0, 2)));
        assertEquals(Arrays.asList("Vitamin D3 1000 IU", METFORMIN, "Atorvastatin 10 mg"), names.subList(2, 5));
    }

    @Test
    public void aDoseTimeListsItsMedicinesAndLogsATakenOneOnce() {
        TodayPrescriptionActivity screen = openFromHome();
        // A one-element array lets the anonymous receiver increment a count that the test reads
        // afterwards.
        int[] syncRequests = {0};
        // Registered before any tap, so the broadcast sent when a dose is logged is counted.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                syncRequests[0]++;
            }
        }, new IntentFilter("com.fentadex.nutrifi.services.action.MEDICATION"));

        // Row 0 is the 08:00 dose time, and its screen must be a MedicationTimePlanFragment
        // listing Metformin and Amlodipine.
        tapRow(shown(screen), 0);
        ListFragment slot = shown(screen);
        assertTrue(slot instanceof MedicationTimePlanFragment);
        assertEquals(new HashSet<>(Arrays.asList(METFORMIN, AMLODIPINE)), new HashSet<>(names(slot)));
        // Metformin's position is looked up because the two medicines' order is not fixed.
        int metformin = names(slot).indexOf(METFORMIN);
        CheckedTextView row = (CheckedTextView) tapRow(slot, metformin);
        // tapRow has already clicked this row once; after this second click the row is still
        // checked, and the diary holds one row and one sync request, so a repeat tap does not log
        // the dose again.
        row.performClick();
        shadowOf(getMainLooper()).idle();

        assertTrue(row.isChecked());
        assertEquals(1, syncRequests[0]);
        // Reads the diary table directly: medication 9001, patient 101, time of day 480 (08:00 in
        // minutes) and is_dirty 1. The try-with-resources block closes the cursor.
        try (Cursor diary = DatabaseHandler.dbInit(app).getReadableDatabase().rawQuery(
                "SELECT medication_id, patient_id, time_of_day, is_dirty FROM medication_diary_tbl", null)) {
            assertEquals(1, diary.getCount());
            diary.moveToFirst();
            assertEquals(9001, diary.getLong(0));
            assertEquals(101, diary.getLong(1));
            assertEquals(8 * 60, diary.getInt(2));
            assertEquals(1, diary.getInt(3));
        }

        // Going back and reopening the same dose time builds a new fragment. In it Metformin is
        // still taken, and the other entry is not; with two entries, 1 - metformin is the other
        // index (0 or 1).
        screen.getSupportFragmentManager().popBackStackImmediate();
        assertTrue(shown(screen) instanceof MedicationPlanFragment);
        tapRow(shown(screen), 0);
        slot = shown(screen);
        assertTrue(((MedicationVO) slot.getListAdapter().getItem(metformin)).isTaken());
        assertFalse(((MedicationVO) slot.getListAdapter().getItem(1 - metformin)).isTaken());
    }

    /**
     * The search image is tapped once before any text is typed and again after "para", and the
     * slot's list is then replaced in place by a SearchMedicineFragment. waitFor covers the reply,
     * which must hold three matches.
     */
    @Test
    public void aDoseTimeSearchesTheTypedNameInPlace() {
        TodayPrescriptionActivity screen = openFromHome();
        tapRow(shown(screen), 0);
        View slot = shown(screen).getView();
        slot.findViewById(R.id.searchImage).performClick();
        ((EditText) slot.findViewById(R.id.search_food)).setText("para");
        slot.findViewById(R.id.searchImage).performClick();

        ListFragment search = shown(screen);
        assertTrue(search instanceof SearchMedicineFragment);
        waitFor(() -> search.getListAdapter() != null && search.getListAdapter().getCount() == 3);
    }

    /**
     * The add button starts SearchMedicineActivity for a result. Picking a match must start
     * AddMedicineActivity with the medicine as JSON in param1 and patient 101 in param2, and must
     * finish the search screen.
     */
    @Test
    public void searchListsMatchesAndAPickedOneOpensAddMedicine() {
        TodayPrescriptionActivity screen = openFromHome();
        shown(screen).getView().findViewById(R.id.add_medicine_fab).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SearchMedicineActivity.class.getName(), intent.getComponent().getClassName());
        SearchMedicineActivity search = Robolectric.buildActivity(SearchMedicineActivity.class, intent).setup().get();
        ListFragment list = (ListFragment) search.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ((EditText) search.findViewById(R.id.search_food)).setText("para");
        search.findViewById(R.id.search_button).performClick();
        waitFor(() -> list.getListAdapter() != null);

        assertEquals(3, list.getListAdapter().getCount());
        ListView rows = list.getListView();
        // Position 1 is the second of the three matches, expected to be Paracetamol 650 mg.
        rows.performItemClick(rows, 1, 1);
        Intent add = shadowOf(search).getNextStartedActivity();
        assertEquals(AddMedicineActivity.class.getName(), add.getComponent().getClassName());
        assertTrue(add.getStringExtra("param1").contains("\"medicineName\":\"Paracetamol 650 mg\""));
        assertEquals(101, add.getLongExtra("param2", 0));
        assertTrue(search.isFinishing());
    }

    /**
     * A blank query is refused at once with a toast. An unknown name needs a wait for the reply,
     * after which both the toast and the empty view are shown.
     */
    @Test
    public void searchOfNothingOrAnUnknownNameSaysSo() {
        signIn();
        Intent intent = new Intent(app, SearchMedicineActivity.class).putExtra("query", "").putExtra("patientID", 101L);
        SearchMedicineActivity search = Robolectric.buildActivity(SearchMedicineActivity.class, intent).setup().get();
        search.findViewById(R.id.search_button).performClick();
        assertEquals("Please enter a medicine name", ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.search_food)).setText("zzz");
        search.findViewById(R.id.search_button).performClick();
        waitFor(() -> app.getString(R.string.no_medicine_found).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, search.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void openedWithoutExtrasASearchLeftBeforeItsReplyEndsQuietly() {
        searchAndLeave(SearchMedicineActivity.class, "para"); // refused: nobody is signed in
        signIn();
        searchAndLeave(SearchMedicineActivity.class, "para");
    }

    /**
     * The plan screen is opened first, so the later read shows it after the add. Times "7:30,
     * 23:00" add two doses to the five seeded ones, giving seven. 07:30 sorts before 08:00 and
     * 23:00 after 21:00, so the new medicine is both first and last.
     */
    @Test
    public void anAddedMedicineShowsInTodaysPlanAndStaysAfterSignIn() {
        TodayPrescriptionActivity screen = openFromHome();
        Intent intent = new Intent(app, AddMedicineActivity.class).putExtra("param2", 101L)
                .putExtra("param1", "{\"medicineId\":1,\"medicineName\":\"Paracetamol 500 mg\",\"form\":\"Tablet\"}");
        AddMedicineActivity add = Robolectric.buildActivity(AddMedicineActivity.class, intent).setup().get();
        assertEquals("Paracetamol 500 mg", ((EditText) add.findViewById(R.id.add_medicine_name)).getText().toString());
        // The dosage field is filled in from the JSON's form as "1 Tablet".
        assertEquals("1 Tablet", ((EditText) add.findViewById(R.id.add_medicine_dosage)).getText().toString());
        ((EditText) add.findViewById(R.id.add_medicine_times)).setText("7:30, 23:00");
        add.findViewById(R.id.add_medicine_save).performClick();

        assertTrue(add.isFinishing());
        List<String> names = names(shown(screen));
        assertEquals(7, names.size());
        assertEquals("Paracetamol 500 mg", names.get(0));
        assertEquals("Paracetamol 500 mg", names.get(6));

        // Signing in again and building the plan screen with no intent must give the same seven
        // names, so the added medicine is kept.
        signIn();
        TodayPrescriptionActivity again = Robolectric.buildActivity(TodayPrescriptionActivity.class).setup().get();
        assertEquals(names, names(shown(again)));
    }

    /**
     * Save is first tapped with times but no name, which puts an error on the name field. Then a
     * name with "8 am" fails the time check, and the activity stays open.
     */
    @Test
    public void addMedicineNeedsANameAndValidTimes() {
        signIn();
        Intent intent = new Intent(app, AddMedicineActivity.class).putExtra("param1", "").putExtra("param2", 101L);
        AddMedicineActivity add = Robolectric.buildActivity(AddMedicineActivity.class, intent).setup().get();
        EditText name = add.findViewById(R.id.add_medicine_name);
        EditText times = add.findViewById(R.id.add_medicine_times);
        times.setText("08:00");
        add.findViewById(R.id.add_medicine_save).performClick();
        assertNotNull(name.getError());

        name.setText("Cough syrup");
        times.setText("8 am");
        add.findViewById(R.id.add_medicine_save).performClick();
        assertEquals(app.getString(R.string.medicine_times_error), times.getError().toString());
        assertFalse(add.isFinishing());
    }
}
