/*
 * Exercises the background sync service by calling its work method directly, then checks the local
 * database and the profile stored by a later sync. Locally created diary rows carry is_dirty=1
 * until their upload succeeds. The tests count those rows to check that entries stay pending while
 * offline, when logged during an upload already underway, or when the server refuses them, and
 * that successful uploads clear them. The last two tests check that synced challenges fill the My
 * Challenges list and that accepting a challenge on its screen opens that list.
 */
package com.fentadex.nutrifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fentadex.nutrifi.database.ChallengesDbUtil;
import com.fentadex.nutrifi.database.DatabaseHandler;
import com.fentadex.nutrifi.services.MyJobSyncIntentService;
import com.fentadex.nutrifi.vo.ExerciseDiaryVO;
import com.fentadex.nutrifi.vo.MedicationVO;
import com.fentadex.nutrifi.vo.NutritionDiaryVO;
import com.fentadex.nutrifi.vo.PatientUserVO;
import com.fentadex.nutrifi.vo.ServingSizeVO;
import com.fentadex.pnataraj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Background sync (J30) of the diaries and challenges, and the challenge screens (J33, J34).
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest extends AppTestCase {

    /**
     * A food as JSON, in the form home reads from the foodVO extra of a meal result: food 4 with
     * the single serving size 41.
     */
    private static final String CHAPATI = "{\"foodId\":4,\"foodName\":\"Chapati\",\"servingSizes\":"
            + "[{\"servingSizeId\":\"41\",\"servingSizeName\":\"1 piece (40 g)\"}]}";
    /**
     * The action passed to the service in most tests; the refused-meal test uses the FOOD action
     * instead.
     */
    private static final String APP = "com.fentadex.nutrifi.services.action.app";

    /** Runs the sync work of ACTION, as the job scheduler does with what enqueueWork queued. */
    static void sync(String action) throws Exception {
        // onHandleWork is not public, so it is looked up and opened by reflection, then invoked on
        // a created service; the work runs at once instead of waiting for a scheduler.
        Method work = MyJobSyncIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(Robolectric.buildService(MyJobSyncIntentService.class).create().get(), new Intent(action));
    }

    private int dirty(DatabaseHandler db) {
        // Adds up the pending rows of the three diary tables in one query, so 0 means everything
        // has been uploaded.
        return db.getCount("SELECT (SELECT count(*) FROM nutrition_diary_tbl WHERE is_dirty=1)"
                + " + (SELECT count(*) FROM medication_diary_tbl WHERE is_dirty=1)"
                + " + (SELECT count(*) FROM exercise_diary_tbl WHERE is_dirty=1)");
    }

    @Test
    public void diariesLoggedOfflineAreUploadedOnceOnline() throws Exception {
        signIn();
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Job 114 is pending once home has started; cancelling all jobs lets the test see whether
        // logging a meal schedules it again.
        assertNotNull(jobs.getPendingJob(114));
        jobs.cancelAll();

        home.open("Add a meal");
        // Feeds a result straight into home as if a food had been picked: two servings of CHAPATI
        // with serving size 41.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("foodVO", CHAPATI).putExtra("noOfServings", "2").putExtra("servingSizeId", "41"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(jobs.getPendingJob(114));
        DatabaseHandler db = DatabaseHandler.dbInit(app);
        Date now = new Date();
        // The medication plans current at this moment, formatted to the second.
        ArrayList<MedicationVO> doses = db.getCurrentMedicationPlans(DateFormat.format("yyyy-MM-dd HH:mm:ss", now).toString());
        MedicationVO dose = doses.get(doses.size() - 1); // the day's last, an evening time
        db.insertMedicationTaken(dose);
        Date yesterday = new Date(now.getTime() - 24 * 3600 * 1000L); // today's exercises are LogExerciseTest's
        ExerciseDiaryVO walk = db.getExerciseListForSpecifiedTime(101, 301, new SimpleDateFormat("EEEE", Locale.ENGLISH)
                .format(yesterday), DateFormat.format("yyyy-MM-dd", yesterday).toString()).get(0);
        // A random id makes the walk a new diary row instead of the one it was read from.
        walk.setId(new Random().nextInt());
        walk.setDateOfExercise(yesterday);
        db.insertExerciseLocally(walk);

        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, the sync leaves all three entries pending: one meal, one dose
        // and one walk.
        shadowOf(network).setActiveNetworkInfo(null);
        sync(APP);
        assertEquals(3, dirty(db));

        // Restoring the saved network info lets the next sync upload all three.
        shadowOf(network).setActiveNetworkInfo(online);
        sync(APP);
        waitFor(() -> dirty(db) == 0);
        // A further sync after the uploads refreshes the stored profile, which must then hold the
        // meal, the dose and the walk.
        sync(APP);
        // the backend's patient record holds the three
        waitFor(() -> {
            PatientUserVO record = db.getProfile(101);
            return record.getNutritionDiaries().stream().anyMatch(m -> m.getFoodId() == 4 && "2".equals(m.getNoOfServings()))
                    && record.getMedicationDiaries().stream().anyMatch(d -> d.getStartDate().equals(dose.getStartDate()))
                    && record.getExerciseDiaries().stream().anyMatch(e -> e.getId() == walk.getId());
        });
    }

    @Test
    public void entriesLoggedWhileTheirUploadIsUnderwayStayToBeSent() throws Exception {
        signIn();
        DatabaseHandler db = DatabaseHandler.dbInit(app);
        Date yesterday = new Date(System.currentTimeMillis() - 24 * 3600 * 1000L);
        ArrayList<ExerciseDiaryVO> exercises = db.getExerciseListForSpecifiedTime(101, 301, new SimpleDateFormat("EEEE",
                Locale.ENGLISH).format(yesterday), DateFormat.format("yyyy-MM-dd", yesterday).toString());
        ArrayList<MedicationVO> doses = db.getCurrentMedicationPlans(DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()).toString());
        // Round 0 logs a walk and a dose. Round 1 first starts a sync, which sends that pair, and
        // then logs a second pair while the upload is underway.
        for (int i = 0; i < 2; i++) {
            if (i == 1) {
                sync(APP); // the first two are on their way
            }
            ExerciseDiaryVO walk = exercises.get(i);
            walk.setId(new Random().nextInt());
            walk.setDateOfExercise(yesterday);
            db.insertExerciseLocally(walk);
            db.insertMedicationTaken(doses.get(i));
        }
        // Ids of the second pair, which was logged after the sync began.
        long walk = exercises.get(1).getId();
        long dose = doses.get(1).getMedicationId();
        // the replies to the first two have come
        waitFor(() -> db.getCount("SELECT count(*) FROM exercise_diary_tbl WHERE is_dirty=1 AND id=" + exercises.get(0).getId()) == 0
                && db.getCount("SELECT count(*) FROM medication_diary_tbl WHERE is_dirty=1 AND medication_id="
                + doses.get(0).getMedicationId()) == 0);
        assertEquals(1, db.getCount("SELECT count(*) FROM exercise_diary_tbl WHERE is_dirty=1 AND id=" + walk));
        assertEquals(1, db.getCount("SELECT count(*) FROM medication_diary_tbl WHERE is_dirty=1 AND medication_id=" + dose));
    }

    @Test
    public void aMealTheServerRefusesStaysToBeSentAgain() throws Exception {
        signIn();
        DatabaseHandler db = DatabaseHandler.dbInit(app);
        // Two pending meals: a chapati with serving size 99, which the server refuses, and a
        // banana with serving size 71.
        db.insertNutritionDiary(new NutritionDiaryVO(0, 101, 4, "Chapati", "1", new ServingSizeVO("99", "1 sack"),
                new Date(), "12:30", 11, 0, "", ""));
        db.insertNutritionDiary(new NutritionDiaryVO(0, 101, 7, "Banana", "1", new ServingSizeVO("71", "1 medium"),
                new Date(), "12:30", 11, 0, "", ""));

        // Only the food action runs here.
        sync("com.fentadex.nutrifi.services.action.FOOD");

        // The banana is uploaded and cleared, while the refused chapati keeps is_dirty=1; one
        // meal's failure neither clears nor holds back the other.
        waitFor(() -> db.getCount("SELECT count(*) FROM nutrition_diary_tbl WHERE food_id=7 AND is_dirty=0") > 0
                && db.getCount("SELECT count(*) FROM nutrition_diary_tbl WHERE food_id=7 AND is_dirty=1") == 0);
        assertEquals(1, db.getCount("SELECT count(*) FROM nutrition_diary_tbl WHERE serving_size_id='99' AND is_dirty=1"));
    }

    @Test
    public void syncStoresTheChallengesThatMyChallengesLists() throws Exception {
        signIn();
        sync(APP);
        // The sync stores two challenges in the local database, and the list screen reads them
        // from there.
        waitFor(() -> ChallengesDbUtil.getAllChallenges(app).size() == 2);

        ViewGroup content = Robolectric.buildActivity(MyChallengesActivity.class).setup().get()
                .findViewById(android.R.id.content);
        // The list is not looked up by id; it is taken as the first child of the content view.
        ListView list = (ListView) content.getChildAt(0);
        assertEquals(2, list.getCount());
        // Each item is the title, then a "by" line with the owner and a status; the second one's
        // status reads Accepted.
        assertTrue(list.getItemAtPosition(0).toString().startsWith("Walk 10,000 steps a day\nby Meera Nair · "));
        assertEquals("No added sugar for a week\nby Meera Nair · Accepted", list.getItemAtPosition(1));
    }

    @Test
    public void challengeScreenAcceptsTheChallengeAndOpensMyChallenges() throws Exception {
        signIn();
        Intent message = new Intent(app, AnimationActivity.class).putExtra("GCMGroupChallangeMessage",
                "{\"challengeLogId\":7001,\"groupId\":401,\"ownerName\":\"Meera Nair\",\"orgLogoFileId\":0}");
        AnimationActivity screen = Robolectric.buildActivity(AnimationActivity.class, message).setup().get();
        assertEquals("Meera Nair", ((TextView) screen.findViewById(R.id.owner_name_text)).getText().toString());
        // The screen logs "Status updated" under its tag once its status call returns, and the
        // test waits on that log.
        waitFor(() -> ShadowLog.getLogsForTag("AnimationActivity").stream().anyMatch(l -> l.msg.contains("Status updated")));

        sync(APP);
        // After a sync, the first stored challenge must have status 2.
        waitFor(() -> !ChallengesDbUtil.getAllChallenges(app).isEmpty()
                && ChallengesDbUtil.getAllChallenges(app).get(0).getStatus() == 2);
        // Tapping the image opens My Challenges and finishes this screen.
        screen.findViewById(R.id.imageview).performClick();
        assertEquals(MyChallengesActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
