/*
 * Shows one day of affirmations under a date header with arrows that step the date back or
 * forward, and hosts a FragmentAffirmationCalendarView child for the chosen day. The shared
 * calendar field holds the selected day. Each arrow click moves it by one day, then setDate
 * relabels the header and loadChildFragment swaps in a fresh child built from the calendar's
 * millis. The tracker is fetched in onActivityCreated and used in onResume, which the fragment
 * lifecycle runs afterwards.
 */
package com.fentadex.nutrifi.fragments;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fentadex.nutrifi.NutritionApplication;
import com.fentadex.pnataraj.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;
import java.util.Date;

public class FragmentAffirmationCalParent extends Fragment {
	
	/**
	 * Selected day, starting at the moment the fragment is created; arrow moves keep that time of
	 * day, so the millis handed to the child carry it too.
	 */
	Calendar calendar = Calendar.getInstance();
	TextView dateView;
	Date currentDate;
	private Tracker tracker;
	private String TAG = "CalendarParentFragment";

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_parent_calendar,
				container, false);

		dateView = (TextView) view.findViewById(R.id.date_view);
		setDate();

		final ImageView leftArrow = (ImageView) view
				.findViewById(R.id.left_arrow);



        currentDate =   calendar.getTime();

		// Loads the first child so the container is filled before any arrow is pressed.
		loadChildFragment();

		leftArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Calendar.add rolls month and year over, so stepping back from the first day of a
				// year lands on the last day of the previous year.
				calendar.add(Calendar.DATE, -1);

				setDate();
				loadChildFragment();
			}
		});

		final ImageView rightArrow = (ImageView) view
				.findViewById(R.id.right_arrow);
		rightArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				calendar.add(Calendar.DATE, +1);

				setDate();
				loadChildFragment();
			}
		});
		ImageView backArrow = (ImageView) view
				.findViewById(R.id.back_arrow);
		backArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back arrow closes the whole host activity rather than popping a fragment.
				getActivity().finish();

			}
		});
		return view;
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

	private void setDate() {
		// Upper-cases the label, so the header reads "TODAY " or the weekday and month name in
		// capitals.
		dateView.setText(formatToYesterdayOrToday(calendar).toUpperCase());
	}

	public String formatToYesterdayOrToday(Calendar calendar) {
		Calendar now = Calendar.getInstance();
		Calendar nowYesterday = Calendar.getInstance();
		nowYesterday.add(Calendar.DATE, -1);

		Calendar nowTomorrow = Calendar.getInstance();
		nowTomorrow.add(Calendar.DATE, 1);

		// Matches on both year and day of year, since day of year alone would also match the same
		// day number in another year. When now is day 1, the yesterday check compares against day
		// 365 or 366 of the prior year.
		if (calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& calendar.get(Calendar.DAY_OF_YEAR) == (now
						.get(Calendar.DAY_OF_YEAR))) {
			return "Today ";
		} else if (calendar.get(Calendar.YEAR) == nowYesterday.get(Calendar.YEAR)
				&& calendar.get(Calendar.DAY_OF_YEAR) == (nowYesterday
						.get(Calendar.DAY_OF_YEAR))) {
			return "Yesterday ";
		} else if (calendar.get(Calendar.YEAR) == nowTomorrow.get(Calendar.YEAR)
				&& calendar.get(Calendar.DAY_OF_YEAR) == (nowTomorrow
						.get(Calendar.DAY_OF_YEAR))) {
			return "Tomorrow ";
		} else {
			// Any other day falls through to the full pattern: weekday name, a pipe, two-digit
			// day, short month name and four-digit year.
			return (String) DateFormat.format("EEEE | dd MMM yyyy",
					calendar.getTime());
		}
	}

	private void loadChildFragment() {
		Fragment calRefresh = new FragmentAffirmationCalendarView();
		Bundle args = new Bundle();
		args.putLong("date", calendar.getTimeInMillis());
		calRefresh.setArguments(args);
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// replace removes the previous child in calendar_container, so only the day just chosen is
		// shown; commit schedules the change rather than applying it at once.
		fragmentTransaction.replace(R.id.calendar_container,
				calRefresh);

		fragmentTransaction.commit();
	}

}
