/*
 * Lists the logged-in patient's stored vitals as editable rows, followed by five read-only
 * calculated rows, and lets the user edit rows through a time picker or a value dialog before
 * posting the whole set to a web service. onResume builds the rows from the local database and
 * picks one of three key sets by boolean resources. Edits mark a row's isNewValue flag and refresh
 * the adapter held by the static ListView, which the nested dialog also reads. On a success code,
 * the fragment re-fetches the patient through a login request, stores the result and calls
 * onResume to rebuild the list, cross-fading a loader view with the list while each request runs.
 */
package com.fentadex.nutrifi.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fentadex.nutrifi.adapters.VitalsListAdapter;
import com.fentadex.nutrifi.database.DatabaseHandler;
import com.fentadex.nutrifi.database.SchemaDatabaseHandler;
import com.fentadex.nutrifi.firebase.BaseLogAnalyticsEvents;
import com.fentadex.nutrifi.firebase.FireBaseEvents;
import com.fentadex.nutrifi.util.AppUtil;
import com.fentadex.nutrifi.util.AppVolley;
import com.fentadex.nutrifi.util.ComplexPreferences;
import com.fentadex.nutrifi.util.Constants;
import com.fentadex.nutrifi.util.Log;
import com.fentadex.nutrifi.vo.HealthRecordVO;
import com.fentadex.nutrifi.vo.NutritionVitalsVO;
import com.fentadex.nutrifi.vo.PatientUserVO;
import com.fentadex.nutrifi.vo.RecordSchemaAttributes;
import com.fentadex.nutrifi.vo.ResponseVO;
import com.fentadex.nutrifi.vo.VitalListVO;
import com.fentadex.pnataraj.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows the patient's vitals and pre-calculated values in a list.
 */
