/*
 * Lists the logged-in patient's affirmation plans for one day, taken from the "date" millis
 * argument that the parent calendar fragment sets. onCreate turns those millis into a weekday name
 * and a "yyyy-MM-dd HH:mm:ss" string and reads the patient id from the database. populateList then
 * queries the plans and installs an adapter before any view exists. The tracker is fetched in
 * onActivityCreated and used in onResume.
 */
package com.fentadex.nutrifi.fragments;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.ListFragment;

import com.fentadex.nutrifi.NutritionApplication;
import com.fentadex.nutrifi.adapters.AdapterAffirmationCalendarView;
import com.fentadex.nutrifi.database.DatabaseHandler;
import com.fentadex.nutrifi.util.Log;
import com.fentadex.nutrifi.vo.AffirmationVO;
import com.fentadex.pnataraj.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Calendar;

public class FragmentAffirmationCalendarView extends ListFragment {
	private String TAG = getClass().getSimpleName();
	private Tracker tracker;
	private Calendar calendar = Calendar.getInstance();
	private long planId;
	private String day;
	/**
	 * Stays 0 when the database lookup of the logged-in patient throws.
	 */
	private long loggedInPatientId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Arguments must be set before this runs; a missing "date" key makes getLong return 0
		// millis.
		Bundle args = getArguments();
		long dateMillis = args.getLong("date");
		calendar.setTimeInMillis(dateMillis);

		this.day = (String) DateFormat.format("EEEE", calendar.getTime());
		// The string keeps the time of day from the millis, so the query receives a full timestamp
		// rather than midnight.
		String date = (String) DateFormat.format("yyyy-MM-dd HH:mm:ss",
				calendar.getTime());
		DatabaseHandler dbHandler = DatabaseHandler.dbInit(getActivity());
		try {
			loggedInPatientId = dbHandler.getLoggedInPatientId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs before super.onCreate; setListAdapter only stores the adapter at this point, and
		// ListFragment binds it once the list view is created.
		populateList(loggedInPatientId,date,day);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_affirmation_cal_view, container,
				false);

	}

	@Override
	public void onResume() {
		tracker.setScreenName(TAG);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		super.onResume();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		NutritionApplication application = (NutritionApplication) getActivity().getApplication();
		tracker = application.getTracker(NutritionApplication.TrackerName.APP_TRACKER);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void populateList(long loggedInPatientId, String date, String day) {
		try {
			ArrayList<AffirmationVO> plansForTheDay = getAffirmationPlanForTheDay(
					loggedInPatientId, date);
			// The bundle hands the adapter its query context: patient id, date string, weekday
			// name and plan id.
			Bundle bundle = new Bundle();
			bundle.putLong("patient_id", loggedInPatientId);
			bundle.putString("date", date);
			bundle.putString("day", day);
			bundle.putLong("plan_id", planId);
			Log.d(TAG, "Affiramtions>>"+plansForTheDay.size());
			AdapterAffirmationCalendarView adapterAffirmationCalendarView = new AdapterAffirmationCalendarView(getActivity(), plansForTheDay,bundle);
			setListAdapter(adapterAffirmationCalendarView);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ArrayList<AffirmationVO> getAffirmationPlanForTheDay(
			long loggedInPatientId, String date) throws Exception {
		DatabaseHandler db = DatabaseHandler
				.dbInit(getActivity());
		return db.getAffirmationPlansForTheDay(loggedInPatientId, date);
	}

}
