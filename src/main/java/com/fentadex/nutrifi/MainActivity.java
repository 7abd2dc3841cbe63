package com.fentadex.nutrifi;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.fentadex.nutrifi.database.DatabaseHandler;
import com.fentadex.nutrifi.util.AppUtil;
import com.fentadex.nutrifi.vo.PatientUserVO;
import com.fentadex.pnataraj.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Home: one entry a feature, each opening its screen with what the app holds for the signed-in
 * patient.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private String[] entries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        entries = getResources().getStringArray(R.array.home_entries);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, entries));
        list.setOnItemClickListener(this);
        setContentView(list);
        PatientUserVO patient = AppUtil.getPatientProfile(this);
        if (patient != null && getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle("Welcome " + patient.getFirstName());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        open(entries[position]);
    }

    /** Opens the screen of a home entry. */
    void open(String entry) {
        Intent intent = null;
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
            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /** Today's first exercise time of the patient's plans, or null (and a message) when none. */
    private Intent logExerciseToday() {
        long patientId = getSharedPreferences("Nutrition", MODE_PRIVATE).getLong("K_CURRENT_PATIENT_ID", 0);
        Calendar now = Calendar.getInstance();
        String day = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(now.getTime());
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
}