public class VitalSummaryFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Replaced on every onResume; the submit check and updateNUtritionVitals cast it to
     * VitalsListAdapter to read its rows, so whatever is assigned here must be that adapter type
     * even though the field is declared as BaseAdapter.
     */
    private BaseAdapter mAdapter;
    private String mParam1;
    private String mParam2;
    /**
     * Log tag used by most log calls in this class; onItemClick logs with the fragment tag
     * instead.
     */
    private String TAG = "VitalSummaryFragment";
    /**
     * Static so the static nested MyDialogFragment can reach the current list and its adapter by
     * position; each onCreateView overwrites it with the newest inflated list.
     */
    private static ListView mListView;
    // Volley request queue
    private RequestQueue mRequestQueue;
    /**
     * Keeps a reference to the most recently shown value dialog; showDialog replaces it each time
     * a non-time row is tapped.
     */
    private DialogFragment newFragment;
    // Loading Status settings
    private View mLoaderStatusView;
    // normal form view
    private View mNormalView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Instantiate the RequestQueue.
        mRequestQueue = AppVolley.getRequestQueue();
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must supply the submit button, the loading_status and vitals_layout views
        // used by showProgress, and a ListView with the platform list id.
        View view = inflater.inflate(R.layout.fragment_vital_summary_list, container, false);
        Button submit = (Button) view.findViewById(R.id.fmt_button_submit);
        // Starts hidden; when clicked, it posts only if at least one row has isNewValue set,
        // otherwise the user gets a toast asking them to add or change a value.
        submit.setVisibility(View.GONE);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // update NUtrition Vitals
                boolean isnewvalue = false;
                // One flagged row is enough; the loop keeps scanning but the result stays true
                // once set.
                for (VitalListVO vital : ((VitalsListAdapter) mAdapter).getData()) {
                    if (vital.isNewValue)
                        isnewvalue = true;
                }
                if (isnewvalue) {
                    updateNUtritionVitals();
                } else {
                    AppUtil.showToast(getActivity(), "Please add or update any values");
                }
            }
        });
        mLoaderStatusView = view.findViewById(R.id.loading_status);
        mNormalView = view.findViewById(R.id.vitals_layout);
        // Set the adapter
        mListView = (ListView) view.findViewById(android.R.id.list);
        // Taps on any row reach onItemClick, which ignores rows that are not editable.
        mListView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        // The adapter is rebuilt from the database on every resume. If reading fails, mAdapter
        // keeps its previous value, or on the first resume becomes an empty list.
        DatabaseHandler handler = DatabaseHandler.dbInit(getActivity());
        try {
            // Both lookups use the logged-in patient id; a missing profile or a database error
            // lands in the catch below.
            NutritionVitalsVO vitalsVO = handler.getNutritionVitalsVO(handler.getLoggedInPatientId());
            PatientUserVO userProfile = handler.getProfile(handler.getLoggedInPatientId());
            // The pediatric check comes first, so if both resource flags are true the three-key
            // pediatric list wins over the six-key endocrinology list.
            if (getActivity().getResources().getBoolean(R.bool.is_pediatrician)) {
                mAdapter = new VitalsListAdapter(getActivity(), setNutritionVitalsValuesPediatrician(vitalsVO, userProfile.getGender()), false);
            } else if (getActivity().getResources().getBoolean(R.bool.is_endocrinology)) {
                mAdapter = new VitalsListAdapter(getActivity(), setNutritionVitalsValuesSailaja(vitalsVO, userProfile.getGender()), false);
            } else {
                mAdapter = new VitalsListAdapter(getActivity(), setNutritionVitalsValues(vitalsVO, userProfile.getGender()), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mAdapter == null) {
                mAdapter = new VitalsListAdapter(getActivity(), new ArrayList<VitalListVO>(), false);
            }
        }
        // Runs after the try block, so the list always receives an adapter, at worst the empty one
        // created in the catch.
        mListView.setAdapter(mAdapter);
        ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
        Log.d(TAG, "onResume");
        super.onResume();

    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    private String getSchemaLableDictionaryName(String SchemaKeyValue) {
        // A private preferences file maps each schema key to its display label; the "" default
        // marks a key with no label, and the list builders skip such keys.
        ComplexPreferences complexPreferences = new ComplexPreferences(getActivity(), "vitalsSchemaKeysPrefFileName", Context.MODE_PRIVATE);
        return complexPreferences.getPreferences().getString(SchemaKeyValue, "");

    }

    private RecordSchemaAttributes getAttributes(String SchemaKeyValue) {
        // The full schema list for the fitness-vitals record type is read again on every call,
        // then scanned for a matching attribute key.
        SchemaDatabaseHandler sctDbHandler = SchemaDatabaseHandler.dbInit(getActivity());

        try {
            ArrayList<RecordSchemaAttributes> schemaCol = sctDbHandler.getSchemaDataFromDB(Constants.RECORD_TYPE_FITNESS_VITALS);
            for (RecordSchemaAttributes attributes : schemaCol) {
                if (TextUtils.equals(attributes.getAttributeKey(), SchemaKeyValue))
                    return attributes;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no attribute matches or the read throws, so callers may receive null.
        return null;
    }

    private ArrayList<VitalListVO> setNutritionVitalsValues(NutritionVitalsVO vitalsVO, long gender) {
        ArrayList<VitalListVO> vitals = new ArrayList<VitalListVO>();
        // Order matters: position n in this array (counting from 1) must match case n in
        // getVitalValue, for example the 10th key "BPSystolic" pairs with case 10.
        String[] keys = new String[]{"height", "weight", "headCircumference", "metabolicAge",
                "waistCircumference", "hipCircumference", "neckCircumference", "sleepTime", "wakeUpTime",
                "BPSystolic", "BPDiostolic", "heartRate", "respiratoryRate", "SPO2",
                "fastingBloodSugar", "randomBloodSugar", "temperature", "ECGReading"};
        // With no stored vitals the method returns an empty list, including no calculated rows.
        if (vitalsVO != null) {
            // Starts at 1 to match the switch cases, and is incremented for every key, labelled or
            // not, so it stays aligned with the array.
            int keyindex = 1;// iterater for keys INDEX
            for (String schema_key : keys) {
                // A key with no label produces no row but still advances keyindex; if
                // "headCircumference" is unlabelled, "metabolicAge" still reads case 4.
                if (!TextUtils.isEmpty(getSchemaLableDictionaryName(schema_key))) {
                    VitalListVO listVO = new VitalListVO();
                    listVO.setContent(getSchemaLableDictionaryName(schema_key));
                    // Stored zeros come back as "", so a zero reading and a missing reading look
                    // the same in the list.
                    listVO.setMeasure(getVitalValue(keyindex, vitalsVO));
                    Log.d(TAG, "Schema key : " + keyindex + " : " + schema_key + " :  = " + getVitalValue(keyindex, vitalsVO)
                            + "\n measure : " + getVitalValue(keyindex, vitalsVO));
                    listVO.setShcema_key(schema_key);
                    listVO.setRecordSchemaAttributes(getAttributes(schema_key));
                    // Schema-backed rows are editable and carry both their key and schema
                    // attributes, which the edit dialog and the submitted map rely on.
                    listVO.setEditable(true);
                    vitals.add(listVO);
                }
                keyindex++;
            }
            //  calculate pre calculated values
            for (int c = 1; c < 6; c++) {
                // Always appends exactly five read-only rows (c = 1 to 5) after the schema rows,
                // in the order BMI, fat, IBW, BMR and DCR.
                vitals.add(addPreCalCulatedValues(c, vitalsVO));
            }

            Log.d(TAG, "vitals array size : " + vitals.size());
        }

        // end main if
        return vitals;
    }

    private ArrayList<VitalListVO> setNutritionVitalsValuesSailaja(NutritionVitalsVO vitalsVO, long gender) {
        ArrayList<VitalListVO> vitals = new ArrayList<VitalListVO>();
        // Six keys whose 1-based positions match the cases of the six-key value lookup below; for
        // example "fastingBloodSugar" is 5th and reads case 5.
        String[] keys = new String[]{"height", "weight", "BPSystolic",
                "BPDiostolic", "fastingBloodSugar", "randomBloodSugar",};
        if (vitalsVO != null) {
            int keyindex = 1;// iterater for keys INDEX
            for (String schema_key : keys) {
                if (!TextUtils.isEmpty(getSchemaLableDictionaryName(schema_key))) {
                    VitalListVO listVO = new VitalListVO();
                    listVO.setContent(getSchemaLableDictionaryName(schema_key));
                    listVO.setMeasure(getVitalValueSailaja(keyindex, vitalsVO));
                    Log.d(TAG, "Schema key : " + keyindex + " : " + schema_key + " :  = " + getVitalValueSailaja(keyindex, vitalsVO)
                            + "\n measure : " + getVitalValueSailaja(keyindex, vitalsVO));
                    listVO.setShcema_key(schema_key);
                    listVO.setRecordSchemaAttributes(getAttributes(schema_key));
                    listVO.setEditable(true);
                    vitals.add(listVO);
                }
                keyindex++;
            }

            //  calculate pre calculated values
            for (int c = 1; c < 6; c++) {
                vitals.add(addPreCalCulatedValues(c, vitalsVO));
            }

            Log.d(TAG, "vitals array size : " + vitals.size());
        }

        // end main if
        return vitals;
    }

    /**
     * Same zero-to-empty rule as getVitalValue but with a shorter index map; any index outside 1
     * to 6 yields "".
     */
    private String getVitalValueSailaja(int i, NutritionVitalsVO vitalsVO) {
        switch (i) {
            case 1:
                return vitalsVO.getHeight() != 0.0 ? String.valueOf(vitalsVO.getHeight()) : "";

            case 2:
                return vitalsVO.getWeight() != 0.0 ? String.valueOf(vitalsVO.getWeight()) : "";
            case 3:
                return vitalsVO.getBPSystolic() != 0.0 ? String.valueOf(vitalsVO.getBPSystolic()) : "";
            case 4:
                return vitalsVO.getBPDiostolic() != 0.0 ? String.valueOf(vitalsVO.getBPDiostolic()) : "";
            case 5:
                return vitalsVO.getFastingBloodSugar() != 0.0 ? String.valueOf(vitalsVO.getFastingBloodSugar()) : "";
            case 6:
                return vitalsVO.getRandomBloodSugar() != 0.0 ? String.valueOf(vitalsVO.getRandomBloodSugar()) : "";

            default:
                return "";
        }
    }

    private ArrayList<VitalListVO> setNutritionVitalsValuesPediatrician(NutritionVitalsVO vitalsVO, long gender) {
        ArrayList<VitalListVO> vitals = new ArrayList<VitalListVO>();
        // Three keys matching cases 1 to 3 of getVitalValuePediatrician.
        String[] keys = new String[]{"height", "weight", "headCircumference"};
        if (vitalsVO != null) {
            int keyindex = 1;// iterater for keys INDEX
            for (String schema_key : keys) {
                if (!TextUtils.isEmpty(getSchemaLableDictionaryName(schema_key))) {
                    VitalListVO listVO = new VitalListVO();
                    listVO.setContent(getSchemaLableDictionaryName(schema_key));
                    listVO.setMeasure(getVitalValuePediatrician(keyindex, vitalsVO));
                    Log.d(TAG, "Schema key : " + keyindex + " : " + schema_key + " :  = " + getVitalValuePediatrician(keyindex, vitalsVO)
                            + "\n measure : " + getVitalValuePediatrician(keyindex, vitalsVO));
                    listVO.setShcema_key(schema_key);
                    listVO.setRecordSchemaAttributes(getAttributes(schema_key));
                    listVO.setEditable(true);
                    vitals.add(listVO);
                }
                keyindex++;
            }
            //  calculate pre calculated values
            for (int c = 1; c < 6; c++) {
                // Uses the pediatric calculated-row builder, which at present produces the same
                // five rows as addPreCalCulatedValues.
                vitals.add(addPreCalCulatedValuesPediatrician(c, vitalsVO));
            }

            Log.d(TAG, "vitals array size : " + vitals.size());
        }

        // end main if
        return vitals;
    }


    /**
     * Builds one non-editable row for position 1 to 5; no schema key or attributes are set, so
     * onItemClick never opens a dialog for it, and a position outside 1 to 5 returns a row with no
     * content or measure.
     */
    private VitalListVO addPreCalCulatedValues(int position, NutritionVitalsVO vitalsVO) {
        VitalListVO listVO = new VitalListVO();
        listVO.setEditable(false);
        switch (position) {
            case 1:
                listVO.setContent(getActivity().getString(R.string.bmi));
                listVO.setMeasure(vitalsVO.getBodyMassIndex() != 0.0 ? String.valueOf(vitalsVO.getBodyMassIndex()) : "");
                break;
            case 2:
                listVO.setContent(getActivity().getString(R.string.fat));
                listVO.setMeasure(vitalsVO.getFatPercentage() != 0.0 ? String.valueOf(vitalsVO.getFatPercentage()) : "");
                break;
            case 3:
                listVO.setContent(getActivity().getString(R.string.ibw));
                listVO.setMeasure(vitalsVO.getIdealBodyWeight() != 0.0 ? String.valueOf(vitalsVO.getIdealBodyWeight()) : "");
                break;
            case 4:
                listVO.setContent(getActivity().getString(R.string.bmr));
                listVO.setMeasure(vitalsVO.getBaseMetabolismRate() != 0.0 ? String.valueOf(vitalsVO.getBaseMetabolismRate()) : "");
                break;
            case 5:
                listVO.setContent(getActivity().getString(R.string.dcr));
                listVO.setMeasure(vitalsVO.getDailyCalorieRequirement() != 0.0 ? String.valueOf(vitalsVO.getDailyCalorieRequirement()) : "");
                break;
        }
        return listVO;
    }

    /**
     * Same positions, labels and getters as addPreCalCulatedValues, kept as a separate method used
     * only by the pediatric list.
     */
    private VitalListVO addPreCalCulatedValuesPediatrician(int position, NutritionVitalsVO vitalsVO) {
        VitalListVO listVO = new VitalListVO();
        listVO.setEditable(false);
        switch (position) {
            case 1:
                listVO.setContent(getActivity().getString(R.string.bmi));
                listVO.setMeasure(vitalsVO.getBodyMassIndex() != 0.0 ? String.valueOf(vitalsVO.getBodyMassIndex()) : "");
                break;
            case 2:
                listVO.setContent(getActivity().getString(R.string.fat));
                listVO.setMeasure(vitalsVO.getFatPercentage() != 0.0 ? String.valueOf(vitalsVO.getFatPercentage()) : "");
                break;
            case 3:
                listVO.setContent(getActivity().getString(R.string.ibw));
                listVO.setMeasure(vitalsVO.getIdealBodyWeight() != 0.0 ? String.valueOf(vitalsVO.getIdealBodyWeight()) : "");
                break;
            case 4:
                listVO.setContent(getActivity().getString(R.string.bmr));
                listVO.setMeasure(vitalsVO.getBaseMetabolismRate() != 0.0 ? String.valueOf(vitalsVO.getBaseMetabolismRate()) : "");
                break;
            case 5:
                listVO.setContent(getActivity().getString(R.string.dcr));
                listVO.setMeasure(vitalsVO.getDailyCalorieRequirement() != 0.0 ? String.valueOf(vitalsVO.getDailyCalorieRequirement()) : "");
                break;
        }
        return listVO;
    }

    /**
     * Maps a 1-based key index to a display string: numeric vitals become "" when zero, and the
     * three text fields (sleep, wake-up, ECG) become "" when null or empty.
     */
    private String getVitalValue(int i, NutritionVitalsVO vitalsVO) {
        switch (i) {
            case 1:
                return vitalsVO.getHeight() != 0.0 ? String.valueOf(vitalsVO.getHeight()) : "";

            case 2:
                return vitalsVO.getWeight() != 0.0 ? String.valueOf(vitalsVO.getWeight()) : "";
            case 3:
                return vitalsVO.getHeadCircumference() != 0.0 ? String.valueOf(vitalsVO.getHeadCircumference()) : "";
            case 4:
                // Metabolic age is compared with the integer 0, unlike the double comparisons
                // around it.
                return vitalsVO.getMetabolicAge() != 0 ? String.valueOf(vitalsVO.getMetabolicAge()) : "";
            case 5:
                return vitalsVO.getWaistCircumference() != 0.0 ? String.valueOf(vitalsVO.getWaistCircumference()) : "";
            case 6:
                return vitalsVO.getHipCircumference() != 0.0 ? String.valueOf(vitalsVO.getHipCircumference()) : "";
            case 7:
                return vitalsVO.getNeckCircumference() != 0.0 ? String.valueOf(vitalsVO.getNeckCircumference()) : "";
            case 8:
                // Returns the stored time text unchanged; edits through the time picker store it
                // in kk:mm form.
                return !TextUtils.isEmpty(vitalsVO.getSleepTime()) ? vitalsVO.getSleepTime() : "";
            case 9:
                return !TextUtils.isEmpty(vitalsVO.getWakeUpTime()) ? vitalsVO.getWakeUpTime() : "";
            case 10:
                return vitalsVO.getBPSystolic() != 0.0 ? String.valueOf(vitalsVO.getBPSystolic()) : "";
            case 11:
                return vitalsVO.getBPDiostolic() != 0.0 ? String.valueOf(vitalsVO.getBPDiostolic()) : "";
            case 12:
                return vitalsVO.getHeartRate() != 0.0 ? String.valueOf(vitalsVO.getHeartRate()) : "";
            case 13:
                return vitalsVO.getRespiratoryRate() != 0.0 ? String.valueOf(vitalsVO.getRespiratoryRate()) : "";
            case 14:
                return vitalsVO.getSPO2() != 0.0 ? String.valueOf(vitalsVO.getSPO2()) : "";
            case 15:
                return vitalsVO.getFastingBloodSugar() != 0.0 ? String.valueOf(vitalsVO.getFastingBloodSugar()) : "";
            case 16:
                return vitalsVO.getRandomBloodSugar() != 0.0 ? String.valueOf(vitalsVO.getRandomBloodSugar()) : "";
            case 17:
                return vitalsVO.getTemperature() != 0.0 ? String.valueOf(vitalsVO.getTemperature()) : "";
            case 18:
                return !TextUtils.isEmpty(vitalsVO.getECGReading()) ? vitalsVO.getECGReading() : "";

            default:
                return "";
        }
    }

    /**
     * Covers only height, weight and head circumference; every other index returns "".
     */
    private String getVitalValuePediatrician(int i, NutritionVitalsVO vitalsVO) {
        switch (i) {
            case 1:
                return vitalsVO.getHeight() != 0.0 ? String.valueOf(vitalsVO.getHeight()) : "";
            case 2:
                return vitalsVO.getWeight() != 0.0 ? String.valueOf(vitalsVO.getWeight()) : "";
            case 3:
                return vitalsVO.getHeadCircumference() != 0.0 ? String.valueOf(vitalsVO.getHeadCircumference()) : "";
            default:
                return "";
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter at the tapped position, which is also the index the
        // value dialog later uses to find the same row.
        VitalListVO listVO = (VitalListVO) parent.getItemAtPosition(position);
        Log.d(getTag(), "on list item click " + position);
        if (listVO.isEditable)
            showDialog(position, listVO);
    }

    void showDialog(int position, VitalListVO listVO) {
        // Sleep and wake-up rows use an inline time picker dialog; every other editable row goes
        // through MyDialogFragment.
        if (TextUtils.equals(listVO.getShcema_key(), "sleepTime") || TextUtils.equals(listVO.getShcema_key(), "wakeUpTime")) {
            TimePicker mTimePicker = new TimePicker(getActivity());
            mTimePicker.setIs24HourView(false);
            // Only the minute is reset to 0; the hour keeps the picker's default.
            mTimePicker.setCurrentMinute(0);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("Add Time")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // "kk" is the 1 to 24 hour field, so 13:05 is stored as "13:05" while
                            // 00:30 is stored as "24:30".
                            SimpleDateFormat style = new SimpleDateFormat("kk:mm");
                            Calendar c = Calendar.getInstance();
                            c.set(Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour());
                            c.set(Calendar.MINUTE, mTimePicker.getCurrentMinute());
                            listVO.setMeasure(style.format(c.getTime()));
                            // The picked time is written straight onto the shared row object, so
                            // the adapter shows it after the refresh and the submit check sees the
                            // flag.
                            listVO.isNewValue = true;
                            ((BaseAdapter) (mListView.getAdapter())).notifyDataSetChanged();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d("Picker", "Cancelled!");
                        }
                    });
            // Cancelling only logs, leaving the row's value and flag unchanged.
            builder.setView(mTimePicker).show();

        } else {
            // Any dialog fragment already tagged "dialog" is removed in the same transaction
            // before the new one is shown, so at most one stays open.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            // Adds the transaction to the back stack, so Back can reverse the dialog transaction.
            ft.addToBackStack(null);

            // Create and show the dialog.
            newFragment = MyDialogFragment.newInstance(position);
            // Only the row position is passed in; the dialog looks the row up itself from the
            // static list.
            newFragment.show(ft, "dialog");
        }
    }

    /**
     * Shows the progress UI and hides the form.
     */
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Both views fade over the platform's short animation duration, in opposite
            // directions.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Both views are made visible before fading so the fade itself is visible; the end
            // listeners then hide whichever one faded out.
            mLoaderStatusView.setVisibility(View.VISIBLE);
            mLoaderStatusView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Visibility is settled only after the animation ends; until then both views
                    // can be on screen.
                    mLoaderStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });

            mNormalView.setVisibility(View.VISIBLE);
            mNormalView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mNormalView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mLoaderStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
            // Without animation the swap happens at once, with the same final visibility as the
            // animated branch.
            mNormalView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Dialog for editing a single vital value.
     */
    public static class MyDialogFragment extends DialogFragment {

        /**
         * The row being edited, set in onCreateDialog from the list adapter by the saved position.
         */
        VitalListVO listVO;

        /**
         * Create a new instance of MyDialogFragment, providing "position"
         * as an argument.
         */
        static MyDialogFragment newInstance(int position) {
            // The position is stored in the arguments Bundle, so it survives recreation of the
            // fragment.
            MyDialogFragment f = new MyDialogFragment();

            // Supply position input as an argument.
            Bundle args = new Bundle();
            args.putInt("position", position);
            f.setArguments(args);

            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            // DialogFragment calls onCreateDialog before onCreateView, so listVO is set by the
            // time the view reads it; the lookup depends on the static list still holding the
            // adapter whose rows match that position.
            listVO = (VitalListVO) mListView.getAdapter().getItem(getArguments().getInt("position"));
            dialog.setTitle(listVO.getContent());
            return dialog;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View v = inflater.inflate(R.layout.fragment_dialog_add_vitals, container, false);
            TextView label = (TextView) v.findViewById(R.id.lbl_name);
            // The label is cleared; the dialog title and the input hint carry the row's name
            // instead.
            label.setText("");
            final EditText editText = (EditText) v.findViewById(R.id.txt_value);
            editText.setHint(listVO.getContent());
            setEditTextAttributes(editText, listVO.getRecordSchemaAttributes());
            // Appending the current measure pre-fills the field and leaves the cursor at its end.
            editText.append(listVO.getMeasure());
            Button button = (Button) v.findViewById(R.id.add_vital_button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unchanged text only closes the dialog, so reopening and confirming a row
                    // without editing it does not mark it as new.
                    if (TextUtils.equals(editText.getText(), listVO.getMeasure())) {
                    } else {
                        // Sets the flag that lets submit proceed, then refreshes the list through
                        // the static reference.
                        listVO.setNewValue(true);
                        listVO.setMeasure(editText.getText().toString());
                        ((BaseAdapter) (mListView.getAdapter())).notifyDataSetChanged();
                    }
                    getDialog().dismiss();
                }
            });
            return v;
        }

        private void setEditTextAttributes(EditText editText, RecordSchemaAttributes attributes) {
            // Only the schema regex descriptions "Decimal" and "Numeric" (ignoring case and
            // surrounding spaces) change the keyboard; any other or empty description keeps the
            // layout's input type.
            if (!TextUtils.isEmpty(attributes.getRegExDescription()))
                if ("Decimal".equalsIgnoreCase(attributes.getRegExDescription().trim()))
                    editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                else if ("Numeric".equalsIgnoreCase(attributes.getRegExDescription().trim()))
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

    }

    /**
     * Builds the request before showing progress; if building fails, the exception is printed and
     * the loader is never shown.
     */
    private void makeLoginRequest() {
        try {
            StringRequest strReq = createLoginRequest(getActivity());
            showProgress(true);
            mRequestQueue.add(strReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private StringRequest createLoginRequest(final Context context) {
        Log.d(TAG, "createLoginRequest");
        // POSTs with the app's headers and no overridden parameters, then hands any parsed
        // response to loginResponseHandler.
        return new StringRequest(Request.Method.POST, "https://api.vitals-service.example/patientNutritionWebservices/verifyLogin",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "login response : " + response);
                        if (response != null) {
                            Log.d(TAG, "Got webservice response");
                            Gson gson = new Gson();
                            Type type = new TypeToken<ResponseVO>() {
                            }.getType();
                            ResponseVO responseVO = null;
                            try {
                                Log.d(TAG, "Parsing Response VO");
                                // A malformed body leaves responseVO null, which falls into the
                                // same network-error path as a null response.
                                responseVO = gson.fromJson(response, type);
                            } catch (JsonParseException e) {
                                Log.e(TAG, "Exception Parsing Response VO : " + e.getMessage());
                            }
                            if (responseVO != null) {
                                Log.d(TAG, "ResponseVO not null" + responseVO.toString());
                                // The loader stays visible here; loginResponseHandler hides it
                                // once it has handled the code.
                                loginResponseHandler(getActivity(), responseVO);
                            } else {
                                showProgress(false);
                                AppUtil.showToast(context, getString(R.string.networkError));
                            }
                        } else {
                            showProgress(false);
                            AppUtil.showToast(context, getString(R.string.networkError));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport or HTTP failures also hide the loader and show the network error
                // message.
                Log.d(TAG, "Json response : " + error.getMessage());
                showProgress(false);
                AppUtil.showToast(context, context.getResources().getString(R.string.networkError));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Both requests in this class send headers built by AppUtil from Volley's default
                // headers.
                return AppUtil.addHeadersForApp(getActivity(), super.getHeaders());
            }
        };
    }

    private void loginResponseHandler(Context context, ResponseVO responseVO) {

        // The code is narrowed to int; only exactly 0 counts as success.
        int responseCode = (int) responseVO.getCode();
        if (responseCode != 0) {
            AppUtil.showToast(context, context.getString(R.string.networkError));
        } else {
            Log.d(TAG, "Response Success!!");
            DatabaseHandler dbHandler = DatabaseHandler.dbInit(context);
            // Stores the patient record returned by the server in the local database, and the
            // onResume call below reads its rows back from that database.
            dbHandler.insertUsers(responseVO.getPatientUserVO());
            AppUtil.showToast(getActivity(), "Update success");
            // Calling onResume directly rebuilds the adapter from the refreshed database, which
            // clears the in-memory isNewValue flags by creating new rows.
            onResume();

        }
        // Runs on both success and failure, so the loader shown by makeLoginRequest is always
        // hidden here.
        showProgress(false);
    }

    private void updateNUtritionVitals() {

        // Insertion order follows the list rows; every row is written, including the calculated
        // rows, which never received a schema key in this class.
        LinkedHashMap<String, String> vital = new LinkedHashMap<String, String>();
        for (VitalListVO listVO : ((VitalsListAdapter) mAdapter).getData()) {
            vital.put(listVO.getShcema_key(), listVO.getMeasure());
        }
        HealthRecordVO healthRecordVO = new HealthRecordVO();
        // The record is stamped with the current time and id 0, together with the patient role,
        // the logged-in patient id and the fitness-vitals record type.
        healthRecordVO.setStartDate(Calendar.getInstance().getTime());
        healthRecordVO.setHealthRecordMap(vital);
        healthRecordVO.setRole(Constants.ROLE_PATIENT);
        healthRecordVO.setPatientId(AppUtil.getLoggedInPatientId(getActivity()));
        healthRecordVO.setRecordType(Constants.RECORD_TYPE_FITNESS_VITALS);
        healthRecordVO.setId(0L);

        String healthRecordJson = getHealthRecordJson(healthRecordVO);
        Log.d(TAG,"healthRecordJson>"+healthRecordJson);

        // When offline nothing is sent and the edited rows stay in memory with their flags, so the
        // user can submit again later.
        if (AppUtil.isOnline(getActivity())) {
            showProgress(true);
            // The analytics event is logged when the request is queued, before any response
            // arrives.
            BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.VITALS_RECORD_UPDATED);
            mRequestQueue.add(addNutritionVitalsRequest(healthRecordJson));
        } else {
            AppUtil.showToast(getActivity(), getString(R.string.noInternet));
        }

    }

    private String getHealthRecordJson(HealthRecordVO healthRecordVO) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Dates in the JSON use this pattern, for example "Mon Mar 4 09:15:00 +0530 2024".
        gsonBuilder.setDateFormat("EEE MMM d HH:mm:ss Z yyyy");
        Gson gson = gsonBuilder.create();
        Type type = new TypeToken<HealthRecordVO>() {
        }.getType();
        String jsonReq = gson.toJson(healthRecordVO,type);
        return jsonReq;
    }

    private StringRequest addNutritionVitalsRequest(final String healthRecordJson) {

        // POSTs the record JSON and the patient id as form parameters; a response of any content
        // goes to handleResponse after the loader is hidden.
        return new StringRequest(Request.Method.POST, "https://api.vitals-service.example/webservices/addRecord", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Update response vitals : " + response);
                showProgress(false);
                handleResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed add request only hides the loader, with no message, and the rows keep
                // their new-value flags.
                showProgress(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The JSON is sent as one form field, next to the patient id taken from AppUtil
                // again at send time.
                params.put("record", healthRecordJson);
                params.put("patientId", String.valueOf(AppUtil.getLoggedInPatientId(getActivity())));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(getActivity(), super.getHeaders());
            }
        };
    }

    private void handleResponse(String response) {
        // Only codes -1, 0, 500 and 501 have a branch; any other code, or a body that AppUtil
        // cannot parse, produces no feedback.
        if (response != null) {
            ResponseVO responseVO = AppUtil.parseResponseVO(response, getActivity());
            if (responseVO != null) {
                int responseCode = (int) responseVO.getCode();
                switch (responseCode) {
                    case -1:
                        AppUtil.showToast(getActivity(), getString(R.string.responseFailureAddNutritionVitals));
                        break;
                    case 0:
                        //success
                        if (AppUtil.isOnline(getActivity())) {
                            try {
                                // Success chains into the login request, whose handler stores the
                                // refreshed profile and rebuilds the list, with a second online
                                // check before it is sent.
                                makeLoginRequest();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            AppUtil.showToast(getActivity(), getString(R.string.networkError));
                        }
                        break;
                    case 500:
                        AppUtil.showToast(getActivity(), getString(R.string.responseNotLoggedIn));
                        break;
                    case 501:
                        AppUtil.showToast(getActivity(), getString(R.string.responseServerError));
                        break;
                }
                // end switch
            }
        }
    }
}
