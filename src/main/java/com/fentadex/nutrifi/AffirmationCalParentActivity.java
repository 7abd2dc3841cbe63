/*
 * Shows the affirmation day browser as this screen's whole content.
 */
package com.fentadex.nutrifi;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fentadex.nutrifi.fragments.FragmentAffirmationCalParent;

/**
 * Host of FragmentAffirmationCalParent: the affirmation day browser.
 */
public class AffirmationCalParentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment manager restores the fragment on recreation, so adding it again would stack
        // a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new FragmentAffirmationCalParent()).commit();
        }
    }
}
