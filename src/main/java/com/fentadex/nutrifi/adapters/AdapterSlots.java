/*
 * Colours each slot by a three-way choice: the position stored under sel_position in the Slots
 * preferences comes first, then full or past slots, then the rest. The context must be an
 * AddAppointmentActivity, because the past check is asked of it with the date given here.
 */
package com.fentadex.nutrifi.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fentadex.nutrifi.AddAppointmentActivity;
import com.fentadex.nutrifi.vo.AppointmentSlotsVO;
import com.fentadex.pnataraj.R;

import java.util.ArrayList;

/**
 * The slots of a session on DATE ("dd-MM-yyyy"): the chosen one (preferences "Slots",
 * "sel_position") is green, past or full ones are grey.
 */
public class AdapterSlots extends ArrayAdapter<AppointmentSlotsVO> {

    private final int layout;
    private final String date;

    public AdapterSlots(Context context, int layout, ArrayList<AppointmentSlotsVO> slots, String date) {
        super(context, layout, slots);
        this.layout = layout;
        this.date = date;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
            : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        AppointmentSlotsVO slot = getItem(position);
        TextView text = view.findViewById(R.id.text_slot);
        text.setText(slot.getSlotTiming());
        // Read on every bind, so the highlight follows whatever was last stored; the default of -1
        // matches no position.
        int selected = getContext().getSharedPreferences("Slots", Context.MODE_PRIVATE).getInt("sel_position", -1);
        // Full means exactly zero appointments left.
        boolean taken = slot.getNoOfApptsAvailable() == 0
            || ((AddAppointmentActivity) getContext()).isSlotPast(slot, date);
        // Selection is checked first, so a stored position stays green even when that slot is full
        // or past.
        if (position == selected) {
            text.setBackgroundColor(Color.parseColor("#2E7D32"));
            text.setTextColor(Color.WHITE);
        } else if (taken) {
            text.setBackgroundColor(Color.parseColor("#E0E0E0"));
            text.setTextColor(Color.parseColor("#757575"));
        } else {
            text.setBackgroundColor(Color.parseColor("#E3F2FD"));
            text.setTextColor(Color.parseColor("#0D47A1"));
        }
        return view;
    }
}
