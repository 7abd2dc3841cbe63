/*
 * Uses the multiple-choice row as a checkbox that mirrors isTaken. Tapping a dose not yet taken
 * writes it to the local diary through DatabaseHandler, ticks the row and sends the MEDICATION
 * action through the local broadcast manager. Taps on a dose already taken do nothing, so a dose
 * cannot be unticked here.
 */
package com.fentadex.nutrifi.adapters;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fentadex.nutrifi.database.DatabaseHandler;
import com.fentadex.nutrifi.vo.MedicationVO;

import java.util.ArrayList;

/**
 * The medicines of one dose time, checked when taken. Tapping an unchecked one logs it as taken
 * and asks the sync to upload it.
 */
public class MedicationTimePlanAdapter extends ArrayAdapter<MedicationVO> {

    public MedicationTimePlanAdapter(AppCompatActivity activity, ArrayList<MedicationVO> doses) {
        super(activity, android.R.layout.simple_list_item_multiple_choice, doses);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
        final MedicationVO dose = getItem(position);
        row.setText(dose.getMedicineName() + " - " + dose.getDosage());
        // Set on every bind, because a recycled row keeps the previous item's check.
        row.setChecked(dose.isTaken());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard stops a second diary row for the same dose; insertMedicationTaken also
                // marks the dose taken, so later binds keep it ticked.
                if (!dose.isTaken()) {
                    DatabaseHandler.dbInit(getContext()).insertMedicationTaken(dose);
                    row.setChecked(true);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(
                            new Intent("com.fentadex.nutrifi.services.action.MEDICATION"));
                }
            }
        });
        return row;
    }
}
