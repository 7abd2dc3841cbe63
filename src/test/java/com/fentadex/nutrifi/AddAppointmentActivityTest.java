/*
 * Exercises the booking screen in Robolectric against the backend, driving it through Booking:
 * clinic, open day, appointment type, then a free slot. Every test signs in first through
 * AppTestCase.signIn, and each wait idles the main looper until a reply has arrived. The cases
 * cover paying later and finding the row in the appointment list, an unpaid checkout whose dialog
 * stays open and whose closing frees the slot, a slot taken meanwhile by a second screen, a
 * session tapped before a type, and a closed day.
 */
package com.fentadex.nutrifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fentadex.pnataraj.R;
import com.razorpay.PaymentData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddAppointmentActivityTest extends AppTestCase {

    /** Signs in and opens the booking screen from home's appointment list, as the user does. */
    private Booking openFromHome() {
        signIn();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.open("My Appointments");
        // The list is built from the intent home actually started, so any extras home adds reach
        // it.
        AppointmentListActivity list = Robolectric.buildActivity(AppointmentListActivity.class, waitForStart(home)).setup().get();
        list.findViewById(R.id.fab).performClick();
        return new Booking(waitForStart(list));
    }

    /**
     * Waits until the latest dialog is an AlertDialog, since the payment dialog appears only after
     * the booking request is answered.
     */
    private static AlertDialog paymentDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void bookingPaidLaterShowsInTheAppointmentList() {
        // Picks position 1 of the three clinic entries. openDay moves to the first open day with a
        // free upcoming slot. bookFree books that day's first free slot and records rowTime.
        Booking booking = openFromHome().clinic(3, 1).openDay().type(1).bookFree();
        AlertDialog pay = paymentDialog();
        assertEquals("Rs 500", ((TextView) pay.findViewById(R.id.aaa_payment_amount)).getText().toString());
        pay.findViewById(R.id.btn_later).performClick();

        Intent next = waitForStart(booking.screen);
        assertEquals(AppointmentListActivity.class.getName(), next.getComponent().getClassName());
        AppointmentListActivity list = Robolectric.buildActivity(AppointmentListActivity.class, next).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getAdapter() != null);
        boolean found = false;
        // Booking.row binds each position into a fresh holder, so rows past the visible area are
        // checked too.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = Booking.row(rows, i);
            // found stays true once any single row matches both the booked time and the doctor;
            // matches split across two rows do not count.
            found |= booking.rowTime.equals(((TextView) row.findViewById(R.id.appointment_time)).getText().toString())
                && "Dr. Meera Nair".equals(((TextView) row.findViewById(R.id.doctor_name)).getText().toString());
        }
        assertTrue(booking.rowTime, found);
    }

    @Test
    public void payNowEndsUnpaidAndClosingFreesTheSlot() {
        signIn();
        Booking booking = new Booking(new Intent()).clinic(3, 1).openDay().type(1);
        int session = booking.freeSession();
        int slot = booking.freeSlot(session);
        booking.book(session, slot);
        AlertDialog pay = paymentDialog();
        // In the payment dialog this id starts checkout. appointmentBooked turns non-zero once the
        // booking is stored, and the test awaits that before delivering the result.
        pay.findViewById(R.id.btn_bookappointment).performClick();
        waitFor(() -> booking.screen.appointmentBooked != 0);
        // Checkout's result as the payment service would give it; the gateway answers unpaid.
        booking.screen.onPaymentSuccess("pay_1", new PaymentData());
        // jsonObject is set once the payment status reply is in. paymentStatus 0 then means
        // unpaid, and the dialog must still be showing.
        waitFor(() -> booking.screen.jsonObject != null);
        assertEquals(0, booking.screen.paymentStatus);
        assertTrue(pay.isShowing());

        pay.findViewById(R.id.close_dailog).performClick();
        // A new screen walks the same days through openDay and reaches the same day. Session and
        // slot were each the first free ones, so freeSlot returns slot again only if closing freed
        // it.
        Booking again = new Booking(new Intent()).clinic(3, 1).openDay();
        assertEquals(slot, again.freeSlot(session));
        assertNull(shadowOf(booking.screen).getNextStartedActivity());
    }

    @Test
    public void payLaterAfterAnUnpaidCheckoutShowsNoReceipt() {
        signIn();
        Booking booking = new Booking(new Intent()).clinic(3, 1).openDay().type(1).bookFree();
        AlertDialog pay = paymentDialog();
        pay.findViewById(R.id.btn_bookappointment).performClick();
        waitFor(() -> booking.screen.appointmentBooked != 0);
        booking.screen.onPaymentSuccess("pay_2", new PaymentData());
        waitFor(() -> booking.screen.jsonObject != null);

        // Pay later still leads straight to the appointment list; only the first activity started
        // is checked.
        pay.findViewById(R.id.btn_later).performClick();
        assertEquals(AppointmentListActivity.class.getName(), waitForStart(booking.screen).getComponent().getClassName());
    }

    @Test
    public void slotBookedFromAnotherScreenMeanwhileIsRefused() {
        signIn();
        // Both screens load the same day's slots before either books, so second still lists as
        // free the slot first is about to take.
        Booking first = new Booking(new Intent()).clinic(3, 1).openDay();
        Booking second = new Booking(new Intent()).clinic(3, 1).openDay();
        int session = first.freeSession();
        first.type(1).bookFree();
        paymentDialog().findViewById(R.id.btn_later).performClick();
        waitForStart(first.screen);

        // freeSlot reads second's stale list, so it picks the slot first has just booked.
        second.type(1).book(session, second.freeSlot(session));
        // The wait needs an AlertDialog with a standard message view, which is where the refusal
        // text appears.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
            && ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.message) != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Appointment Slot already booked, please try other Slots", message.getText().toString());
        assertNull(shadowOf(second.screen).getNextStartedActivity());
    }

    @Test
    public void sessionAsksForTheAppointmentTypeFirst() {
        signIn();
        Booking booking = new Booking(new Intent()).clinic(3, 1).openDay();
        // The dialog current before the tap is kept to show that the tap opened no slot dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        Booking.click(booking.screen.findViewById(R.id.gridview_sessions), booking.freeSession());
        assertEquals("Please select appointment type", ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void dayTheClinicIsClosedShowsNoSessions() {
        signIn();
        Booking booking = new Booking(new Intent()).clinic(3, 1);
        View closed = booking.screen.findViewById(R.id.text_app_empty);
        // The check runs before each step, so today itself counts. This needs a leave date within
        // the coming week.
        for (int day = 0; day < 7 && !booking.closed(); day++) {
            booking.nextDay();
        }
        assertTrue(booking.closed());
        // On a closed day the empty-state text shows and the sessions grid gets no adapter at all.
        assertEquals(View.VISIBLE, closed.getVisibility());
        assertNull(((GridView) booking.screen.findViewById(R.id.gridview_sessions)).getAdapter());
    }
}
