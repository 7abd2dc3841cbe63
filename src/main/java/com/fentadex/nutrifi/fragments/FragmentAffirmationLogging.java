/*
 * Shows the affirmations logged for one patient at one time slot on one date, read from the
 * "patient_id", "affirmationTime" and "date" arguments. onCreateView inflates the layout, installs
 * a toolbar whose back icon finishes the activity, and shows the time slot. onResume then sends a
 * screen view and reloads the list from the database. The tracker comes from onActivityCreated,
 * which runs before onResume.
 */
package com.fentadex.nutrifi.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.ListFragment;

import com.fentadex.nutrifi.NutritionApplication;
import com.fentadex.nutrifi.adapters.AdapterAffirmationLogging;
import com.fentadex.nutrifi.database.DatabaseHandler;
import com.fentadex.nutrifi.util.Log;
import com.fentadex.pnataraj.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class FragmentAffirmationLogging extends ListFragment implements
View.OnClickListener {

	private String TAG = getClass().getSimpleName();
	private View mListView;
	private Tracker tracker;
	private Bundle mBundle;
	private TextView time;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With no parent container there is nothing to attach to, so no view is created.
		if (container == null) {
			return null;
		}
		View view = inflater.inflate(R.layout.fragment_exercise_time,
				container, false);

		
		Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.actionbar_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
				
			}
		});
		
		// Arguments are required: a missing bundle makes the getString call below and every later
		// read throw.
		mBundle = getArguments();
		time = (TextView) view.findViewById(R.id.tv_time);
		
		time = (TextView) view.findViewById(R.id.tv_time);
		time.setText(mBundle.getString("affirmationTime"));
		
		return view;
	}

	@Override
	public void onResume() {
		tracker.setScreenName(TAG);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		mListView = getListView();

		// Reloading on every resume rebuilds the adapter, so entries changed on another screen
		// appear when the user comes back.
		getDataFromDB();

		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		NutritionApplication application = (NutritionApplication) getActivity().getApplication();
		tracker = application.getTracker(NutritionApplication.TrackerName.APP_TRACKER);
		super.onActivityCreated(savedInstanceState);
	}

	private void getDataFromDB() {
		AdapterAffirmationLogging listAdapter = null;
		DatabaseHandler db = DatabaseHandler.dbInit(getActivity());
		ArrayList mAffirmationDiaryVOs;
		try {
			// The query is keyed by patient id, time label and date string, all read from the same
			// arguments bundle.
			mAffirmationDiaryVOs = db.getActualAffirmationListForTheSpecifiedTime(
					mBundle.getLong("patient_id"),
					mBundle.getString("affirmationTime"), mBundle.getString("date"));
			Log.d(TAG, "$$$$$$$mAffirmationDiaryVOs Size$$$$$$$$="
					+ mAffirmationDiaryVOs.size());
			listAdapter = new AdapterAffirmationLogging(getActivity(), mAffirmationDiaryVOs);
			listAdapter.notifyDataSetChanged();
			setListAdapter(listAdapter);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}

	

	@Override
	public void onClick(View v) {
		v.getId();
	}
}
