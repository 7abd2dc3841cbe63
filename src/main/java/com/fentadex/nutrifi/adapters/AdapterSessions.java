/*
 * For each session row, counts the slots that still have at least one appointment and writes that
 * count with the session's name and timing. The caller's layout must hold text_session,
 * text_session_timing and text_free_slots.
 */
package com.fentadex.nutrifi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fentadex.nutrifi.vo.AppointmentSlotSessionsVO;
import com.fentadex.nutrifi.vo.AppointmentSlotsVO;
import com.fentadex.pnataraj.R;

import java.util.List;

/**
 * The sessions of the chosen day: name, hours and how many slots are still free.
 */
public class AdapterSessions extends ArrayAdapter<AppointmentSlotSessionsVO> {

    private final int layout;

    public AdapterSessions(Context context, int layout, List<AppointmentSlotSessionsVO> sessions) {
        super(context, layout, sessions);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row the list offers for reuse is kept; otherwise the caller's layout is inflated.
        View view = convertView != null ? convertView
            : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        AppointmentSlotSessionsVO session = getItem(position);
        // A slot counts once however many appointments it has left: slots with 3, 0 and 1 left
        // give "2 slots free", and a null slot list gives "0 slots free".
        int free = 0;
        if (session.getSlotsVOList() != null) {
            for (AppointmentSlotsVO slot : session.getSlotsVOList()) {
                free += slot.getNoOfApptsAvailable() > 0 ? 1 : 0;
            }
        }
        ((TextView) view.findViewById(R.id.text_session)).setText(session.getSessionName());
        ((TextView) view.findViewById(R.id.text_session_timing)).setText(session.getSessionTiming());
        ((TextView) view.findViewById(R.id.text_free_slots)).setText(free + " slots free");
        return view;
    }
}
