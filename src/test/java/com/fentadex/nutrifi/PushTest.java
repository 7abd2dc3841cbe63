/*
 * Tests push messaging. After sign-in the app starts FCMRegisterService, which is run here by hand
 * and must register the token and store the topic subscriptions before stopping itself. receive
 * hands a RemoteMessage to the messaging service and returns the notification posted under ID 123,
 * or null if none was posted. The tests check a shown notification's title, text, icon and tap
 * target, an image added after download, a challenge message's routing, and that a data-only
 * message shows nothing.
 */
package com.fentadex.nutrifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fentadex.nutrifi.database.ChallengesDbUtil;
import com.fentadex.nutrifi.database.DatabaseHandler;
import com.fentadex.nutrifi.fcm.FCMRegisterService;
import com.fentadex.nutrifi.fcm.MyFirebaseMessagingService;
import com.fentadex.nutrifi.util.AppUtil;
import com.fentadex.pnataraj.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

/**
 * Push registration after sign-in (J31), and a push message shown and routed (J32).
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestCase {

    /**
     * Builds the query by concatenating the integer topic ID and returns getCount's result, which
     * the tests compare with 1 or 0 as that topic's status.
     */
    private int topicStatus(int topicId) {
        return DatabaseHandler.dbInit(app).getCount("SELECT status FROM fcm_topics_tbl WHERE topic_id=" + topicId);
    }

    @Test
    public void registrationSavesTheTokenAndTheMandatoryTopics() throws Exception {
        signIn();
        // Sign-in must have started the registration service; it is built from that same intent so
        // it receives the same extras.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FCMRegisterService.class.getName(), started.getComponent().getClassName());
        FCMRegisterService service = Robolectric.buildService(FCMRegisterService.class, started).create().startCommand(0, 1).get();
        // After half a second the service must still be running, because replies are still
        // pending.
        Thread.sleep(500);
        assertFalse(shadowOf(service).isStoppedBySelf()); // not while its replies are still to come

        // the subscription the backend saved for the last mandatory topic, with the token registered
        waitFor(() -> topicStatus(2) == 1);
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        // Once done, three topics are stored: topic 2 has status 1 and topic 3 has status 0. The
        // sent flag is set, and the stored registration ID equals the token the instance ID API
        // returns.
        assertEquals(3, DatabaseHandler.dbInit(app).getCount("SELECT count(*) FROM fcm_topics_tbl"));
        assertEquals(0, topicStatus(3));
        SharedPreferences gcm = AppUtil.getGcmPreferences(app);
        assertTrue(gcm.getBoolean("FCM_TOKEN_SENT_TO_SERVER", false));
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(),
                gcm.getString("registration_id", null));
    }

    @Test
    public void aFailedTopicListStoresNoTopics() {
        signIn();
        // Makes 999 the current patient before the service runs; it must log "TOPICS==> null" and
        // store no topics.
        app.getSharedPreferences("Nutrition", 0).edit().putLong("K_CURRENT_PATIENT_ID", 999).commit();
        Robolectric.buildService(FCMRegisterService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        waitFor(() -> ShadowLog.getLogsForTag("FCMRegisterService").stream().anyMatch(l -> l.msg.equals("TOPICS==> null")));
        assertEquals(0, DatabaseHandler.dbInit(app).getCount("SELECT count(*) FROM fcm_topics_tbl"));
    }

    private Notification receive(RemoteMessage message) {
        // Uses a new service for each message and reads back the notification posted under ID 123.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message);
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(123);
    }

    @Test
    public void aNotificationIsShownAndItsTapOpensTheSectionItNames() {
        // goTo names the appointment event type. The tap's intent stack ends with one that opens
        // MainActivity, which in turn must start AppointmentListActivity.
        Notification shown = receive(new RemoteMessage(Collections.singletonMap("goTo",
                app.getString(R.string.nt_event_type_appointment)), "Appointment", "Your appointment is confirmed"));

        assertEquals("Appointment", shadowOf(shown).getContentTitle());
        assertEquals("Your appointment is confirmed", shadowOf(shown).getContentText());
        assertEquals(R.mipmap.launcher_icon, shown.getSmallIcon().getResId());
        Intent[] tap = shadowOf(shown.contentIntent).getSavedIntents();
        Intent home = tap[tap.length - 1];
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertEquals(AppointmentListActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMessageWithAnImageShowsItOnceDownloaded() {
        // The text is shown at once. The image arrives later, so the test waits until the
        // notification under 123 is posted again with the big-picture template.
        Notification shown = receive(new RemoteMessage(Collections.singletonMap("imageUrl",
                "https://images.clinic.example/webservices/getUploadedImage/301"), "Report", "Your report is ready"));
        assertEquals("Your report is ready", shadowOf(shown).getContentText());
        waitFor(() -> "android.app.Notification$BigPictureStyle".equals(shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(123).extras.getString(Notification.EXTRA_TEMPLATE)));
    }

    @Test
    public void aChallengeMessageHasItsIconAndOpensMyChallengesAndADataOnlyMessageShowsNothing() throws Exception {
        // A message with no title and no body posts nothing, so the lookup returns null; this runs
        // before sign-in.
        assertNull(receive(new RemoteMessage(Collections.singletonMap("goTo", "x"), null, null)));
        signIn();
        // The sync loads the two challenges first, so the list opened from the tap has rows to
        // show.
        SyncTest.sync("com.fentadex.nutrifi.services.action.app");
        waitFor(() -> ChallengesDbUtil.getAllChallenges(app).size() == 2);

        Notification shown = receive(new RemoteMessage(Collections.singletonMap("goTo",
                app.getString(R.string.nt_event_type_challenges)), "Challenge", "You are invited"));
        assertEquals(R.drawable.challenge_notification, shown.getSmallIcon().getResId());
        Intent[] tap = shadowOf(shown.contentIntent).getSavedIntents();
        Intent open = tap[tap.length - 1];
        assertEquals(MyChallengesActivity.class.getName(), open.getComponent().getClassName());
        // The list is the first child of the content view and must hold both synced challenges.
        ViewGroup content = Robolectric.buildActivity(MyChallengesActivity.class, open).setup().get()
                .findViewById(android.R.id.content);
        assertEquals(2, ((ListView) content.getChildAt(0)).getCount());
    }
}
