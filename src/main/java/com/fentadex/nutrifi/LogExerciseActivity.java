package com.fentadex.nutrifi;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.fentadex.nutrifi.fragments.LogExerciseFragment;
import com.fentadex.nutrifi.util.Constants;

/**
 * Host of LogExerciseFragment: the exercises of one plan time, with this screen's extras as its
 * arguments, under the tag by which the fragment reloads itself.
 */
public class LogExerciseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Fragment fragment = new LogExerciseFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment, Constants.TAG_FRAGMENT_EXERCISE_LOGGING).commit();
        }
    }
}
