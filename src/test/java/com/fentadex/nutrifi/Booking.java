package com.fentadex.nutrifi;

import static com.fentadex.nutrifi.AppTestCase.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.fentadex.nutrifi.util.AppVolley;
import com.fentadex.nutrifi.util.TimeUtils;
import com.fentadex.nutrifi.vo.AppointmentSlotSessionsVO;
import com.fentadex.nutrifi.vo.AppointmentSlotsVO;
import com.fentadex.pnataraj.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Drives the booking screen as a user would: clinic, day, appointment and visit type, session and
 * slot; remembers the chosen slot as the appointment list shows it.
 */
final class Booking {

    final AddAppointmentActivity screen;
    /** The chosen slot as an appointment row shows it, e.g. "Tomorrow , 09:00 AM". */
    String rowTime;

    Booking(Intent intent) {
        track();
        screen = Robolectric.buildActivity(AddAppointmentActivity.class, intent).setup().get();
    }

    private <T extends View> T view(int id) {
        return screen.findViewById(id);
    }

    /** Waits for COUNT clinics (with "Select Clinic"), picks clinic POSITION, waits for the day's slots. */
    Booking clinic(int count, int position) {
        Spinner clinics = view(R.id.aaa_org_spinner);
        waitFor(() -> clinics.getAdapter() != null && clinics.getAdapter().getCount() == count);
        clinics.setSelection(position);
        idle();
        settle();
        return this;
    }

    /** Steps to the next day and waits for its slots, if the clinic is open. */
    Booking nextDay() {
        view(R.id.right_arrow).performClick();
        settle();
        return this;
    }

    /** Whether the chosen day is one the clinic has said it is closed. */
    boolean closed() {
        return screen.leavedates.contains(DateFormat.format("yyyy-MM-dd", screen.calendar.getTime()).toString());
    }

    /** Steps to the next day the clinic is open and has a free slot (within two weeks). */
    Booking openDay() {
        for (int day = 0; day < 14; day++) {
            if (!nextDay().closed() && freeSession() >= 0) {
                return this;
            }
        }
        throw new AssertionError("no free slot in two weeks");
    }

    Booking type(int position) {
        ((Spinner) view(R.id.aaa_appointmentType_spinner)).setSelection(position);
        idle();
        return this;
    }

    Booking visitType(int position) {
        ((Spinner) view(R.id.appointment_price_spinner)).setSelection(position);
        idle();
        return this;
    }

    /** The first session of the day with a free slot still to come, or -1. */
    int freeSession() {
        Adapter sessions = ((GridView) view(R.id.gridview_sessions)).getAdapter();
        for (int s = 0; s < sessions.getCount(); s++) {
            if (freeSlot(s) >= 0) {
                return s;
            }
        }
        return -1;
    }

    private AppointmentSlotsVO slot(int session, int slot) {
        return ((AppointmentSlotSessionsVO) ((GridView) view(R.id.gridview_sessions)).getAdapter().getItem(session))
            .getSlotsVOList().get(slot);
    }

    /** The first slot of SESSION that is free and still to come, or -1. */
    int freeSlot(int session) {
        String date = (String) DateFormat.format("dd-MM-yyyy", screen.calendar.getTime());
        AppointmentSlotSessionsVO vo = (AppointmentSlotSessionsVO) ((GridView) view(R.id.gridview_sessions))
            .getAdapter().getItem(session);
        for (int i = 0; i < vo.getSlotsVOList().size(); i++) {
            if (vo.getSlotsVOList().get(i).getNoOfApptsAvailable() > 0 && !screen.isSlotPast(vo.getSlotsVOList().get(i), date)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps session SESSION, then in the slot dialog slot SLOT, book and confirm. */
    void book(int session, int slot) {
        click(view(R.id.gridview_sessions), session);
        Dialog slots = ShadowDialog.getLatestDialog();
        click(slots.findViewById(R.id.gridview_slots), slot);
        slots.findViewById(R.id.btn_bookappointment).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_confirm).performClick();
        rowTime = TimeUtils.formatToYesterdayOrToday(screen.calendar) + ", " + slot(session, slot).getSlotTiming();
    }

    /** Books the first free slot of the day. */
    Booking bookFree() {
        int session = freeSession();
        book(session, freeSlot(session));
        return this;
    }

    static void click(AdapterView<?> grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
    }

    /** Row POSITION of a recycler view, bound whether or not it is on screen. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RequestQueue queue;
    private static final Set<Request<?>> IN_FLIGHT = ConcurrentHashMap.newKeySet();

    /** Follows the app's requests from now on (each test has its own app and queue). */
    static void track() {
        if (queue != AppVolley.getRequestQueue()) {
            queue = AppVolley.getRequestQueue();
            IN_FLIGHT.clear();
            queue.addRequestEventListener((request, event) -> {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    IN_FLIGHT.add(request);
                } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    IN_FLIGHT.remove(request);
                }
            });
        }
    }

    /** Waits until every request the app made (and those its replies made) has been answered. */
    static void settle() {
        waitFor(IN_FLIGHT::isEmpty);
        idle();
    }
}
