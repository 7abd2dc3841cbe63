/*
 * Tests the food search screen: text typed into the search box and a click on the search button
 * fill the list from the server, and picking a row opens a dialog whose serving choices go back to
 * the home screen. The first test follows that whole path, from the home entry to a row in
 * nutrition_diary_tbl. The others cover a search with no matches, a search left before its reply
 * arrives, and a search made without signing in.
 */
package com.fentadex.nutrifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.fentadex.nutrifi.database.DatabaseHandler;
import com.fentadex.nutrifi.vo.FoodVO;
import com.fentadex.pnataraj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchFoodTest extends AppTestCase {

    private static SearchFoodActivity startSearch(Intent intent) {
        // The tests pass different intents here, to cover launches with and without extras.
        return Robolectric.buildActivity(SearchFoodActivity.class, intent).setup().get();
    }

    private static void search(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.search_food)).setText(text);
        activity.findViewById(R.id.search_button).performClick();
    }

    private static ListView list(Activity activity) {
        // The list uses the platform's list id; its adapter stays null until results arrive and
        // becomes null again after a search with no matches.
        return activity.findViewById(android.R.id.list);
    }

    @Test
    public void riceWithTwoServingsIsStoredAtHomeAsADiaryEntry() {
        signIn();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.open("Add a meal");
        Intent started = waitForStart(home);
        SearchFoodActivity search = startSearch(started);

        search(search, "rice");
        waitFor(() -> list(search).getAdapter() != null);
        ListAdapter foods = list(search).getAdapter();
        // Rice matches three foods, with Steamed rice first, and the empty view stays hidden while
        // results are shown.
        assertEquals(3, foods.getCount());
        assertEquals("Steamed rice", ((FoodVO) foods.getItem(0)).getFoodName());
        assertEquals(View.GONE, search.findViewById(R.id.empty).getVisibility());

        list(search).performItemClick(null, 0, 0);
        // The dialog fragment is added asynchronously, so its tag is polled before its view is
        // read.
        waitFor(() -> search.getSupportFragmentManager().findFragmentByTag("AddNewMealFragment") != null);
        View dialog = search.getSupportFragmentManager().findFragmentByTag("AddNewMealFragment").getView();
        ((Spinner) dialog.findViewById(R.id.numberOfServing)).setSelection(1);
        ((Spinner) dialog.findViewById(R.id.servingSize)).setSelection(1);
        // Idling lets the two spinner selections reach their listeners before Done is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.buttonDone).performClick();

        // Done finishes the search with RESULT_OK; the result intent is then handed to home by
        // hand with receiveResult, since nothing passes it between the built activities.
        assertTrue(search.isFinishing());
        Intent result = shadowOf(search).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, result);
        // Home stores the choice as one row: patient 101, food 1, servings "2" and serving size
        // "12" from the second spinner entries, org 11, and is_dirty 1, so the row is still
        // waiting to be uploaded.
        try (Cursor row = DatabaseHandler.dbInit(app).getReadableDatabase().rawQuery(
                "SELECT patient_id, food_id, food_name, no_of_servings, serving_size_id, org_id, is_dirty"
                        + " FROM nutrition_diary_tbl", null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals(101, row.getLong(0));
            assertEquals(1, row.getLong(1));
            assertEquals("Steamed rice", row.getString(2));
            assertEquals("2", row.getString(3));
            assertEquals("12", row.getString(4));
            assertEquals(11, row.getLong(5));
            assertEquals(1, row.getInt(6));
        }
    }

    @Test
    public void searchesWithoutMatchShowTheEmptyView() {
        signIn();
        // param1 is passed empty here; opening with no extras at all is covered by the next test.
        SearchFoodActivity search = startSearch(new Intent().putExtra("param1", ""));
        search(search, "rice");
        waitFor(() -> list(search).getAdapter() != null);

        // A second search with no matches clears the adapter and shows the empty view, without any
        // toast.
        search(search, "pizza");
        waitFor(() -> list(search).getAdapter() == null);
        assertEquals(View.VISIBLE, search.findViewById(R.id.empty).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openedWithoutExtrasASearchLeftBeforeItsReplyEndsQuietly() {
        // The same search-and-leave runs twice, once before and once after signing in, so that
        // both a refused and an answered reply arrive after the screen is gone.
        searchAndLeave(SearchFoodActivity.class, "rice"); // refused: nobody is signed in
        signIn();
        searchAndLeave(SearchFoodActivity.class, "rice");
    }

    @Test
    public void aRefusedSearchShowsTheNetworkError() {
        // No sign-in here, so the server refuses the search: the network-error toast shows and the
        // list gets no adapter.
        SearchFoodActivity search = startSearch(new Intent().putExtra("param1", ""));
        search(search, "rice");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.networkError), ShadowToast.getTextOfLatestToast());
        assertNull(list(search).getAdapter());
    }
}
