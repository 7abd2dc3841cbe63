/*
 * Drives registration and password reset as the sign-in screen starts them. open taps a link,
 * checks that the screen was started for result 5 and builds it. returnResult waits for that
 * screen to finish and hands its result code and data back to the sign-in screen. register fills
 * in all three fields with matching passwords. The tests check that the registered or reset user
 * name is filled in on the sign-in screen, that a new account then reaches the profile form, and
 * the errors for mismatched passwords, a taken or unknown user name, and an empty field.
 */
package com.fentadex.nutrifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.fentadex.pnataraj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** J2 register and J3 forgot password, both started from the sign-in screen for result 5. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest extends AppTestCase {

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /** Taps the sign-in screen's link VIEWID and starts the screen it asks for, for result 5. */
    private static <T extends Activity> T open(LoginActivity login, int viewId, Class<T> screen) {
        login.findViewById(viewId).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // The same start is also recorded as a plain start; reading it here clears it, so a later
        // waitForStart(login) returns the next screen rather than this one.
        shadowOf(login).getNextStartedActivity();
        assertEquals(5, started.requestCode);
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    /** Waits until SCREEN finishes and hands its result to the sign-in screen. */
    private static void returnResult(LoginActivity login, Activity screen) {
        // The screen finishes only after the server's reply, so this waits for it.
        waitFor(screen::isFinishing);
        ShadowActivity result = shadowOf(screen);
        // The intent names the finished screen's class so the sign-in screen can match the result
        // to its request.
        shadowOf(login).receiveResult(new Intent(login, screen.getClass()), result.getResultCode(), result.getResultIntent());
    }

    /** Registers USER with PASSWORD from the sign-in screen as a user would. */
    private static void register(LoginActivity login, String user, String password) {
        RegistrationActivity registration = open(login, R.id.register_button, RegistrationActivity.class);
        ((EditText) registration.findViewById(R.id.email)).setText(user);
        ((EditText) registration.findViewById(R.id.password)).setText(password);
        ((EditText) registration.findViewById(R.id.re_enter_password)).setText(password);
        registration.findViewById(R.id.register_button).performClick();
        // Registering must not close the sign-in screen underneath it.
        assertFalse(login.isFinishing());
        returnResult(login, registration);
    }

    @Test
    public void registeredUserNameComesBackToSignInAndSignsInToTheProfileForm() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Uses a mobile number as the user name. Once back, the number must be in the sign-in
        // email field, and signing in with it reaches the profile form with the number passed as
        // "username".
        register(login, "9000000201", "pass1234");
        assertEquals("9000000201", text(login, R.id.email));

        typeAndSignIn(login, "9000000201", "pass1234");
        Intent profile = waitForStart(login);
        assertEquals(ProfileRegistrationActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("9000000201", profile.getStringExtra("username"));
    }

    @Test
    public void registrationRefusesMismatchedPasswordsAndATakenUserName() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegistrationActivity registration = open(login, R.id.register_button, RegistrationActivity.class);
        ((EditText) registration.findViewById(R.id.email)).setText(DEMO_USER);
        ((EditText) registration.findViewById(R.id.password)).setText("pass1234");
        ((EditText) registration.findViewById(R.id.re_enter_password)).setText("pass4321");
        registration.findViewById(R.id.register_button).performClick();
        // The mismatch is caught locally, with the error on the re-entry field. Once it is fixed,
        // the request goes out, the server refuses the demo user with a toast, and the screen
        // stays open.
        assertEquals(registration.getString(R.string.error_mismatch_password),
            ((EditText) registration.findViewById(R.id.re_enter_password)).getError().toString());

        ((EditText) registration.findViewById(R.id.re_enter_password)).setText("pass1234");
        registration.findViewById(R.id.register_button).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(DEMO_USER + " is already registered", ShadowToast.getTextOfLatestToast());
        assertFalse(registration.isFinishing());
    }

    @Test
    public void forgottenPasswordIsReplacedAndTheUserNameComesBack() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Registers a new account first so the reset has a known user. Afterwards the sign-in
        // screen shows that name with an empty password, and the old password no longer signs in.
        register(login, "forgot.patient@example.com", "pass1234");
        ForgotPasswordActivity forgot = open(login, R.id.forgetpasswordtext, ForgotPasswordActivity.class);
        ((EditText) forgot.findViewById(R.id.email)).setText("forgot.patient@example.com");
        forgot.findViewById(R.id.update_button).performClick();
        returnResult(login, forgot);
        assertEquals("forgot.patient@example.com", text(login, R.id.email));
        assertEquals("", text(login, R.id.password));

        // Clears earlier toasts so the wait sees only the toast from the failed sign-in.
        ShadowToast.reset();
        typeAndSignIn(login, "forgot.patient@example.com", "pass1234");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.auth_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPasswordNeedsAKnownUserName() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ForgotPasswordActivity forgot = open(login, R.id.forgetpasswordtext, ForgotPasswordActivity.class);
        // An empty name fails locally with the required-field error. An unknown name is refused by
        // the server, and the screen stays open.
        forgot.findViewById(R.id.update_button).performClick();
        assertEquals(app.getString(R.string.error_field_required),
            ((EditText) forgot.findViewById(R.id.email)).getError().toString());

        ((EditText) forgot.findViewById(R.id.email)).setText("nobody@example.com");
        forgot.findViewById(R.id.update_button).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No account with the user name nobody@example.com", ShadowToast.getTextOfLatestToast());
        assertFalse(forgot.isFinishing());
    }
}
