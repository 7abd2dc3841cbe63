package com.fentadex.nutrifi;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fentadex.nutrifi.fragments.TypeVitalFragment;
import com.fentadex.nutrifi.fragments.VitalSummaryFragment;
import com.fentadex.pnataraj.R;

/**
 * The vitals screen: the summary (VitalSummaryFragment) above the editable vitals list
 * (TypeVitalFragment), which restarts this screen after a submit.
 */
public class HealthParameterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_parameter);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.summary_container, new VitalSummaryFragment())
                    .add(R.id.vitals_container, new TypeVitalFragment())
                    .commit();
        }
    }
}
