/*
 * Drives the two password-change paths end to end under Robolectric. An expired sign-in opens
 * ChangePassWordActivity, which takes the new password and goes straight to home. A forced update
 * instead opens UpdatePasswordActivity for a result, and LoginActivity uses that result to retry
 * the sign-in. Each screen is built by hand from the Intent the previous one started.
 * submitNewPassword serves both screens because they share the same field and button ids.
 */
package com.fentadex.nutrifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.fentadex.pnataraj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** J5 change of an expired password (login HTTP 461) and J4 forced update (verifyLogin code 206). */
@RunWith(RobolectricTestRunner.class)
public class ChangePassWordActivityTest extends AppTestCase {

    /** Types the new password twice and taps Update (the button acts on touch, not on click). */
    private static void submitNewPassword(Activity screen, String password, String confirm) {
        ((EditText) screen.findViewById(R.id.new_password)).setText(password);
        ((EditText) screen.findViewById(R.id.re_enter_password)).setText(confirm);
        // DOWN then UP at the view-local point (1,1), both with one timestamp, make a complete
        // press. Dispatching straight to the button skips hit-testing by its parent.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            screen.findViewById(R.id.update_button).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
        }
    }

    /**
     * Builds a fresh login screen and submits the given user with the shared PASSWORD. The user
     * name alone decides which path follows, as the tests below show.
     */
    private LoginActivity signInAs(String user) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeAndSignIn(login, user, PASSWORD);
        return login;
    }

    @Test
    public void expiredPasswordIsChangedThenSignsInToHome() {
        LoginActivity login = signInAs("expired.patient@example.com");
        Intent started = waitForStart(login);
        assertEquals(ChangePassWordActivity.class.getName(), started.getComponent().getClassName());
        // The change screen is built from the started Intent so it gets the extras LoginActivity
        // put there. The old password field, prefilled with PASSWORD, shows they arrived.
        ChangePassWordActivity change = Robolectric.buildActivity(ChangePassWordActivity.class, started).setup().get();
        assertEquals(PASSWORD, ((EditText) change.findViewById(R.id.old_password)).getText().toString());

        submitNewPassword(change, "changed1", "changed1");
        Intent home = waitForStart(change);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Patient id 103 differs from the demo user's 101, so it proves this user's sign-in
        // completed after the change. Preferences must not keep the password.
        assertEquals(103, app.getSharedPreferences("Nutrition", 0).getLong("K_CURRENT_PATIENT_ID", 0));
        assertFalse(app.getSharedPreferences("Nutrition", 0).contains("PASSWORD"));
    }

    @Test
    public void passwordToUpdateIsGivenBackAndSignInIsRetried() {
        LoginActivity login = signInAs("update.patient@example.com");
        // The update screen is started for a result, so the test peeks at the for-result queue.
        // The next call then discards the same start from the plain queue, so the later
        // waitForStart sees the home start rather than this one.
        waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).getNextStartedActivity();
        assertEquals(206, started.requestCode);
        UpdatePasswordActivity update = Robolectric.buildActivity(UpdatePasswordActivity.class, started.intent).setup().get();

        submitNewPassword(update, "updated1", "updated1");
        // The update screen finishes itself once the new password is accepted. Its result code and
        // updated_password extra are what the login screen receives.
        waitFor(update::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
        assertEquals("updated1", shadowOf(update).getResultIntent().getStringExtra("updated_password"));

        // The test hands the update screen's result to the login screen itself. The login screen
        // then retries sign-in and reaches home as patient 104.
        shadowOf(login).receiveResult(started.intent, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
        Intent home = waitForStart(login);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(104, app.getSharedPreferences("Nutrition", 0).getLong("K_CURRENT_PATIENT_ID", 0));
    }

    @Test
    public void mismatchedNewPasswordsAreRefusedBeforeAnyRequest() {
        // Built directly with the extras the login screen would pass, so this test needs no
        // sign-in.
        Intent intent = new Intent(app, ChangePassWordActivity.class)
            .putExtra("username", "expired.patient@example.com").putExtra("old_password", PASSWORD);
        ChangePassWordActivity change = Robolectric.buildActivity(ChangePassWordActivity.class, intent).setup().get();
        submitNewPassword(change, "changed1", "changed2");
        assertEquals(app.getString(R.string.error_mismatch_password),
            ((EditText) change.findViewById(R.id.re_enter_password)).getError().toString());
        assertFalse(change.isFinishing());
    }
}
