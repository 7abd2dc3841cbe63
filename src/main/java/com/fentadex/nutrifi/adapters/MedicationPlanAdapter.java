/*
 * Fills the two-line row from a MedicationVO whose start date holds the dose's time on the day. A
 * tap builds a MedicationTimePlanFragment and hands it to TodayPrescriptionActivity's static
 * switchFragment, so that activity must be able to switch fragments whenever rows are tapped.
 */
package com.fentadex.nutrifi.adapters;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fentadex.nutrifi.TodayPrescriptionActivity;
import com.fentadex.nutrifi.fragments.MedicationTimePlanFragment;
import com.fentadex.nutrifi.vo.MedicationVO;

import java.util.ArrayList;

/**
 * The doses of the day: time and medicine, dosage below. A row opens the medicines of its time.
 */
public class MedicationPlanAdapter extends ArrayAdapter<MedicationVO> {

    public MedicationPlanAdapter(AppCompatActivity activity, ArrayList<MedicationVO> doses) {
        super(activity, android.R.layout.simple_list_item_2, android.R.id.text1, doses);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter gives a new or recycled row and fills text1 with toString; that text is
        // replaced by the locale's time format plus the medicine name.
        View row = super.getView(position, convertView, parent);
        final MedicationVO dose = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(
                DateFormat.getTimeFormat(getContext()).format(dose.getStartDate()) + "  " + dose.getMedicineName());
        ((TextView) row.findViewById(android.R.id.text2)).setText(dose.getDosage());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                // The dose's time goes in under both keys, so the fragment receives the day and
                // the clock time as the same epoch-millisecond value.
                args.putLong("date", dose.getStartDate().getTime());
                args.putLong("timeConsumed", dose.getStartDate().getTime());
                MedicationTimePlanFragment fragment = new MedicationTimePlanFragment();
                fragment.setArguments(args);
                TodayPrescriptionActivity.switchFragment(fragment, "MedicationPlanFragment");
            }
        });
        return row;
    }
}
