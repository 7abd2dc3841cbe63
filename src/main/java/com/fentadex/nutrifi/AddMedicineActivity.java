/*
 * Adds a medicine plan for the patient starting today, built from the name, dosage and dose-time
 * fields, and stores it in the local database. onCreate reads the patient id and, on first
 * creation only, pre-fills the fields from the medicine JSON. save checks the name and parses each
 * time into a millisecond instant on today's date. Only when every time is valid does it insert
 * the plan, send the refresh broadcast and close the screen.
 */
package com.fentadex.nutrifi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fentadex.nutrifi.database.DatabaseHandler;
import com.fentadex.nutrifi.util.AppUtil;
import com.fentadex.nutrifi.vo.MedicationVO;
import com.fentadex.nutrifi.vo.MedicineSearchListVO;
import com.fentadex.pnataraj.R;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adds a medicine to the patient's plan from today: name and dosage (filled in from the medicine
 * picked in the search, extra "param1" as JSON, or "" for a new one) and its dose times. Extra
 * "param2" is the patient id. Today's plan reloads on the refresh broadcast.
 */
public class AddMedicineActivity extends AppCompatActivity {

    /**
     * Accepts hours 0 to 23 with an optional leading digit and minutes 00 to 59, e.g. "8:05" or
     * "20:30"; "24:00" and "8:5" fail.
     */
    private static final Pattern TIME = Pattern.compile("([01]?\\d|2[0-3]):([0-5]\\d)");

    private EditText nameText;
    private EditText dosageText;
    private EditText timesText;
    /**
     * Stays 0 when no medicine JSON was passed, so a typed-in medicine is saved with id 0.
     */
    private long medicineId;
    private long patientId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_medicine);
        nameText = (EditText) findViewById(R.id.add_medicine_name);
        dosageText = (EditText) findViewById(R.id.add_medicine_dosage);
        timesText = (EditText) findViewById(R.id.add_medicine_times);
        patientId = getIntent().getLongExtra("param2", 0);
        String medicineJson = getIntent().getStringExtra("param1");
        // Pre-fills only on first creation so that text the fields restore after recreation is not
        // overwritten; the dosage becomes e.g. "1 tablet" for form "tablet".
        if (savedInstanceState == null && !TextUtils.isEmpty(medicineJson)) {
            MedicineSearchListVO medicine = new Gson().fromJson(medicineJson, MedicineSearchListVO.class);
            medicineId = medicine.getMedicineId();
            nameText.setText(medicine.getMedicineName());
            dosageText.setText("1 " + medicine.getForm());
        }
        findViewById(R.id.add_medicine_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    private void save() {
        String name = nameText.getText().toString().trim();
        if (name.isEmpty()) {
            nameText.setError(getString(R.string.error_field_required));
            return;
        }
        MedicationVO plan = new MedicationVO(medicineId, patientId, name, dosageText.getText().toString().trim());
        // Splits on commas and/or whitespace, so "8:00, 20:30" gives two times; an empty field
        // gives one empty string, which fails the pattern and shows the error.
        for (String time : timesText.getText().toString().trim().split("[,\\s]+")) {
            Matcher m = TIME.matcher(time);
            if (!m.matches()) {
                timesText.setError(getString(R.string.medicine_times_error));
                // One bad entry rejects the whole save, so nothing is stored and no broadcast is
                // sent.
                return;
            }
            // Keeps today's date and the current seconds and milliseconds; only the hour and
            // minute are replaced.
            Calendar at = Calendar.getInstance();
            at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(1)));
            at.set(Calendar.MINUTE, Integer.parseInt(m.group(2)));
            plan.getTimes().add(at.getTimeInMillis());
        }
        plan.setStartDate(new Date());
        DatabaseHandler.dbInit(this).insertMedicationPlan(plan);
        // Sent after the insert so that the reload triggered by it finds the new plan.
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("com.fentadex.nutrifi.services.action.medicine.refresh"));
        AppUtil.showToast(this, getString(R.string.medicine_added));
        finish();
    }
}
