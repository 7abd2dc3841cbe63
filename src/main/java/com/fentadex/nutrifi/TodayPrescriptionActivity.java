package com.fentadex.nutrifi;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.fentadex.nutrifi.fragments.MedicationPlanFragment;

/**
 * Today's medication: shows MedicationPlanFragment; switchFragment puts another screen in its
 * place (Back returns).
 */
public class TodayPrescriptionActivity extends AppCompatActivity {

    private static TodayPrescriptionActivity current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new MedicationPlanFragment()).commit();
        }
    }

    @Override
    protected void onDestroy() {
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    /** Replaces the shown fragment of the open screen; tag names the step for Back. */
    public static void switchFragment(Fragment fragment, String tag) {
        current.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment).addToBackStack(tag).commit();
    }
}
