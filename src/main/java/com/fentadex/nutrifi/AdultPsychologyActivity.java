package com.fentadex.nutrifi;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentadex.nutrifi.adapters.AdultPsychologyAdapter;
import com.fentadex.pnataraj.R;

/**
 * Two-column grid of adult psychology topics. Each cell is built by AdultPsychologyAdapter from
 * the topics array, in array order.
 */
public class AdultPsychologyActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    //Topics to fill in the grid
    String[] topics = new String[]{"DEPRESSION", "ANXIETY","PSYCHOLOGICAL DISTRURBANCE", "MALE SEXUAL PROBLEMS",
            "FEMALE SEXUAL PROBLEMS", "MARITAL PROBLEMS"};
    RecyclerView.LayoutManager recyclerViewLayoutManager;
    /**
     * The application context is used for the layout manager and the adapter, so neither holds on
     * to this activity.
     */
    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);
        Toolbar toolbar;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the action bar first, then gets its back icon and title.
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        toolbar.setTitle("Adult Psychology");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back icon closes only this screen, returning to whatever started it.
                AdultPsychologyActivity.this.finish();
            }
        });

        //Get A Context
        context = getApplicationContext();

        //Get A Reference To RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view1);

        //This for grid layout, Use Two Columns For The GridLayout

        recyclerViewLayoutManager = new GridLayoutManager(context, 2);
        //Set The LayoutManager To RecyclerView
        recyclerView.setLayoutManager(recyclerViewLayoutManager);

        //Initialize Our RecylerViewAdapter with Topics String Array
        final AdultPsychologyAdapter recyclerViewAdapter = new AdultPsychologyAdapter(context, topics);
        //Set The Adapter To RecyclerView
        recyclerView.setAdapter(recyclerViewAdapter);
    }
}
