/*
 * Lets the user search foods by name against a remote web service and pick one to add to a meal
 * plan. Search parameters come from the host activity's intent extras. onResume restores the last
 * result list and reruns a preset query, and the search button also starts a search. Each search
 * is a Volley request whose reply Gson parses into a ResponseVO, shown through SearchFoodAdapter.
 * Choosing a row serializes the food to JSON and opens AddNewMealFragment as a dialog with this
 * fragment as its target, and the onFoodAdded callback sets the activity result and finishes the
 * activity. showProgress swaps the loader and the list while a request is in flight.
 */
package com.fentadex.nutrifi;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fentadex.nutrifi.adapters.SearchFoodAdapter;
import com.fentadex.nutrifi.firebase.BaseLogAnalyticsEvents;
import com.fentadex.nutrifi.firebase.FireBaseEvents;
import com.fentadex.nutrifi.interfaces.OnAddFoodListener;
import com.fentadex.nutrifi.util.AppUtil;
import com.fentadex.nutrifi.util.AppVolley;
import com.fentadex.nutrifi.util.Log;
import com.fentadex.nutrifi.vo.FoodVO;
import com.fentadex.nutrifi.vo.ResponseVO;
import com.fentadex.nutrifi.vo.ServingSizeVO;
import com.fentadex.pnataraj.R;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchFoodFragment extends ListFragment implements OnAddFoodListener {

    /**
     * Runtime simple class name, used both as the log tag and as the screen name sent to the
     * tracker.
     */
    protected String TAG = this.getClass().getSimpleName();

    private RequestQueue mRequestQueue;
    private View mListView;
    private View mLoaderStatusView;
    /**
     * Last search result, kept across resumes so the list can be rebuilt without a new request;
     * null until the first onResume.
     */
    private List<FoodVO> data;
    private EditText searchTextView;
    private ImageView searchButton;
    private String searchQuery;
    private String timePlanId;
    private String dayPlanId;
    private long planId;
    private Tracker tracker;
    /**
     * Host activity's intent extras captured in onCreate; onResume checks it for a preset query
     * under param1.
     */
    private Bundle bundle;
    /**
     * Placeholder layout shown in place of the list whenever there are no results to display.
     */
    LinearLayout empty;

    /**
     * Packs the query, time plan id, day plan id and plan id as fragment arguments under the keys
     * param1 to param4.
     */
    public static SearchFoodFragment newInstance(String searchQuery, String timePlanId, String dayPlanId, long planId) {
        SearchFoodFragment f = new SearchFoodFragment();

        // Pass the search parameters as arguments.
        Bundle args = new Bundle();
        args.putString("param1", searchQuery);
        args.putString("param2", timePlanId);
        args.putString("param3", dayPlanId);
        args.putLong("param4", planId);
        f.setArguments(args);

        return f;
    }

    /**
     * Copies the search parameters from the host activity's intent extras under param1 to param4.
     * With no extras the string fields stay null and planId stays 0.
     */
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        if (getActivity().getIntent() != null) {
            bundle = getActivity().getIntent().getExtras();
        }
        if (bundle != null) {
            searchQuery = bundle.getString("param1");
            timePlanId = bundle.getString("param2");
            dayPlanId = bundle.getString("param3");
            planId = bundle.getLong("param4");
        }
    }

    /**
     * Inflates the layout and wires the search button. The button is looked up by an id from the
     * com.facebook R class, so the layout must contain a view with that id or setOnClickListener
     * fails on null.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search_food, container, false);

        mLoaderStatusView = v.findViewById(R.id.loading_status);
        searchTextView = (EditText) v.findViewById(R.id.search_food);
        searchButton = (ImageView) v.findViewById(com.facebook.R.id.search_button);
        empty = (LinearLayout) v.findViewById(R.id.empty);

        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Toggles the soft keyboard, then searches the text exactly as typed; an empty
                // string is sent to the server too.
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                searchFood(searchTextView.getText().toString());
            }
        });

        return v;
    }

    /**
     * Serializes the chosen food to JSON with Gson and passes it, with timePlanId as PLANID, to
     * AddNewMealFragment shown as a dialog. setTargetFragment gives the dialog a way back to this
     * fragment, which implements OnAddFoodListener. The selection is also logged as an analytics
     * event.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        FoodVO foodVO = (FoodVO) l.getAdapter().getItem(position);

        String jsonInString = new Gson().toJson(foodVO);

        BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.ADD_FOOD_LIST_ITEM_SELECTED);

        AddNewMealFragment addNewMealFragment = new AddNewMealFragment();

        Bundle bundle = new Bundle();
        bundle.putString("FOOD", jsonInString);
        bundle.putString("PLANID", timePlanId);
        addNewMealFragment.setArguments(bundle);

        FragmentTransaction transaction = ((AppCompatActivity) getActivity()).getSupportFragmentManager().beginTransaction();
        addNewMealFragment.setTargetFragment(this, 0);
        addNewMealFragment.show(transaction, AddNewMealFragment.class.getSimpleName());

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Acts only on request code 4545: the returned intent, carrying the foodVO, noOfServings and
     * servingSizeId extras, becomes the host activity's result and this fragment is popped from
     * the back stack. Every other code goes straight to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4545) {
            String foodVOString = data.getStringExtra("foodVO");
            String noOfServings = data.getStringExtra("noOfServings");
            String servingSizeId = data.getStringExtra("servingSizeId");
            Log.d(TAG, "Food : " + foodVOString);

            SharedPreferences sharedpreferences = getActivity().getSharedPreferences("Nutrition", Context.MODE_PRIVATE);
            long currentPatientId = sharedpreferences.getLong("K_CURRENT_PATIENT_ID", 0L);

            Gson gson = new Gson();
            Type foodVOType = new TypeToken<FoodVO>() {
            }.getType();
            FoodVO foodObject = gson.fromJson(foodVOString, foodVOType);

            getActivity().setResult(Activity.RESULT_OK, data);

            getActivity().getSupportFragmentManager().popBackStack();

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rebuilds the list from data: a non-empty list gets a fresh adapter, an empty one hides the
     * list and shows the empty layout. If the intent carried a query in param1 it is searched
     * again, so every resume reissues that request. tracker must already be set, which
     * onActivityCreated does before onResume runs.
     */
    @Override
    public void onResume() {
        mListView = getListView();
        if (data == null) {
            data = new ArrayList<FoodVO>();
        }
        if (data.size() > 0) {
            SearchFoodAdapter searchFoodAdapter = new SearchFoodAdapter(getActivity(), data);
            setListAdapter(searchFoodAdapter);
            empty.setVisibility(View.GONE);
        } else {
            setListAdapter(null);
            mListView.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);

        }
        if (bundle != null && !TextUtils.isEmpty(bundle.getString("param1"))) {
            // Replaces whatever is in the search box with the preset query before searching it.
            searchTextView.setText("");
            searchTextView.append(bundle.getString("param1"));
            searchFood(bundle.getString("param1"));
        }
        tracker.setScreenName(TAG);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Reports an app activation to the app events logger on each resume.
        AppEventsLogger.activateApp(getActivity());
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Obtain the shared Tracker instance.
        NutritionApplication application = (NutritionApplication) getActivity().getApplication();
        // Fetched here because onResume, which runs later, reports a screen view through this
        // tracker.
        tracker = application.getTracker(NutritionApplication.TrackerName.APP_TRACKER);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Shows the loader and queues the request on the shared Volley queue; the reply arrives later
     * through the listeners built in searchFoodRequest.
     */
    private void searchFood(String foodName) {
        showProgress(true);
        mRequestQueue = AppVolley.getRequestQueue();
        mRequestQueue.add(searchFoodRequest(foodName));
    }

    private StringRequest searchFoodRequest(final String foodName) {
        // The food name is URL-encoded, so a query of apple pie is sent as apple%20pie.
        String apiName = "https://www.nutrition-api.example/patientNutritionWebservices/searchFood?foodName=" + Uri.encode(foodName);
        StringRequest jsonRequest = new StringRequest(apiName, new Response.Listener<String>() {

            @Override
            public void onResponse(String json) {
                // A reply to a screen the user has left is dropped: the fragment has no context.
                if (!SearchFoodFragment.this.isAdded())
                    return;
                Log.d(TAG, "login response : " + json);
                // A null body and a Gson parse failure both leave responseVO null and end in the
                // network-error toast; a parsed reply goes to responseHandler. showProgress(false)
                // runs on every one of these paths, which re-enables the search button.
                ResponseVO responseVO = null;
                if (json != null) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ResponseVO>() {
                    }.getType();
                    try {
                        responseVO = gson.fromJson(json, type);
                    } catch (JsonParseException e) {
                        Log.e(TAG, "Exception Parsing Response VO : " + e.getMessage());
                    }
                    if (responseVO == null)
                        AppUtil.showToast(getActivity(), getString(R.string.networkError));
                    else
                        responseHandler(responseVO);
                }
                else
                {
                    AppUtil.showToast(getActivity(), getString(R.string.networkError));
                }
                showProgress(false);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!SearchFoodFragment.this.isAdded())
                    return;
                // Any Volley failure, such as a timeout or an error status, logs the message,
                // shows the network-error toast and hides the loader.
                Log.d(TAG, "Json response : " + error.getMessage());
                AppUtil.showToast(getActivity(), getString(R.string.networkError));
                showProgress(false);
            }
        }) {
            // Merges the app's headers, from AppUtil.addHeadersForApp, into Volley's default
            // headers for this request.
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(getActivity(), super.getHeaders());
            }
        };
        return jsonRequest;
    }

    /**
     * A code of 0 means success; any other value, after the cast to int, shows the network-error
     * toast and leaves the current list as it was. On success a non-null foods list replaces data:
     * three foods give a three-row adapter, while an empty or missing list hides the list and
     * shows the empty layout. Because data is replaced, a later onResume rebuilds these same
     * results.
     */
    private void responseHandler(ResponseVO responseVO) {
        SearchFoodAdapter searchFoodAdapter;

        if ((int) responseVO.getCode() != 0) {
            AppUtil.showToast(getActivity(), getString(R.string.networkError));
        } else {
            Log.d(TAG, "Response Success!!");
            if (responseVO.getFoods() != null) {

                data = responseVO.getFoods();
                Log.d(TAG, "data->" + data.size());
                if (data.size() > 0) {
                    searchFoodAdapter = new SearchFoodAdapter(getActivity(), data);
                    setListAdapter(searchFoodAdapter);
                    empty.setVisibility(View.GONE);
                } else {
                    setListAdapter(null);
                    mListView.setVisibility(View.GONE);
                    empty.setVisibility(View.VISIBLE);
                }
            } else {
                setListAdapter(null);
                mListView.setVisibility(View.GONE);
                empty.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Cross-fades the loader and the list over the platform's short animation time. Both views are
     * made visible first so the fade can be seen, and each listener sets the final visibility when
     * its animation ends; older platforms switch visibility at once. The search button is
     * unclickable while show is true, so no second search starts mid-request.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        searchButton.setClickable(!show);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mLoaderStatusView.setVisibility(View.VISIBLE);
            mLoaderStatusView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoaderStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });

            mListView.setVisibility(View.VISIBLE);
            mListView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mListView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
        } else {
            mLoaderStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
            mListView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Listener callback for a confirmed food: packs the food JSON, the number of servings and the
     * serving size id into an intent, sets it as the activity's OK result and finishes the
     * activity.
     */
    @Override
    public void onFoodAdded(String foodVO, String noOfServings, ServingSizeVO servingSizeVO) {
        final Intent intent = new Intent();
        intent.putExtra("foodVO", foodVO);
        intent.putExtra("noOfServings", noOfServings);
        intent.putExtra("servingSizeId", servingSizeVO.getServingSizeId());

        SharedPreferences sharedpreferences = getActivity().getSharedPreferences("Nutrition", Context.MODE_PRIVATE);
        long currentPatientId = sharedpreferences.getLong("K_CURRENT_PATIENT_ID", 0L);

        Gson gson = new Gson();
        Type foodVOType = new TypeToken<FoodVO>() {
        }.getType();
        FoodVO foodObject = gson.fromJson(foodVO, foodVOType);

        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

}
