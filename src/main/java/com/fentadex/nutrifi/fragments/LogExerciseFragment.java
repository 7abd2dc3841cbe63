/*
 * Shows the exercises planned for one time slot on one day, lets the user tick the ones they did,
 * and posts those selections to a web service. onActivityCreated obtains the analytics tracker,
 * and onResume then fills the goal and actual counts and loads the list from the local database.
 * Tapping a row toggles it, or opens a distance dialog for the running exercise. Submitting checks
 * the date, collects the ticked rows into mDiaryVOs, sends a login request, and only when that
 * succeeds sends the exercise log. A successful log stores the returned user and rebuilds the
 * logging fragment. The fields runningExerciseDiaryVO and runningKMCount carry the
 * running-distance choice between the dialog and the submit path.
 */
package com.fentadex.nutrifi.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fentadex.nutrifi.NutritionApplication;
import com.fentadex.nutrifi.adapters.ExerciseTimeAdapter;
import com.fentadex.nutrifi.database.DatabaseHandler;
import com.fentadex.nutrifi.firebase.BaseLogAnalyticsEvents;
import com.fentadex.nutrifi.firebase.FireBaseEvents;
import com.fentadex.nutrifi.util.AppUtil;
import com.fentadex.nutrifi.util.AppVolley;
import com.fentadex.nutrifi.util.Constants;
import com.fentadex.nutrifi.util.Log;
import com.fentadex.nutrifi.vo.ExerciseDiariesVO;
import com.fentadex.nutrifi.vo.ExerciseDiaryVO;
import com.fentadex.nutrifi.vo.ResponseVO;
import com.fentadex.pnataraj.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LogExerciseFragment extends ListFragment implements View.OnClickListener{
	/**
	 * Used both as the log tag and as the screen name sent to the tracker in onResume.
	 */
	private String TAG = "AddExerciseFragment";	
	private RequestQueue mRequestQueue;
	private Bundle mBundle;
	private View mListView;
	private View mLoaderStatusView;
	private TextView time;
	private TextView actual;
	private TextView goal;
	private Button submitButton;
	private ExerciseTimeAdapter mAdapter;
	private Tracker tracker;
	 /**
	  * Filled by updateValues with the ticked rows and read later by loginResponseHandler once the
	  * login call succeeds; reset to an empty list after a successful log.
	  */
	 private ArrayList<ExerciseDiaryVO> mDiaryVOs = new ArrayList<ExerciseDiaryVO>();
	 /**
	  * Row most recently tapped as the running exercise; the dialog's OK button writes its actual
	  * distance and marks it selected.
	  */
	 private ExerciseDiaryVO runningExerciseDiaryVO;
	 /**
	  * Distance in kilometres shown in the running dialog; it starts at 2, changes in steps of
	  * 0.5, and keeps its value between dialogs unless the tapped row has a non-zero planned
	  * distance.
	  */
	 private double runningKMCount = 2;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRequestQueue = AppVolley.getRequestQueue();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container there is nothing to attach to, so no view is created.
		if (container == null) {
			return null;
		}
		View v = inflater.inflate(R.layout.fragment_exercise_time, container, false);

		Toolbar mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
		((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
		mToolbar.setNavigationIcon(R.drawable.actionbar_back);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().finish();
			}
		});
		// Later methods read the keys prefferedTime, plan_id, patient_id, date, day and
		// dateInMillis from these arguments, so the caller must supply them.
		mBundle = getArguments();
		time = (TextView) v.findViewById(R.id.tv_time);
		time = (TextView) v.findViewById(R.id.tv_time);

		submitButton = (Button) v.findViewById(R.id.button_submit);
		mLoaderStatusView = v.findViewById(R.id.loading_status);

		// prefferedTime is treated as epoch milliseconds and shown in 12-hour form, such as "07:30
		// AM".
		Date date = new Date(mBundle.getLong("prefferedTime"));
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");

		String sDate = sdf.format(date);
		time.setText(sDate);

		goal = (TextView) v.findViewById(R.id.tv_goal);
		actual = (TextView) v.findViewById(R.id.tv_actual);

		return v;
	}

	/**
	 * Counts the diary rows already logged for this plan, patient and day; wrapping both sides in
	 * date() compares only the day part of date_of_exercise with the date argument.
	 */
	private String getQueryForActualExerciseCount(){
		StringBuilder sb = new StringBuilder();
		sb.append("select count(*) as exercise_count from exercise_diary_tbl where plan_id=")
		.append(mBundle.getLong("plan_id"))
		.append(" and patient_id=")
		.append(mBundle.getLong("patient_id"))
		.append(" AND  date(date_of_exercise) = date('")
		.append(mBundle.getString("date")).append("')");
		return sb.toString();
	}

	/**
	 * Counts planned exercise rows for this plan and patient whose weekday string equals day and
	 * whose preffered_time equals the same millisecond value shown in the header.
	 */
	private String getQueryForPlannedExerciseCount(){
		StringBuilder sb = new StringBuilder();
		sb.append("select count(*) as exercise_count from exercise_plan_tbl a,exercise_time_tbl b where b.plan_id=")
		.append(mBundle.getLong("plan_id"))
		.append(" and a.plan_id=")
		.append(mBundle.getLong("plan_id"))
		.append(" and a.patient_id=")
		.append(mBundle.getLong("patient_id"))
		.append(" and b.plan_day_week='")
		.append(mBundle.getString("day"))
		.append("' and b.preffered_time=")
		.append(mBundle.getLong("prefferedTime"));
		return sb.toString();
	}

	@Override
	public void onResume() {
		// Relies on tracker having been set in onActivityCreated, which runs before onResume.
		tracker.setScreenName(TAG);
    	tracker.send(new HitBuilders.ScreenViewBuilder().build());
		submitButton.setOnClickListener(this);
		// Kept so that showProgress can fade the list in and out while requests run.
		mListView = getListView();
		// Goal and actual counts plus the list are reloaded on every resume, so the screen
		// reflects any rows written while it was away.
		setExerciseCountStatusForSpecifiedTime(goal,getQueryForPlannedExerciseCount());
		setExerciseCountStatusForSpecifiedTime(actual,getQueryForActualExerciseCount());
		getDataFromDB();
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Obtain the shared Tracker instance.
		NutritionApplication application = (NutritionApplication) getActivity().getApplication();
		tracker = application.getTracker(NutritionApplication.TrackerName.APP_TRACKER);
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Writes the count into view only when it is non-zero, so a zero count leaves the layout's
	 * existing text; the query runs a second time to get the value, and any exception is printed
	 * and swallowed.
	 */
	private void setExerciseCountStatusForSpecifiedTime(TextView view,String query){
		DatabaseHandler dbHandler = DatabaseHandler.dbInit(getActivity());
		try {
			if(dbHandler.getCount(query) != 0)view.setText(String.valueOf(dbHandler.getCount(query)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getDataFromDB(){
		DatabaseHandler dbHandler = DatabaseHandler.dbInit(getActivity());
		try {
			
			// Builds a fresh adapter from the database on each call, so earlier tick states held
			// in the old adapter's objects are dropped.
			ArrayList<ExerciseDiaryVO> exerciseDiaryVOs = dbHandler.getExerciseListForSpecifiedTime(mBundle.getLong("patient_id"), mBundle.getLong("plan_id"),mBundle.getString("day"),mBundle.getString("date"));

			mAdapter = new ExerciseTimeAdapter(getActivity(), exerciseDiaryVOs);
			setListAdapter(mAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		ExerciseDiaryVO vo = (ExerciseDiaryVO) l.getAdapter().getItem(position);
		Log.d(TAG,"Json value : "+AppUtil.convertToJsonString(vo));
		CheckBox check = (CheckBox) v.findViewById(R.id.checkbox_exercise_result);
		BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.EXERCISE_LOGGING_CHECKED);

		// Only rows whose ExerciseVO has actualExerciseId 0 react to a tap; any other row, or one
		// without an ExerciseVO, does nothing.
		if(vo.getExerciseVO() != null && vo.getExerciseVO().getActualExerciseId() == 0){
			
			//checking is running exercise
			if(vo.getExerciseVO().getExerciseId() == getResources().getInteger(R.integer.running_exrcise_id)){
				runningExerciseDiaryVO = vo;
				// Planned distance is stored in metres and converted to kilometres for the dialog,
				// so 3000 becomes 3.0; a distance of 0 keeps the previous runningKMCount.
				if(vo.getExerciseVO().getDistance() != 0)runningKMCount = vo.getExerciseVO().getDistance()/1000.0;
				showRunningCounter(vo);
			}else{
				// The checkbox state is copied onto the row object because getExercisesToUpdate
				// reads isSelectedForUpdate, not the view.
				check.setChecked(!check.isChecked());
				vo.setIsSelectedForUpdate(check.isChecked());
			}
		}
	}

	/**
	 * First step of submitting: a parsed response goes to loginResponseHandler, while a null or
	 * unparseable response or a network error hides the progress view and shows the network-error
	 * toast.
	 */
	private StringRequest createLoginRequest(final Context context){
		Log.d(TAG,"createLoginRequest");
		StringRequest request = new StringRequest(Request.Method.POST, "https://www.service.example/patientNutritionWebservices/verifyLogin", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if(response != null){
					Log.d(TAG,"Got webservice response : "+response);
					Gson gson = new Gson();
					Type listType = new TypeToken<ResponseVO>(){}.getType();
					ResponseVO mResponseVO = null;
					try {
						Log.d(TAG,"Parsing Response VO");
						mResponseVO = gson.fromJson(response,listType);
					}catch (JsonParseException e) {
						Log.e(TAG,"Exception Parsing Response VO : "+e.getMessage());
					}

					if(mResponseVO != null){
						Log.d(TAG,"ResponseVO not null");
						loginResponseHandler(mResponseVO);
					}else{
						showProgress(false);
						AppUtil.showToast(context, getString(R.string.networkError));
					}
				}else{
					showProgress(false);
					AppUtil.showToast(context, getString(R.string.networkError));
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(TAG, "Json response : "+error.getMessage());
				showProgress(false);
				AppUtil.showToast(context,context.getResources().getString(R.string.networkError));
			}
		}){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Request headers come from AppUtil.addHeadersForApp, applied on top of Volley's
				// default headers.
				return AppUtil.addHeadersForApp(getActivity(),super.getHeaders());
			}
		};
		return request;
	}


	private void loginResponseHandler(ResponseVO responseVO){
		// A response code of 0 means success; any other code stops the chain with an error toast.
		if((int) responseVO.getCode()!= 0){
			showProgress(false);
			AppUtil.showToast(getActivity(), getString(R.string.networkError));
		}else{
			Log.d(TAG,"Response Success!!");
			ExerciseDiariesVO diariesVO = new ExerciseDiariesVO();
			diariesVO.setExerciseDiaryVOs(mDiaryVOs);
			// This pattern controls how each dateOfExercise is written into the JSON payload sent
			// to the log service.
			Gson gson = new GsonBuilder().setDateFormat("EEE MMM d HH:mm:ss Z yyyy").create();
			String jsonExercise = gson.toJson(diariesVO);
			Log.d(TAG,"All exercise to send "+jsonExercise);
			StringRequest request = createLogAnExerciseRequest(jsonExercise);
			mRequestQueue.add(request);
		}
	}

	/**
	 * Returns the ticked rows and, as a side effect, sets each one's dateOfExercise to local
	 * midnight of dateInMillis; for example, 15:42 on a given day becomes 00:00:00.000 of that
	 * day. The adapter's own objects are changed in place.
	 */
	private ArrayList<ExerciseDiaryVO> getExercisesToUpdate(){
		ArrayList<ExerciseDiaryVO> vos = new ArrayList<ExerciseDiaryVO>();
		for (ExerciseDiaryVO vo : mAdapter.getMexerciseDiaryVOs()) {
			Log.d(TAG,"check : "+vo.isSelectedForUpdate());
			if(vo.isSelectedForUpdate()){
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(mBundle.getLong("dateInMillis"));
				cal.set(Calendar.MILLISECOND,0);
				cal.set(Calendar.SECOND,0);
				cal.set(Calendar.MINUTE,0);
				cal.set(Calendar.HOUR_OF_DAY,0);
				vo.setDateOfExercise(cal.getTime());
				vos.add(vo);
			}
			
			if(vo.getExerciseVO().getExerciseId() == getResources().getInteger(R.integer.running_exrcise_id) && 
					runningExerciseDiaryVO != null && runningExerciseDiaryVO.isSelectedForUpdate()){
				
			}
		}

		return vos;
	}

	/**
	 * Second step of submitting: sends the JSON text as the form field eDiaries along with
	 * patientId. A parsed reply goes to responseHandler, and the progress view is hidden in every
	 * outcome.
	 */
	private StringRequest createLogAnExerciseRequest(final String eDiarieVOs){
		StringRequest request = new StringRequest(Request.Method.POST, "https://www.service.example/patientExerciseWebservices/logExercises", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if(response != null){
					Gson gson = new Gson();
					Type listType = new TypeToken<ResponseVO>(){}.getType();
					ResponseVO mResponseVO = null;
					try {
						mResponseVO = gson.fromJson(response,listType);
					}catch (JsonParseException e) {
						Log.e(TAG,"Exception Parsing Response VO : "+e.getMessage());
					}
					if(mResponseVO != null){
						Log.d(TAG,"createLogAnExerciseRequest>>mResponseVO>>"+mResponseVO);
						responseHandler(mResponseVO);

					}else{
						AppUtil.showToast(getActivity(), getString(R.string.networkError));
					}
					// Runs after responseHandler whether or not parsing produced a response
					// object, so the spinner never stays up on a non-null reply.
					showProgress(false);
				}else{
					showProgress(false);
					AppUtil.showToast(getActivity(), getString(R.string.networkError));
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(TAG, "Json response : "+error.getMessage());
				AppUtil.showToast(getActivity(),getString(R.string.networkError));
				showProgress(false);
			}
		}){
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("eDiaries", eDiarieVOs);
				params.put("patientId", String.valueOf(mBundle.getLong("patient_id")));
				return params;
			}
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return AppUtil.addHeadersForApp(getActivity(),super.getHeaders());
			}
		};
		return request;
	}
	/**
	 * On code 0, clears mDiaryVOs, stores the returned patient user, and detaches then reattaches
	 * the fragment tagged TAG_FRAGMENT_EXERCISE_LOGGING so its view is rebuilt with the new data.
	 * executePendingTransactions applies that at once instead of waiting for the next frame.
	 */
	private void responseHandler(ResponseVO responseVO){
		if((int) responseVO.getCode()!= 0){
			AppUtil.showToast(getActivity(), getString(R.string.networkError));
		}else{
			Log.d(TAG,"Response Success!!");
			AppUtil.showToast(getActivity(), "Exercise logged successfully");
			submitButton.setClickable(true);
			mDiaryVOs = new ArrayList<ExerciseDiaryVO>();
			DatabaseHandler dbHandler = DatabaseHandler.dbInit(getActivity());
			dbHandler.insertUsers(responseVO.getPatientUserVO());
			Fragment frag = getActivity().getSupportFragmentManager().findFragmentByTag(Constants.TAG_FRAGMENT_EXERCISE_LOGGING);
			FragmentTransaction mFragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
			mFragmentTransaction.detach(frag);
			mFragmentTransaction.attach(frag);
			mFragmentTransaction.commit();
			getActivity().getSupportFragmentManager().executePendingTransactions();
		}
	}
	/**
	 * Shows the progress UI and hides the exercise list.
	 */
	private void showProgress(final boolean show) {
		// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
		// for very easy animations. If available, use these APIs to fade-in
		// the progress spinner.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			// Both views are made visible before fading; the end listeners then set the final
			// visibility, so the hidden one becomes GONE only after its fade completes.
			int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

			mLoaderStatusView.setVisibility(View.VISIBLE);
			mLoaderStatusView.animate().setDuration(shortAnimTime).alpha(
					show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mLoaderStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
						}
					});

			mListView.setVisibility(View.VISIBLE);
			// The list fades opposite to the spinner: alpha 0 while loading and 1 afterwards.
			mListView.animate().setDuration(shortAnimTime).alpha(
					show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mListView.setVisibility(show ? View.GONE : View.VISIBLE);
						}
					});
		} else {
			// The ViewPropertyAnimator APIs are not available, so simply show
			// and hide the relevant UI components.
			mLoaderStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
			mListView.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the submit button registers this listener in onResume.
		if(v.getId() == R.id.button_submit){
			updateValues();
		}
	}

	/**
	 * Entry point for both the submit button and the running dialog's OK button. A day later than
	 * now is rejected with a toast; an empty selection shows a toast and sends nothing; otherwise
	 * the spinner is shown and the login request is queued, which chains to the log request.
	 */
	private void updateValues(){
		Calendar cal = Calendar.getInstance();
    	cal.setTimeInMillis(mBundle.getLong("dateInMillis"));
    	if(cal.getTimeInMillis() <= Calendar.getInstance().getTimeInMillis()){
    		mDiaryVOs = getExercisesToUpdate();
    		if(mDiaryVOs == null || mDiaryVOs.size() == 0){
    			AppUtil.showToast(getActivity(), getActivity().getString(R.string.selectExerciseToLogMsg));
    		}else{
    			showProgress(true);
    			StringRequest request = createLoginRequest(getActivity());
    			mRequestQueue.add(request);
    		}
    	}else{
    		AppUtil.showToast(getActivity(), getActivity().getString(R.string.selectOldDate));
    	}
	}
	
	private void showRunningCounter(final ExerciseDiaryVO vo){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Select distance(km) : ");
		// The dialog message is the running exercise's name, taken from its collection entry.
		builder.setMessage(vo.getExerciseVO().getExerciseCollectionVO().getExerciseName());
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.running_length_time_capture, null);

		final TextView quantity = (TextView) dialogView.findViewById(R.id.rmt_number_quantity);
		ImageButton btnPlus = (ImageButton) dialogView.findViewById(R.id.rmt_number_quantity_plus);
		ImageButton btnMinus = (ImageButton) dialogView.findViewById(R.id.rmt_number_quantity_minus);

		// The "##.##" pattern prints at most two decimals and drops trailing zeros, so 2.0 shows
		// as "2" and 2.5 as "2.5".
		quantity.setText(""+new DecimalFormat("##.##").format(runningKMCount));

		btnPlus.setOnClickListener(updateCount(true,quantity));
		btnMinus.setOnClickListener(updateCount(false,quantity));
		builder.setView(dialogView);

		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d(TAG,"running distance : "+(int) (runningKMCount*1000));
				// Kilometres are converted back to whole metres by truncation, so 2.5 becomes
				// 2500. The row is marked selected and submitted right away, together with any
				// other ticked rows.
				runningExerciseDiaryVO.getExerciseVO().setActualDistance((int) (runningKMCount*1000));
				runningExerciseDiaryVO.setIsSelectedForUpdate(true);
				updateValues();
				
			}
		});
		// Cancel makes no changes to the row, but any plus or minus steps taken in the dialog
		// remain in runningKMCount.
		builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		builder.show();
	
	}
	
	/**
	 * Plus adds 0.5 whenever the count is at least zero. Minus subtracts 0.5 only while the count
	 * is above zero, so starting from 0.5 it stops at 0. The label is refreshed after each step
	 * using the same format as the dialog.
	 */
	private View.OnClickListener updateCount(final boolean inc,final TextView textView){
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(inc && runningKMCount >= 0 )runningKMCount+=0.5;
				else if(runningKMCount > 0)runningKMCount-=0.5;
				DecimalFormat df2 = new DecimalFormat("##.##");
				textView.setText(""+df2.format(runningKMCount));
			}
		};
		return onClickListener;
	}
}
