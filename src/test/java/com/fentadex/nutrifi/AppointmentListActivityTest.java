/*
 * Tests the appointment list's details dialog on a booking made in the same test. Cancelling
 * removes the row locally, and also from a freshly loaded list once the status update has been
 * sent. Paying ends unpaid, and a video visit type opens the video screen. openList sets the
 * fields list and rows, and rowAt and details read them, so a list must be opened first; rows are
 * found by the booking's rowTime.
 */
package com.fentadex.nutrifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fentadex.nutrifi.database.DatabaseHandler;
import com.fentadex.nutrifi.twilio.VideoActivity;
import com.fentadex.pnataraj.R;
import com.razorpay.PaymentData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppointmentListActivityTest extends AppTestCase {

    /**
     * Replaced by every openList call, so later lookups read the newest list.
     */
    private AppointmentListActivity list;
    private RecyclerView rows;

    /** Signs in, books a slot of visit type VISITTYPE (paying later), and opens the list it ends in. */
    private Booking bookAndList(int visitType) {
        signIn();
        Booking booking = new Booking(new Intent()).clinic(3, 1).openDay().visitType(visitType).type(1).bookFree();
        // Waits for either the payment dialog or an already started screen, since the booking may
        // go to the list without asking for payment. Pay later is tapped only in the first case.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
            || shadowOf(booking.screen).peekNextStartedActivity() != null);
        if (shadowOf(booking.screen).peekNextStartedActivity() == null) {
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_later).performClick();
        }
        openList(waitForStart(booking.screen));
        return booking;
    }

    private void openList(Intent intent) {
        list = Robolectric.buildActivity(AppointmentListActivity.class, intent).setup().get();
        rows = list.findViewById(R.id.recyclerView);
        View none = list.findViewById(R.id.text_status);
        // Either an adapter or the visible empty-state text ends the wait, so an empty list does
        // not time out.
        waitFor(() -> rows.getAdapter() != null || none.getVisibility() == View.VISIBLE);
    }

    /** The row showing ROWTIME, or -1. */
    private int rowAt(String rowTime) {
        // The loop re-checks the adapter each pass, so an empty list returns -1 instead of
        // failing.
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getItemCount(); i++) {
            if (rowTime.equals(text(Booking.row(rows, i), R.id.appointment_time))) {
                return i;
            }
        }
        return -1;
    }

    /** Opens the details dialog of the row showing ROWTIME. */
    private Dialog details(String rowTime) {
        int row = rowAt(rowTime);
        assertTrue(rowTime, row >= 0);
        // The row is bound off screen by Booking.row, and its details view is clicked directly.
        Booking.row(rows, row).findViewById(R.id.appointment_more_details).performClick();
        Booking.idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsShowTheBookingAndCancelRemovesIt() {
        // Visit type position 1; position 2 is the video visit used further down.
        Booking booking = bookAndList(1);
        Dialog details = details(booking.rowTime);
        assertEquals("Dr. Meera Nair", text(details, R.id.doctor_name));
        assertEquals("Appointment Type : Consultation", text(details, R.id.tv_appointment_type));
        assertEquals("Nutrifi Clinic, Indiranagar", text(details, R.id.org_location));
        assertEquals("+91-8040000001", text(details, R.id.contact_number));
        assertEquals("Payment : Not Done", text(details, R.id.paid_status));
        // Local count before cancelling, so the stored appointments can be shown to drop by
        // exactly one.
        int stored = DatabaseHandler.dbInit(app).getAppointmentDetails().size();

        // Cancel asks for confirmation, whose positive button is pressed next.
        details.findViewById(R.id.text_cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Booking.idle();
        assertEquals(-1, rowAt(booking.rowTime));
        assertEquals(stored - 1, DatabaseHandler.dbInit(app).getAppointmentDetails().size());

        // The app logs each web service path under the tag methodName. Seeing the status-update
        // path means the cancel was sent before the list is reloaded.
        waitFor(() -> ShadowLog.getLogsForTag("methodName").stream()
            .anyMatch(log -> log.msg.equals("/patientWebservices/updateAppointmentStatus")));
        // An empty intent reloads the list from the server, where the cancelled booking must also
        // be gone.
        openList(new Intent());
        assertEquals(-1, rowAt(booking.rowTime));
    }

    @Test
    public void payingAnAppointmentEndsUnpaid() {
        Booking booking = bookAndList(1);
        Dialog details = details(booking.rowTime);
        // The pay button shows for an unpaid booking, and its progress dialog closing marks
        // checkout as ready.
        assertEquals(View.VISIBLE, details.findViewById(R.id.paid_btn).getVisibility());
        details.findViewById(R.id.paid_btn).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());

        // Checkout's result as the payment service would give it; the gateway answers unpaid.
        list.onPaymentSuccess("pay_1", new PaymentData());
        // The status dialog shown after checkout's result must close by itself, and no later
        // dialog may replace it.
        Dialog status = ShadowDialog.getLatestDialog();
        waitFor(() -> !status.isShowing());
        Booking.idle();
        assertEquals(status, ShadowDialog.getLatestDialog());

        openList(new Intent());
        assertEquals("Payment : Not Done", text(details(booking.rowTime), R.id.paid_status));
    }

    @Test
    public void videoVisitOpensTheVideoScreen() {
        // Visit type position 2 is the video visit, whose details show the call button.
        Booking booking = bookAndList(2);
        Dialog details = details(booking.rowTime);
        assertEquals(View.VISIBLE, details.findViewById(R.id.video_call).getVisibility());
        details.findViewById(R.id.video_call).performClick();

        Intent video = waitForStart(list);
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        VideoActivity screen = Robolectric.buildActivity(VideoActivity.class, video).setup().get();
        // The video screen's first content view names the appointMeetId carried in the intent and
        // patient 101.
        assertEquals("Video consultation for appointment " + video.getLongExtra("appointMeetId", 0) + " of patient 101",
            ((TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
    }
}
