/*
 * Checks the doctors list opened from home and the screens reachable from it. A row's photo leads
 * to the doctor profile and on to booking. The list's call and location buttons start dial and
 * location intents, and a row's book button opens booking with that doctor's profile id. The chat
 * screen is checked to show the doctor it was given. Each step rebuilds the next activity from the
 * Intent the previous one started, and the Booking helper drives the booking screen.
 */
package com.fentadex.nutrifi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fentadex.nutrifi.vo.UserPracticeLocation;
import com.fentadex.pnataraj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DoctorsListActivityTest extends AppTestCase {

    /**
     * Set by openFromHome and shared by the tests that call it. The profile and chat tests leave
     * both unset.
     */
    private DoctorsListActivity list;
    private RecyclerView rows;

    /** Signs in and opens the doctors list from home; waits for the doctors. */
    private void openFromHome() {
        signIn();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.open("Doctors");
        list = Robolectric.buildActivity(DoctorsListActivity.class, waitForStart(home)).setup().get();
        rows = list.findViewById(R.id.recyclerView);
        // Waits until an adapter is attached, so the rows read next exist.
        waitFor(() -> rows.getAdapter() != null);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void doctorsPhotoOpensTheProfileWhichBooks() {
        openFromHome();
        // Row 0 is the first doctor the list holds, here Dr. Meera Nair.
        View meera = Booking.row(rows, 0);
        assertEquals("Dr. Meera Nair", text(meera, R.id.tv_name));
        assertEquals("BSc Home Science, MSc Clinical Nutrition - Nutritionist", text(meera, R.id.tv_specality));
        meera.findViewById(R.id.iv_user_pic).performClick();

        Intent profileIntent = waitForStart(list);
        assertEquals(DoctorProfileActivity.class.getName(), profileIntent.getComponent().getClassName());
        DoctorProfileActivity profile = Robolectric.buildActivity(DoctorProfileActivity.class, profileIntent).setup().get();
        assertEquals("Dr. Meera Nair", text(profile.getWindow().getDecorView(), R.id.text_name));
        // The profile shows specialty then the first qualification. The list row above shows all
        // qualifications then specialty.
        assertEquals("Nutritionist - BSc Home Science", text(profile.getWindow().getDecorView(), R.id.text_age_gender));
        profile.findViewById(R.id.btn_bookappointment).performClick();

        Booking booking = new Booking(waitForStart(profile));
        assertEquals("Dr. Meera Nair - NutriFi", text(booking.screen.getWindow().getDecorView(), R.id.text_name));
        // Runs the booking screen through its steps to a free booking. A dialog then appears, and
        // its later button leads to the appointment list.
        booking.clinic(3, 2).openDay().type(1).bookFree();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_later).performClick();
        assertEquals(AppointmentListActivity.class.getName(), waitForStart(booking.screen).getComponent().getClassName());
    }

    @Test
    public void profileWithoutAStoredDoctorOpensThePlainBooking() {
        // Built without an Intent, so no doctor is stored. The book button then starts
        // AddAppointmentActivity with no extras at all, not even an empty bundle.
        DoctorProfileActivity profile = Robolectric.buildActivity(DoctorProfileActivity.class).setup().get();
        profile.findViewById(R.id.btn_bookappointment).performClick();
        Intent book = shadowOf(profile).getNextStartedActivity();
        assertEquals(AddAppointmentActivity.class.getName(), book.getComponent().getClassName());
        assertEquals(null, book.getExtras());
    }

    @Test
    public void callLocationAndBookActions() {
        openFromHome();
        list.findViewById(R.id.profile_call).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dial starts after the confirm dialog's positive button. Booking.idle runs first so
        // the work that click queued gets to run before waiting.
        Booking.idle();
        Intent dial = waitForStart(list);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+91-8040000001", dial.getDataString());

        list.findViewById(R.id.profile_location).performClick();
        assertEquals(app.getString(R.string.doc_location), waitForStart(list).getDataString());

        // Row 1 is the second doctor. Its book button passes the profile id as the string "22".
        Booking.row(rows, 1).findViewById(R.id.book_btn).performClick();
        Intent book = waitForStart(list);
        assertEquals("22", book.getStringExtra("profileId"));
        Booking booking = new Booking(book);
        Spinner clinics = booking.screen.findViewById(R.id.aaa_org_spinner);
        // Clinics load after the booking screen starts. The spinner's adapter is awaited and
        // queued work is run before the selected clinic is read.
        waitFor(() -> clinics.getAdapter() != null);
        Booking.idle();
        assertEquals("Nutrifi Clinic, Indiranagar",
            ((UserPracticeLocation) clinics.getSelectedItem()).getOrgBranch().getDisplayName());
        assertEquals("Dr. Arjun Rao - NutriFi", text(booking.screen.getWindow().getDecorView(), R.id.text_name));
    }

    @Test
    public void chatShowsTheDoctorItWasOpenedFor() {
        // Chat needs only the userProfileId extra, a long. The value 21 then appears in the text
        // of the content view's first child.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
            new Intent(app, ChatActivity.class).putExtra("userProfileId", 21L)).setup().get();
        assertEquals("Chat with doctor 21",
            ((TextView) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
    }
}
