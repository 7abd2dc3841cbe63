/*
 * Tests the profile form that a new account reaches after sign-in, and the help pages that follow
 * it. fill types a name and a mobile number, picks the second gender option, sets a birth date
 * through the date dialog and taps update. Every test therefore submits a complete form, and only
 * the mobile number varies. The tests cover a saved profile that stores the new patient ID and
 * opens the help pages, the help pages' buttons, a refusal from the server, and a number rejected
 * before any request.
 */
package com.fentadex.nutrifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.fentadex.nutrifi.util.AppUtil;
import com.fentadex.pnataraj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J6 basic profile of a new account (verifyLogin code 207) and J7 the help pages that follow. */
@RunWith(RobolectricTestRunner.class)
public class ProfileRegistrationActivityTest extends AppTestCase {

    private static void fill(ProfileRegistrationActivity profile, String mobile) {
        ((EditText) profile.findViewById(R.id.first_name)).setText("Meera");
        ((EditText) profile.findViewById(R.id.last_name)).setText("Nair");
        ((EditText) profile.findViewById(R.id.mobile_number)).setText(mobile);
        profile.findViewById(R.id.gender_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        profile.findViewById(R.id.dob_button).performClick();
        DatePickerDialog dob = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 2 is March, and the button then reads
        // 14/3/1992.
        dob.updateDate(1992, 2, 14);
        dob.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the date dialog's callback updates the button before update is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        profile.findViewById(R.id.update_button).performClick();
    }

    @Test
    public void newAccountGivesItsProfileAndReachesTheHelpPages() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeAndSignIn(login, "new.patient@example.com", PASSWORD);
        Intent started = waitForStart(login);
        assertEquals(ProfileRegistrationActivity.class.getName(), started.getComponent().getClassName());
        // Built from the intent that sign-in started, so the extras it carries reach the form.
        ProfileRegistrationActivity profile = Robolectric.buildActivity(ProfileRegistrationActivity.class, started).setup().get();

        fill(profile, "9000000105");
        assertEquals("Female", ((Button) profile.findViewById(R.id.gender_button)).getText().toString());
        assertEquals("14/3/1992", ((Button) profile.findViewById(R.id.dob_button)).getText().toString());
        Intent help = waitForStart(profile);
        assertEquals(HelpPager.class.getName(), help.getComponent().getClassName());
        // Saving the profile must make 105 the current patient in the "Nutrition" preferences.
        assertEquals(105, app.getSharedPreferences("Nutrition", 0).getLong("K_CURRENT_PATIENT_ID", 0));
        assertEquals("Meera", AppUtil.getPatientProfile(app).getFirstName());
    }

    @Test
    public void helpPagesTurnThenOpenHome() {
        HelpPager help = Robolectric.buildActivity(HelpPager.class).setup().get();
        Button next = help.findViewById(R.id.next_button);
        // Next is tapped one time fewer than there are pages, and each tap must start nothing. The
        // button then reads Done and opens home; for example, with 4 pages there are three Next
        // taps, then Done.
        int pages = app.getResources().getStringArray(R.array.help_pages).length;
        for (int i = 1; i < pages; i++) {
            assertEquals(app.getString(R.string.help_next), next.getText().toString());
            next.performClick();
            assertNull(shadowOf(help).getNextStartedActivity());
        }
        assertEquals(app.getString(R.string.help_done), next.getText().toString());
        next.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedProfileShowsTheReasonAndFreesTheForm() {
        signIn();
        Intent intent = new Intent(app, ProfileRegistrationActivity.class)
            .putExtra("username", DEMO_USER).putExtra("old_password", PASSWORD);
        ProfileRegistrationActivity profile = Robolectric.buildActivity(ProfileRegistrationActivity.class, intent).setup().get();
        fill(profile, "9876543211");
        // The mobile number is already taken, so the reply's reason comes back as a toast. The
        // extra second of idling lets the form hide its progress view after handling the reply.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The mobile number +91-9876543211 is already registered", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(android.view.View.GONE, profile.findViewById(R.id.progress_view).getVisibility());
    }

    @Test
    public void shortMobileNumberIsRefusedBeforeAnyRequest() {
        Intent intent = new Intent(app, ProfileRegistrationActivity.class)
            .putExtra("username", "new.patient@example.com").putExtra("old_password", PASSWORD);
        ProfileRegistrationActivity profile = Robolectric.buildActivity(ProfileRegistrationActivity.class, intent).setup().get();
        // Five digits fail the ten-digit check on the field itself, so no request is made and the
        // progress view stays hidden.
        fill(profile, "90000");
        assertEquals("Mobile number should 10 digit",
            ((EditText) profile.findViewById(R.id.mobile_number)).getError().toString());
        assertEquals(android.view.View.GONE, profile.findViewById(R.id.progress_view).getVisibility());
    }
}
