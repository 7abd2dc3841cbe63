/*
 * Lists the current patient's medication plans for one date and time slot. It takes the date and
 * the "timeConsumed" value from the fragment arguments and passes both, with the patient id, to
 * the database query. The search icon first reveals the search field; a tap with text then swaps
 * in a SearchMedicineFragment through TodayPrescriptionActivity. The list is reloaded only on
 * resume, and onActivityCreated must run first because onResume uses the tracker fetched there.
 */
package com.fentadex.nutrifi.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;

import com.android.volley.RequestQueue;
import com.fentadex.nutrifi.NutritionApplication;
import com.fentadex.nutrifi.SearchMedicineFragment;
import com.fentadex.nutrifi.TodayPrescriptionActivity;
import com.fentadex.nutrifi.adapters.MedicationTimePlanAdapter;
import com.fentadex.nutrifi.database.DatabaseHandler;
import com.fentadex.nutrifi.util.AppVolley;
import com.fentadex.nutrifi.util.Log;
import com.fentadex.nutrifi.vo.MedicationVO;
import com.fentadex.pnataraj.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Calendar;

public class MedicationTimePlanFragment extends ListFragment {

    private MedicationTimePlanAdapter medicationPlanAdapter;
    private View mListView;
    private String TAG = getClass().getSimpleName();
    private Tracker tracker;

    /**
     * The day that is queried; it stays at the creation time when the fragment has no arguments.
     */
    private Calendar calendar = Calendar.getInstance();
    private long currentUserID;


    private View mLoaderStatusView;
    private EditText searchText;
    private LinearLayout searchLayout;
    private Button submit;

    private RequestQueue mRequestQueue;

    /**
     * Passed as the request code when the search fragment is given its target.
     */
    private int REQUEST_CODE_ADD_MEDICINE = 567;

    public MedicationTimePlanFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences pref = getActivity().getSharedPreferences("Nutrition", Context.MODE_PRIVATE);
        // 0 when no patient id has been stored.
        currentUserID = pref.getLong("K_CURRENT_PATIENT_ID", 0l);
        mRequestQueue = AppVolley.getRequestQueue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.medication_time_plan_fragment, container, false);
        mLoaderStatusView = view.findViewById(R.id.fmp_loading_status);

        searchLayout = (LinearLayout) view.findViewById(R.id.searchFoodLayout);
        submit = (Button) view.findViewById(R.id.fmt_button_submit);
        searchText = (EditText) view.findViewById(R.id.search_food);
        ImageView searchButton = (ImageView) view.findViewById(R.id.searchImage);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an empty field this shows and focuses the search box and forces the
                // keyboard up. With text it hides the keyboard and opens the search fragment.
                if (TextUtils.isEmpty(searchText.getText().toString())) {
                    showSearchBar(true);
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                } else {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY,0);

                    final SearchMedicineFragment searchMedicineFragment = SearchMedicineFragment.newInstance(searchText.getText().toString(), currentUserID);
                    // The search fragment's target is this fragment's own target, not this
                    // fragment, so results go to whichever fragment targeted this one.
                    searchMedicineFragment.setTargetFragment(getTargetFragment(), REQUEST_CODE_ADD_MEDICINE);
                    // The switch uses this fragment's class name as its tag.
                    TodayPrescriptionActivity.switchFragment(searchMedicineFragment, TAG);

                    // Cleared so the field is empty when the user returns.
                    searchText.setText("");
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        // Looked up here because the list exists only after the view has been created.
        mListView = getListView();
        populateMedicationList();
        tracker.setScreenName(TAG);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        NutritionApplication application = (NutritionApplication) getActivity().getApplication();
        tracker = application.getTracker(NutritionApplication.TrackerName.APP_TRACKER);
        super.onActivityCreated(savedInstanceState);
    }

    private void showSearchBar(final boolean show) {
        final TextView textView = (TextView) searchLayout.findViewById(R.id.info_text_medicine);
        EditText searchText = (EditText) searchLayout.findViewById(R.id.search_food);
        if (show) {
            textView.setVisibility(View.GONE);
            searchText.setVisibility(View.VISIBLE);
            searchText.requestFocus();
        } else {
            textView.setVisibility(View.VISIBLE);
            searchText.setVisibility(View.GONE);
        }
    }


    /**
     * Loads the plans for the current date, patient and time slot and shows them in a new adapter.
     * Unlike the daily plan list it does no sorting, so rows keep the order the query returns.
     */
    private void populateMedicationList() {
        long timeConsumed = 0l;
        // Without arguments, the date and timeConsumed keep their defaults: the creation time and
        // 0.
        if (getArguments() != null) {
            long date = getArguments().getLong("date");
            calendar.setTimeInMillis(date);
            // A missing key gives 0.
            timeConsumed = getArguments().getLong("timeConsumed");
        }
        String day = (String) DateFormat.format("EEEE", calendar.getTime());
        String dateString = (String) DateFormat.format("yyyy-MM-dd HH:mm:ss", calendar.getTime());
        Log.d("CalendarTabFragment", "calendar check 3 : " + dateString + " -- " + day);


        ArrayList<MedicationVO> medicationList = new ArrayList<MedicationVO>();
        DatabaseHandler dbHand = DatabaseHandler.dbInit(getActivity());
        try {
            medicationList = dbHand.getCurrentTimeMedicationPlan(dateString, currentUserID, timeConsumed);
            Log.d(TAG, "size medication : " + medicationList.size());

        } catch (Exception e) {
            // On failure the exception is printed and an empty list is shown.
            e.printStackTrace();
        }

        medicationPlanAdapter = new MedicationTimePlanAdapter(((AppCompatActivity) getActivity()), medicationList);
        setListAdapter(medicationPlanAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs here; the list is reloaded in onResume instead.
        if (requestCode == REQUEST_CODE_ADD_MEDICINE) {
            Log.d(TAG, "search medicine returned");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
