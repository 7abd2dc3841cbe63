package com.fentadex.nutrifi;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts SearchFoodFragment, which reads this activity's extras: "param1" search query, "param2"
 * time plan id, "param3" day plan id, "param4" plan id (long). Gives back the picked meal.
 */
public class SearchFoodActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new SearchFoodFragment()).commit();
        }
    }
}
