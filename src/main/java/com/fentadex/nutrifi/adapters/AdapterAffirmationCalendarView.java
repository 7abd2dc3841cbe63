/*
 * Binds each AffirmationVO into the platform two-line row and turns a tap into a launch of
 * AffirmationLoggingActivity. The Bundle given at construction is shared by every row and copied
 * into each launch intent. The only extra that differs per row is the tapped affirmation's time.
 */
package com.fentadex.nutrifi.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fentadex.nutrifi.AffirmationLoggingActivity;
import com.fentadex.nutrifi.vo.AffirmationVO;

import java.util.ArrayList;

/**
 * The affirmations of a day, one row each (time, text); a row opens the affirmations of its time
 * with the day's details (patient_id, date, day, plan_id) and its "affirmationTime".
 */
public class AdapterAffirmationCalendarView extends ArrayAdapter<AffirmationVO> {

    /**
     * Extras copied into every launch; the affirmationTime put after them overrides any key of
     * that name already in the bundle.
     */
    private final Bundle bundle;

    public AdapterAffirmationCalendarView(FragmentActivity context, ArrayList<AffirmationVO> affirmations, Bundle bundle) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, affirmations);
        this.bundle = bundle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates or recycles the two-line row and fills text1 with the item's
        // toString, which is overwritten just below.
        View view = super.getView(position, convertView, parent);
        final AffirmationVO affirmation = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(affirmation.getAffirmationTime());
        ((TextView) view.findViewById(android.R.id.text2)).setText(affirmation.getAffirmationDesc());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AffirmationLoggingActivity.class);
                intent.putExtras(bundle);
                intent.putExtra("affirmationTime", affirmation.getAffirmationTime());
                getContext().startActivity(intent);
            }
        });
        return view;
    }
}
