/*
 * Tests the sign-in screen. A good sign-in stores the patient id, profile and vitals schema,
 * starts the FCM register service and opens home. A wrong password gives the auth error toast, and
 * malformed fields are flagged with no dialog shown. A patient without organisation access is
 * added from a dialog. A denied phone-state permission is requested first. The user name chosen
 * decides which response each test gets.
 */
package com.fentadex.nutrifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.fentadex.nutrifi.database.SchemaDatabaseHandler;
import com.fentadex.nutrifi.fcm.FCMRegisterService;
import com.fentadex.nutrifi.util.AppUtil;
import com.fentadex.nutrifi.util.Constants;
import com.fentadex.pnataraj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestCase {

    /**
     * Builds a fresh, fully set-up login screen for each test.
     */
    private LoginActivity start() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void signInStoresUserSchemaAndProfileThenOpensHome() throws Exception {
        LoginActivity login = start();
        typeAndSignIn(login, DEMO_USER, PASSWORD);

        Intent home = waitForStart(login);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // 101 is the demo user's patient id, and the password must not stay in preferences after
        // sign-in.
        assertEquals(101, app.getSharedPreferences("Nutrition", 0).getLong("K_CURRENT_PATIENT_ID", 0));
        assertFalse(app.getSharedPreferences("Nutrition", 0).contains("PASSWORD"));
        assertEquals("Priya", AppUtil.getPatientProfile(app).getFirstName());
        // The service is started on the application, so it is read from the application's shadow,
        // not the activity's.
        assertEquals(FCMRegisterService.class.getName(),
            shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The profile and schema are written after the home start, so both are waited for.
        waitFor(() -> AppUtil.getProfileDetailsFromDB(app) != null);
        assertEquals("Priya", AppUtil.getProfileDetailsFromDB(app).getFirstName());
        waitFor(() -> schemaRows() > 0);
        // The schema also fills a preferences file that maps the height key to its label.
        assertEquals("Height (cm)", app.getSharedPreferences("vitalsSchemaKeysPrefFileName", 0).getString("height", ""));
    }

    private int schemaRows() {
        // The query can throw while the schema is not yet stored. That counts as no rows, so
        // waitFor keeps polling.
        try {
            return SchemaDatabaseHandler.dbInit(app).getSchemaDataFromDB(Constants.RECORD_TYPE_FITNESS_VITALS).size();
        } catch (Exception e) {
            return 0;
        }
    }

    @Test
    public void wrongPasswordShowsTheAuthError() {
        LoginActivity login = start();
        typeAndSignIn(login, DEMO_USER, "wrong-password");

        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.auth_error), ShadowToast.getTextOfLatestToast());
        // A refused password starts no screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void invalidFieldsAreRejectedBeforeAnyRequest() {
        LoginActivity login = start();
        typeAndSignIn(login, "a@b.c", PASSWORD);
        assertEquals(app.getString(R.string.error_email_length),
            ((EditText) login.findViewById(R.id.email)).getError().toString());

        typeAndSignIn(login, "abcdefgh", PASSWORD);
        assertEquals(app.getString(R.string.error_invalid_email),
            ((EditText) login.findViewById(R.id.email)).getError().toString());

        typeAndSignIn(login, DEMO_USER, "");
        assertEquals(app.getString(R.string.error_field_required),
            ((EditText) login.findViewById(R.id.password)).getError().toString());
        // None of the three invalid entries got as far as a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void patientWithoutOrgAccessIsAddedFromTheDialog() {
        LoginActivity login = start();
        typeAndSignIn(login, "noaccess.patient@example.com", PASSWORD);

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Accepting the dialog adds access and continues the sign-in, which reaches home as
        // patient 102.
        Intent home = waitForStart(login);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(102, app.getSharedPreferences("Nutrition", 0).getLong("K_CURRENT_PATIENT_ID", 0));
    }

    @Test
    public void signInAsksForThePhoneStatePermissionFirst() {
        // Denied before the screen is built, so the sign-in click finds the permission missing.
        shadowOf(app).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = start();
        // Drops any activity started while the screen launched, so it is not mistaken for a later
        // start.
        shadowOf(login).clearNextStartedActivities();
        typeAndSignIn(login, DEMO_USER, PASSWORD);
        // The permission is requested and no dialog appears, so sign-in does not go ahead yet.
        assertEquals(android.Manifest.permission.READ_PHONE_STATE,
            shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
