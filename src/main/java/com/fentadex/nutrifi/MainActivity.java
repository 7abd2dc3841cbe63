/*
 * Lists the home entries from a string array and opens a feature screen per tapped entry. On
 * creation it sets a welcome subtitle, queues the app sync, and follows a notification's "goTo" by
 * mapping it to an entry name. Most entries start a screen directly. "Log exercise" first looks up
 * today's exercise slot in the local database. "Add a meal" waits for SearchFoodActivity's result
 * and stores the picked food as a diary entry, then broadcasts FOOD so the background sync picks
 * it up.
 */
package com.fentadex.nutrifi;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fentadex.nutrifi.database.DatabaseHandler;
import com.fentadex.nutrifi.services.MyJobSyncIntentService;
import com.fentadex.nutrifi.util.AppUtil;
import com.fentadex.nutrifi.vo.FoodVO;
import com.fentadex.nutrifi.vo.NutritionDiaryVO;
import com.fentadex.nutrifi.vo.PatientUserVO;
import com.fentadex.nutrifi.vo.ServingSizeVO;
import com.fentadex.pnataraj.R;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Home: one entry a feature, each opening its screen with what the app holds for the signed-in
 * patient.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Lets onActivityResult tell the meal search's result apart from any other.
     */
    private static final int REQUEST_ADD_MEAL = 4545;

    /**
     * Indexed by list position in onItemClick, so the list and this array must keep the same
     * order.
     */
    private String[] entries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        entries = getResources().getStringArray(R.array.home_entries);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, entries));
        list.setOnItemClickListener(this);
        setContentView(list);
        // The subtitle is set only when both a stored profile and an action bar exist.
        PatientUserVO patient = AppUtil.getPatientProfile(this);
        if (patient != null && getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle("Welcome " + patient.getFirstName());
        }
        // Runs on every creation of home, including recreation.
        MyJobSyncIntentService.enqueueWork(this, new Intent("com.fentadex.nutrifi.services.action.app"));
        String goTo = getIntent().getStringExtra("goTo");
        // Only on first creation, so rotating home does not open the target screen again.
        if (goTo != null && savedInstanceState == null) {
            open(entryOf(goTo));
        }
    }

    /** The home entry of a notification's event type (MyFirebaseMessagingService's "goTo"). */
    private String entryOf(String goTo) {
        // An event type not listed here is returned unchanged and is then opened only if it equals
        // an entry name.
        if (goTo.equals(getString(R.string.nt_event_type_appointment))) {
            return "My Appointments";
        } else if (goTo.equals(getString(R.string.nt_event_doctor_chat)) || goTo.equals(getString(R.string.nt_event_type_QA))) {
            return "Doctors";
        } else if (goTo.equals(getString(R.string.nt_event_e_prescription))) {
            return "Medication";
        }
        return goTo;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        open(entries[position]);
    }

    /** Opens the screen of a home entry. */
    void open(String entry) {
        Intent intent = null;
        // Matches the displayed entry texts exactly, so a renamed or translated label falls to
        // default and opens nothing.
        switch (entry) {
            case "Medication":
                intent = new Intent(this, TodayPrescriptionActivity.class);
                break;
            case "Vitals":
                intent = new Intent(this, HealthParameterActivity.class);
                break;
            case "Log exercise":
                intent = logExerciseToday();
                break;
            case "Affirmations":
                intent = new Intent(this, AffirmationCalParentActivity.class);
                break;
            // Started for a result and leaves intent null, so the shared startActivity below does
            // not start a second screen.
            case "Add a meal":
                // No nutrition plan is held locally: no query, plan slot empty.
                startActivityForResult(new Intent(this, SearchFoodActivity.class).putExtra("param1", "")
                        .putExtra("param2", "").putExtra("param3", "").putExtra("param4", 0L), REQUEST_ADD_MEAL);
                break;
            case "My Appointments":
                intent = new Intent(this, AppointmentListActivity.class);
                break;
            case "Doctors":
                intent = new Intent(this, DoctorsListActivity.class);
                break;
            case "Psychology":
                intent = new Intent(this, AdultPsychologyActivity.class);
                break;
            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /** Today's first exercise time of the patient's plans, or null (and a message) when none. */
    private Intent logExerciseToday() {
        // Falls back to patient id 0 when none is stored.
        long patientId = getSharedPreferences("Nutrition", MODE_PRIVATE).getLong("K_CURRENT_PATIENT_ID", 0);
        Calendar now = Calendar.getInstance();
        // The weekday name is always in English, e.g. "Monday", whatever the device language.
        String day = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(now.getTime());
        // slot[0] is passed on as the plan id and slot[1] as the preferred time.
        long[] slot = DatabaseHandler.dbInit(this).getExerciseTimeSlot(patientId, day);
        if (slot == null) {
            AppUtil.showToast(this, getString(R.string.noExercisePlanToday));
            return null;
        }
        return new Intent(this, LogExerciseActivity.class)
                .putExtra("plan_id", slot[0])
                .putExtra("prefferedTime", slot[1])
                .putExtra("patient_id", patientId)
                .putExtra("date", DateFormat.format("yyyy-MM-dd HH:mm:ss", now).toString())
                .putExtra("day", day)
                .putExtra("dateInMillis", now.getTimeInMillis());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search returns another code, so nothing is stored.
        if (requestCode == REQUEST_ADD_MEAL && resultCode == RESULT_OK) {
            storeMeal(data);
        }
    }

    /** Stores the meal picked in SearchFoodActivity as a local nutrition-diary entry. */
    private void storeMeal(Intent data) {
        FoodVO food = new Gson().fromJson(data.getStringExtra("foodVO"), FoodVO.class);
        String servingSizeId = data.getStringExtra("servingSizeId");
        ServingSizeVO servingSize = null;
        // If several sizes match, the last wins; if none does, servingSize stays null and is
        // stored as such.
        for (ServingSizeVO size : food.getServingSizes()) {
            if (size.getServingSizeId().equals(servingSizeId)) {
                servingSize = size;
            }
        }
        Date now = new Date();
        long patientId = getSharedPreferences("Nutrition", MODE_PRIVATE).getLong("K_CURRENT_PATIENT_ID", 0);
        // The time is in 24-hour form, e.g. "14:05", and the organization id is parsed from a
        // string resource.
        DatabaseHandler.dbInit(this).insertNutritionDiary(new NutritionDiaryVO(0, patientId, food.getFoodId(),
                food.getFoodName(), data.getStringExtra("noOfServings"), servingSize, now,
                DateFormat.format("HH:mm", now).toString(), Long.parseLong(getString(R.string.doc_org_id)), 0, "", ""));
        // NutritionApplication's receiver turns this broadcast into a queued background sync of
        // the food diary.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.fentadex.nutrifi.services.action.FOOD"));
    }
}
