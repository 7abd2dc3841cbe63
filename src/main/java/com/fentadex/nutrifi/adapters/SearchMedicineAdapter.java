/*
 * Relies on ArrayAdapter to inflate and recycle the two-line platform row, then writes the name
 * into text1 and the form into text2.
 */
package com.fentadex.nutrifi.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fentadex.nutrifi.vo.MedicineSearchListVO;

import java.util.List;

/**
 * Medicines found: name, form below.
 */
public class SearchMedicineAdapter extends ArrayAdapter<MedicineSearchListVO> {

    public SearchMedicineAdapter(Context context, List<MedicineSearchListVO> medicines) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, medicines);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Passing text1 as the text id lets the base adapter find its field inside the two-line
        // layout; the default toString it puts there is replaced next.
        View row = super.getView(position, convertView, parent);
        MedicineSearchListVO medicine = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(medicine.getMedicineName());
        ((TextView) row.findViewById(android.R.id.text2)).setText(medicine.getForm());
        return row;
    }
}
