package com.fentadex.nutrifi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.fentadex.nutrifi.util.AppUtil;
import com.fentadex.nutrifi.vo.PatientUserVO;
import com.fentadex.pnataraj.R;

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
            case "My Appointments":
                intent = new Intent(this, AppointmentListActivity.class);
                break;
            case "Doctors":
                intent = new Intent(this, DoctorsListActivity.class);
                break;
            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }
}
