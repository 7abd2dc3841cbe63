/*
 * Shows the medicine search as this screen's whole content.
 */
package com.fentadex.nutrifi;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts SearchMedicineFragment, which reads this screen's extras "query" and "patientID".
 */
public class SearchMedicineActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation, since the fragment manager restores the existing fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SearchMedicineFragment()).commit();
        }
    }
}
