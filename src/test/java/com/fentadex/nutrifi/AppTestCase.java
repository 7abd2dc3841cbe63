package com.fentadex.nutrifi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.fentadex.nutrifi.database.DatabaseHandler;
import com.fentadex.nutrifi.database.SchemaDatabaseHandler;
import com.fentadex.nutrifi.util.AppVolley;
import com.fentadex.pnataraj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.function.BooleanSupplier;


/**
 * Runs the app against the backend stand-in: the app as Robolectric starts it from the manifest,
 * a fresh local database each test, and helpers that wait for replies on the main looper.
 */
public abstract class AppTestCase {

    public static final String DEMO_USER = "demo.patient@example.com";
    public static final String PASSWORD = "demo1234";

    protected Application app;

    /** Waits until the backend stand-in, which Maven starts beside the tests, takes connections. */
    @BeforeClass
    public static void waitForBackend() {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try (Socket socket = new Socket("www.service.example", 443)) {
                return;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("the backend stand-in is not running", e);
                }
                pause(100);
            }
        }
    }

    @Before
    public void grantPermissions() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void closeDatabases() throws Exception {
        DatabaseHandler.dbInit(app).close();
        Field handler = DatabaseHandler.class.getDeclaredField("dbHandler");
        handler.setAccessible(true);
        handler.set(null, null);
        SchemaDatabaseHandler.dbInit(app).deleteSchemaDatabaseAndClearStaticVariables(app);
    }

    /** Idles the main looper until the condition holds; fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            pause(20);
        }
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the activity starts another one, and returns its intent. */
    public static Intent waitForStart(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Opens a search screen without extras, searches the text, leaves the screen before the reply,
     * and waits until the reply has come.
     */
    public static void searchAndLeave(Class<? extends Activity> screenClass, String text) {
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(screenClass).setup();
        ((EditText) screen.get().findViewById(R.id.search_food)).setText(text);
        screen.get().findViewById(R.id.search_button).performClick();
        boolean[] replied = {false};
        AppVolley.getRequestQueue().addRequestFinishedListener(request -> replied[0] |= request.getUrl().contains("search"));
        screen.destroy();
        waitFor(() -> replied[0]);
    }

    /** Types the user name and password into the sign-in screen and taps sign in. */
    public static void typeAndSignIn(LoginActivity login, String userName, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(userName);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
    }

    /** Signs the demo patient in as a user would, and waits for home. */
    public void signIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeAndSignIn(login, DEMO_USER, PASSWORD);
        waitForStart(login);
    }
}
