/*
 * Shows the current patient's medication plans for one day as a list, sorted by time of day. The
 * day comes from the "date" argument when the fragment has arguments. The list is rebuilt from the
 * database on every resume, on each refresh broadcast that arrives between onCreate and onDetach,
 * and when the medicine search screen returns. The floating button and the search icon both open
 * SearchMedicineActivity with the typed query and the patient id. onActivityCreated must run
 * before onResume, because onResume sends a screen view through the tracker fetched there.
 */
package com.fentadex.nutrifi.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;
import com.fentadex.nutrifi.NutritionApplication;
import com.fentadex.nutrifi.SearchMedicineActivity;
import com.fentadex.nutrifi.adapters.MedicationPlanAdapter;
import com.fentadex.nutrifi.database.DatabaseHandler;
import com.fentadex.nutrifi.firebase.BaseLogAnalyticsEvents;
import com.fentadex.nutrifi.firebase.FireBaseEvents;
import com.fentadex.nutrifi.util.AppVolley;
import com.fentadex.nutrifi.util.Log;
import com.fentadex.nutrifi.vo.MedicationVO;
import com.fentadex.pnataraj.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class MedicationPlanFragment extends BaseListFragment {

    /**
     * Replaced with a new adapter on every refresh and never updated in place.
     */
    private MedicationPlanAdapter medicationPlanAdapter;
    private View mListView;
    private String TAG = getClass().getSimpleName();
    private Tracker tracker;

    /**
     * Holds the day whose plans are listed. It starts at the moment the fragment is built and is
     * overwritten from the "date" argument on each refresh when arguments are present.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Patient id read once in onCreate; it is 0 when no patient has been stored under the
     * preference key.
     */
    private long currentUserID;


    private View mLoaderStatusView;
    private EditText searchText;
    private LinearLayout searchLayout;
    private Button submit;

    private FloatingActionButton fab;
    private RequestQueue mRequestQueue;

    /**
     * Marks results coming back from the medicine search, so onActivityResult knows to reload the
     * list.
     */
    private int REQUEST_CODE_ADD_MEDICINE = 567;

    public MedicationPlanFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences pref = getActivity().getSharedPreferences("Nutrition", Context.MODE_PRIVATE);
        currentUserID = pref.getLong("K_CURRENT_PATIENT_ID", 0l);
        mRequestQueue = AppVolley.getRequestQueue();

        // The receiver checks this same action string again, so both must change together.
        IntentFilter medicineUpdateFilter = new IntentFilter("com.fentadex.nutrifi.services.action.medicine.refresh");
        // Registered with the activity's local broadcast manager here and removed in onDetach, so
        // refreshes only arrive while the fragment is attached.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, medicineUpdateFilter);
    }

    @Override
    public void onDetach() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDetach();
    }

    /**
     * Reloads the list from the database whenever a local broadcast with the refresh action
     * arrives; any other action is only logged.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "Got message: " + action);
            if (action.equals("com.fentadex.nutrifi.services.action.medicine.refresh")) {
                populateMedicationList();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_medication_plan, container, false);
        mLoaderStatusView = view.findViewById(R.id.fmp_loading_status);

        searchLayout = (LinearLayout) view.findViewById(R.id.searchFoodLayout);
        submit = (Button) view.findViewById(R.id.fmt_button_submit);
        fab = (FloatingActionButton) view.findViewById(R.id.add_medicine_fab);
        // The handler reads searchText, which is assigned a few lines later. This works because a
        // click can only happen after onCreateView has returned.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.SEARCH_MEDICINE_CLICKED);
                Bundle bundle = new Bundle();
                bundle.putString("query", searchText.getText().toString());
                bundle.putLong("patientID", currentUserID);
                final Intent searchIntent = new Intent(getActivity(), SearchMedicineActivity.class);
                searchIntent.putExtras(bundle);
                startActivityForResult(searchIntent, REQUEST_CODE_ADD_MEDICINE);
            }
        });
        searchText = (EditText) view.findViewById(R.id.search_food);
        ImageView searchButton = (ImageView) view.findViewById(R.id.searchImage);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap with an empty field only reveals the search box and forces the keyboard
                // up. A tap with text hides the keyboard and starts the search.
                if (TextUtils.isEmpty(searchText.getText().toString())) {
                    showSearchBar(true);
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                } else {
                    BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.SEARCH_MEDICINE_CLICKED);
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY,0);
                    Bundle bundle = new Bundle();
                    bundle.putString("query", searchText.getText().toString());
                    bundle.putLong("patientID", currentUserID);
                    final Intent searchIntent = new Intent(getActivity(), SearchMedicineActivity.class);
                    searchIntent.putExtras(bundle);
                    startActivityForResult(searchIntent, REQUEST_CODE_ADD_MEDICINE);
                    // Cleared after launching, so the field is empty when the user comes back from
                    // the search.
                    searchText.setText("");
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        // The list view exists only after onCreateView, so it is looked up here rather than in
        // onCreate.
        mListView = getListView();
        // Reloading on every resume picks up plans that were changed on other screens.
        populateMedicationList();
        tracker.setScreenName(TAG);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        NutritionApplication application = (NutritionApplication) getActivity().getApplication();
        // Fetched here because onResume uses the tracker and runs after this callback.
        tracker = application.getTracker(NutritionApplication.TrackerName.APP_TRACKER);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Switches between the info text and the search field. true shows the field and focuses it;
     * false shows the text again.
     */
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
     * Builds the date string, loads that day's plans, sorts them by time of day and sets a new
     * adapter on the list.
     */
    private void populateMedicationList() {
        long timeConsumed = 0l;
        if (getArguments() != null) {
            // Bundle.getLong returns 0 for a missing key, so arguments without "date" list the
            // plans for the epoch date.
            long date = getArguments().getLong("date");
            calendar.setTimeInMillis(date);
            timeConsumed = getArguments().getLong("timeConsumed");
        }
        String day = (String) DateFormat.format("EEEE", calendar.getTime());
        // The query receives the date and time as text in year-month-day hour:minute:second form.
        String dateString = (String) DateFormat.format("yyyy-MM-dd HH:mm:ss", calendar.getTime());
        Log.d("CalendarTabFragment", "calendar check 3 : " + dateString + " -- " + day);


        ArrayList<MedicationVO> medicationList = new ArrayList<MedicationVO>();
        DatabaseHandler dbHand = DatabaseHandler.dbInit(getActivity());
        // If the query or the sort throws, the exception is printed and the list stays empty, so
        // the screen shows no plans.
        try {
            medicationList = shortByTime(dbHand.getCurrentMedicationPlans(dateString));
            Log.d(TAG, "size medication : " + medicationList.size());

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both branches build a fresh adapter over the new list and set it on the list.
        if (medicationPlanAdapter != null) {
            medicationPlanAdapter = null;
            medicationPlanAdapter = new MedicationPlanAdapter(((AppCompatActivity) getActivity()), medicationList);
            setListAdapter(medicationPlanAdapter);

        } else {
            medicationPlanAdapter = new MedicationPlanAdapter(((AppCompatActivity) getActivity()), medicationList);
            setListAdapter(medicationPlanAdapter);
        }
    }

    /**
     * Gives each plan a start date of today at the time of its first dose, then sorts ascending by
     * that start date. Plans therefore read in time-of-day order, whatever day their times were
     * stored on. For example, a first dose stored as 08:30 on an earlier day gets a start date of
     * 08:30 today and sorts ahead of a plan whose first time is 13:00. Each plan must have at
     * least one time, and the start date on the plan objects is overwritten.
     */
    private ArrayList<MedicationVO> shortByTime(ArrayList<MedicationVO> medicationVOArrayList) {
        for (MedicationVO medicationVO : medicationVOArrayList) {
            Calendar medicationTimeInCal = Calendar.getInstance();
            medicationTimeInCal.setTimeInMillis(medicationVO.getTimes().get(0));
            // Get the date today using Calendar object.
            Calendar now = Calendar.getInstance();
            // Only year, month and day are replaced; hour, minute, second and millisecond are kept
            // from the first dose time.
            medicationTimeInCal.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
            medicationVO.setStartDate(medicationTimeInCal.getTime());
        }
        Collections.sort(medicationVOArrayList, new Comparator<MedicationVO>() {
            public int compare(MedicationVO one, MedicationVO other) {
                // Plans with the same time compare equal, so they keep their order from the database.
                return one.getStartDate().compareTo(other.getStartDate());
            }
        });
        return medicationVOArrayList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads for any result code, including when the user backs out of the search without
        // choosing anything.
        if (requestCode == REQUEST_CODE_ADD_MEDICINE) {
            Log.d("Nutrifi-Debug", TAG + "onActivityResult-" + requestCode);
            populateMedicationList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
