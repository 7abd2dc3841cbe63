/*
 * Dialog that shows one food's name and macronutrients and lets the user pick a serving size and a
 * count of 1 to 10 servings, then hands that choice to the target fragment. The food arrives as
 * JSON under the "FOOD" argument. onViewCreated parses it into foodVO and fills the serving size
 * spinner, and onResume writes the name and nutrient text. The Done button serializes foodVO again
 * and passes it, the picked count string and the selected ServingSizeVO to the OnAddFoodListener,
 * which is the target fragment set on this dialog.
 */
package com.fentadex.nutrifi;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fentadex.nutrifi.adapters.ServingSizeAdapter;
import com.fentadex.nutrifi.adapters.SpinnerAdapter;
import com.fentadex.nutrifi.firebase.BaseLogAnalyticsEvents;
import com.fentadex.nutrifi.firebase.FireBaseEvents;
import com.fentadex.nutrifi.interfaces.OnAddFoodListener;
import com.fentadex.nutrifi.vo.FoodVO;
import com.fentadex.nutrifi.vo.ServingSizeVO;
import com.fentadex.pnataraj.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AddNewMealFragment extends DialogFragment {

	ImageView close;

	TextView text_info, text_food_name;

	private Spinner numberOfServing, servingSize;

	/**
	 * Text of the chosen count, such as "3"; the count spinner's listener sets it and the Done
	 * button reads it.
	 */
	String noofserving;

	private OnAddFoodListener callback;

	protected String TAG = getClass().getSimpleName();

	private FoodVO foodVO;

	private String foodObjectString;

	private String timePlanId;

	private Tracker tracker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_add_new_meal, container,
				false);
		// Removes the dialog title bar; a window feature has to be requested before the dialog's
		// content is set, which is why this happens during view creation.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		close = (ImageView) view.findViewById(R.id.close);
		text_info = (TextView) view.findViewById(R.id.text_info);
		text_food_name = (TextView) view.findViewById(R.id.text_food_name);
		servingSize = (Spinner) view.findViewById(R.id.servingSize);
		numberOfServing = (Spinner) view.findViewById(R.id.numberOfServing);

		try {
			// The target fragment receives the result; if it does not implement OnAddFoodListener,
			// the cast throws and the exception is only printed.
			callback = (OnAddFoodListener)getTargetFragment();
		} catch (ClassCastException e) {
			e.printStackTrace();
		}

		// Counts are kept as strings, so the same list feeds the spinner adapter and is indexed by
		// the selected position.
		final ArrayList<String> noofservingslist = new ArrayList<String>();

		noofservingslist.add("1");
		noofservingslist.add("2");
		noofservingslist.add("3");
		noofservingslist.add("4");
		noofservingslist.add("5");
		noofservingslist.add("6");
		noofservingslist.add("7");
		noofservingslist.add("8");
		noofservingslist.add("9");
		noofservingslist.add("10");

		numberOfServing.setAdapter(new SpinnerAdapter(getActivity(), noofservingslist));

		numberOfServing.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
									   long id) {
				noofserving = noofservingslist.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		final Button done = (Button) view.findViewById(R.id.buttonDone);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// foodVO goes back as JSON, in the same form it arrived in the "FOOD" argument.
				final String foodJson = new Gson().toJson(foodVO);

				Intent intent = new Intent();
				intent.putExtra("foodVO", foodJson);
				intent.putExtra("noOfServings", noofserving);
				// The serving size spinner's adapter is built from foodVO, so each of its items is
				// a ServingSizeVO.
				final ServingSizeVO servingSizeVO = (ServingSizeVO) servingSize.getSelectedItem();
				intent.putExtra("servingSizeId", servingSizeVO.getServingSizeId());

				callback.onFoodAdded(foodJson, noofserving, servingSizeVO);
				dismiss();

				BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.NEW_FOOD_ADDED);
			}
		});

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		try {
			// Without arguments, foodVO stays null, the serving size spinner gets no adapter and
			// onResume leaves both texts unchanged.
			if(getArguments() != null) {
				foodObjectString = getArguments() != null ? getArguments().getString("FOOD") : null;
				timePlanId = getArguments() != null ? getArguments().getString("PLANID") : null;

				Gson gson = new Gson();
				final Type foodVoType = new TypeToken<FoodVO>() {
				}.getType();
				// A null or empty "FOOD" string makes Gson return null, which the check below
				// handles.
				foodVO = gson.fromJson(foodObjectString, foodVoType);

				if (foodVO != null) {
					final ServingSizeAdapter adapter = new ServingSizeAdapter(getActivity(),
							foodVO);
					servingSize.setAdapter(adapter);
				}
			}
		}catch(NullPointerException exception){
			exception.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		// Runs after onViewCreated, so foodVO already holds the parsed food if there was one; each
		// macronutrient is shown on its own line with a "gm" suffix.
		if(foodVO != null){
			text_food_name.setText(foodVO.getFoodName());
			if(foodVO.getMacroNutrients() != null) {
				text_info.setText("Carbohydrade : " + foodVO.getMacroNutrients().getCarbohydrate() + " gm"
						+ "\n" + "Protein : " + foodVO.getMacroNutrients().getProtein() + " gm"
						+ "\n" + "Fat : " + foodVO.getMacroNutrients().getFat() + " gm");
			}
		}

		// tracker is assigned in onActivityCreated, which the lifecycle calls before onResume, so
		// it is set by this point.
		tracker.setScreenName(TAG);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Gets the app-wide analytics tracker from the Application instance, which is cast to
		// NutritionApplication.
		tracker = ((NutritionApplication) getActivity().getApplication()).getTracker(
				NutritionApplication.TrackerName.APP_TRACKER);

		super.onActivityCreated(savedInstanceState);
	}
}
