/*
 * Lets the user search medicines by name against a remote web service and hand the chosen one, or
 * a blank entry, to AddMedicineActivity. The query and patient id come from the fragment arguments
 * or, without them, the host activity's intent extras. onResume rebuilds the last results and
 * reruns a preset query, and the search button queues a Volley request whose Gson-parsed
 * ResponseVO fills the list through SearchMedicineAdapter. Selecting a row or pressing the add
 * button starts AddMedicineActivity with the item's JSON, empty for a new entry, plus the patient
 * id, then finishes the host activity.
 */
package com.fentadex.nutrifi;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fentadex.nutrifi.adapters.SearchMedicineAdapter;
import com.fentadex.nutrifi.firebase.BaseLogAnalyticsEvents;
import com.fentadex.nutrifi.firebase.FireBaseEvents;
import com.fentadex.nutrifi.util.AppUtil;
import com.fentadex.nutrifi.util.AppVolley;
import com.fentadex.nutrifi.util.Log;
import com.fentadex.nutrifi.vo.MedicineSearchListVO;
import com.fentadex.nutrifi.vo.ResponseVO;
import com.fentadex.pnataraj.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchMedicineFragment extends ListFragment {

    /**
     * Runtime simple class name, used as the log tag and as the screen name sent to the tracker.
     */
    protected String TAG = this.getClass().getSimpleName();

    private RequestQueue mRequestQueue;
    private View mListView;
    private View mLoaderStatusView;
    /**
     * Last search result, kept so onResume can rebuild the list without a new request; null until
     * the first onResume.
     */
    private List<MedicineSearchListVO> data;
    private EditText searchTextView;
    private ImageView searchButton;
    private String searchQuery;
    /**
     * Patient id passed on to AddMedicineActivity as param2.
     */
    private long currentUserID;
    private Tracker tracker;
    LinearLayout empty;
    /**
     * Bundle chosen in onCreate; onResume checks it for a preset query under the key query.
     */
    private Bundle bundle;

    /**
     * Stores query and patientID as arguments; onCreate reads them there, else from the host
     * activity's intent extras.
     */
    public static SearchMedicineFragment newInstance(String searchQuery, long currentUserID) {
        SearchMedicineFragment f = new SearchMedicineFragment();

        // Pass the search parameters as arguments.
        Bundle args = new Bundle();
        args.putString("query", searchQuery);
        args.putLong("patientID", currentUserID);
        f.setArguments(args);

        return f;
    }

    /**
     * The arguments, else the activity's intent extras, are read; without them currentUserID stays 0.
     */
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        if (getActivity().getIntent() != null) {
            // This runs only when the activity has an intent, so without one bundle stays null
            // even if arguments were set.
            bundle = getArguments() != null ? getArguments() : getActivity().getIntent().getExtras();
        }
        if (bundle != null) {
            searchQuery = bundle.getString("query");
            currentUserID = bundle.getLong("patientID");
        }
    }

    /**
     * Inflates the layout and wires the search and add buttons; the search button's id comes from
     * the com.facebook R class, so the layout must contain a view with that id.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search_medicine, container, false);

        mLoaderStatusView = v.findViewById(R.id.loading_status);
        searchTextView = (EditText) v.findViewById(R.id.search_food);
        searchButton = (ImageView) v.findViewById(com.facebook.R.id.search_button);
        empty = (LinearLayout) v.findViewById(R.id.empty);

        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                // Searches the typed text, which searchMedicine rejects with a toast when empty;
                // the click is logged as an analytics event either way.
                searchMedicine(searchTextView.getText().toString());
                BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.SEARCH_MEDICINE_CLICKED);
            }
        });

        Button addMedicnieBtn = (Button) v.findViewById(R.id.add_medicine_button);
        addMedicnieBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.ADD_NEW_MEDICINE_CLICKED);
                // An empty string is passed as param1, so AddMedicineActivity receives no medicine
                // JSON.
                callAddMedicineScreen("");
            }
        });
        return v;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The selected item is turned into JSON by AppUtil.convertToJsonString and handed to
        // AddMedicineActivity.
        MedicineSearchListVO medicineSearchListVO = (MedicineSearchListVO) l.getAdapter().getItem(position);
        String jsonInString = AppUtil.convertToJsonString(medicineSearchListVO);
        callAddMedicineScreen(jsonInString);
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Starts AddMedicineActivity with param1 holding the medicine JSON and param2 the patient id,
     * then finishes the host activity so it is removed from the back stack.
     */
    private void callAddMedicineScreen(String jsonInString) {
        Intent intent = new Intent(getActivity(), AddMedicineActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("param1", jsonInString);
        bundle.putLong("param2", currentUserID);
        intent.putExtras(bundle);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Rebuilds the list from data, showing the empty layout when there is nothing to show, then
     * reruns a preset query if the bundle has one, so every resume reissues that request. tracker
     * must already be set, which onActivityCreated does first.
     */
    @Override
    public void onResume() {
        mListView = getListView();
        if (data == null) {
            data = new ArrayList<MedicineSearchListVO>();
        }
        if (data.size() > 0) {
            SearchMedicineAdapter searchMedicineAdapter = new SearchMedicineAdapter(getActivity(), data);
            setListAdapter(searchMedicineAdapter);
            empty.setVisibility(View.GONE);
        } else {
            setListAdapter(null);
            empty.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
        if (bundle != null && !TextUtils.isEmpty(bundle.getString("query"))) {
            searchTextView.setText("");
            searchTextView.append(bundle.getString("query"));
            searchMedicine(bundle.getString("query"));
        }
        tracker.setScreenName(TAG);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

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
     * A null or empty name only shows a toast and sends nothing; otherwise the loader is shown and
     * the request is queued on the shared Volley queue.
     */
    private void searchMedicine(String medicineName) {
        if (TextUtils.isEmpty(medicineName)) {
            AppUtil.showToast(getActivity(), "Please enter a medicine name");
        } else {
            showProgress(true);
            mRequestQueue = AppVolley.getRequestQueue();
            mRequestQueue.add(searchMedicineRequest(medicineName));
        }
    }

    /**
     * Cross-fades the loader and the list over the platform's short animation time, making both
     * visible first so the fade shows and setting the final visibility when each animation ends.
     * The search button stays unclickable while show is true.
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

    private StringRequest searchMedicineRequest(final String medicineName) {
        // The name is URL-encoded, so a term of vitamin d is sent as vitamin%20d.
        String apiName = "https://www.nutrition-api.example/patientExerciseWebservices/searchMedicine?searchTerm=" + Uri.encode(medicineName);
        StringRequest jsonRequest = new StringRequest(apiName, new Response.Listener<String>() {

            @Override
            public void onResponse(String json) {
                // Dropped once the fragment is detached, because getString throws then.
                if (!SearchMedicineFragment.this.isAdded())
                    return;
                Log.d(TAG, "response : " + json);
                // A null body and a Gson parse failure both leave responseVO null and end in the
                // network-error toast; a parsed reply goes to responseHandler, and the loader is
                // hidden afterwards on every path.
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
                } else {
                    AppUtil.showToast(getActivity(), getString(R.string.networkError));
                }
                showProgress(false);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Handled only while the fragment is attached, because getString and getResources
                // throw once it is detached.
                if (getActivity() != null && SearchMedicineFragment.this.isAdded()) {
                    AppUtil.showToast(getActivity(), getString(R.string.networkError));
                    showProgress(false);
                }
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
     * Code 0 means success; any other value, after the cast to int, shows the network-error toast.
     * On success a non-null list replaces data: two medicines give a two-row adapter, while zero
     * hides the list, shows the empty layout and adds a no-medicine-found toast. A null list
     * leaves data and the screen as they were.
     */
    private void responseHandler(ResponseVO responseVO) {
        SearchMedicineAdapter searchMedicineAdapter;

        if ((int) responseVO.getCode() != 0) {
            AppUtil.showToast(getActivity(), getString(R.string.networkError));
        } else {
            Log.d(TAG, "Response Success!!");
            if (responseVO.getMedicineSearchList() != null) {

                data = responseVO.getMedicineSearchList();
                if (data.size() > 0) {
                    searchMedicineAdapter = new SearchMedicineAdapter(getActivity(), data);
                    setListAdapter(searchMedicineAdapter);
                    empty.setVisibility(View.GONE);
                } else {
                    setListAdapter(null);
                    mListView.setVisibility(View.GONE);
                    empty.setVisibility(View.VISIBLE);
                }
                if (data == null || data.size() == 0)
                    AppUtil.showToast(getActivity(), getString(R.string.no_medicine_found));
            }
        }
    }
}
