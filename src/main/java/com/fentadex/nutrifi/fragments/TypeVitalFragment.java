/*
 * Shows the logged-in patient's vitals as an editable list, lets the user change values, and posts
 * them to a web service as one health record. onResume builds the rows from the local database,
 * using one of three key sets chosen by resource flags; each row gets a label from preferences and
 * input rules from the stored schema. Tapping a row opens a time picker or the nested dialog
 * fragment, and either one writes the new value into the row and marks it new. Submit sends every
 * row through Volley; a reply with code 0 triggers a login request, whose success stores the
 * returned user and moves on to HealthParameterActivity. The static list view is the shared link
 * that lets the static dialog class reach the current adapter's rows.
 */
package com.fentadex.nutrifi.fragments;

import android.annotation.TargetApi;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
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
import com.fentadex.nutrifi.HealthParameterActivity;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Row clicks are handled here rather than in the adapter, so every editable row opens the same
 * dialog flow.
 */
public class TypeVitalFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Static so that the static nested dialog class can read rows and refresh the list without
     * holding this fragment; it points at the list from the most recent onCreateView.
     */
    private static ListView mListView;
    private View mNormalView;
    private View mLoaderStatusView;
    private String mParam1;
    private String mParam2;
    /**
     * Keeps the last text-entry dialog shown by showDialog; it is replaced on each tap.
     */
    private DialogFragment newFragment;

    /**
     * Numeric-only filter shared by all dialogs: if any character in the inserted range is not
     * 0-9, returning "" drops the whole insertion, and returning null keeps it as typed. For
     * example, pasting "12a" inserts nothing while "12" goes in, and a decimal point is always
     * rejected, so fields that use this filter take whole numbers only.
     */
    static InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                // Each test is run on a one-character string, so the pattern in effect checks a
                // single digit.
                Pattern patternDecimal = Pattern.compile("[1234567890]*");
                Matcher matcher = patternDecimal.matcher(String.valueOf(source.charAt(i)));
                if (!matcher.matches())
                    return "";
            }
            return null;
        }
    };
    /**
     * Shared Volley queue, fetched in onCreate; both the record upload and the login refresh go
     * through it.
     */
    private RequestQueue mRequestQueue;

    /**
     * Rebuilt on every onResume and cast to VitalsListAdapter by the submit button and by the
     * upload code, so it must stay that type.
     */
    private BaseAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The queue has to be set here, before any click can queue a request.
        mRequestQueue = AppVolley.getRequestQueue();
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_typevital_list, container, false);

        final Button vitalsSubmitButton = (Button) view.findViewById(R.id.fmt_button_submit);
        vitalsSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit is allowed only if at least one row was marked new by a dialog; otherwise
                // a toast is shown and no request is made.
                boolean isNewValue = false;
                // Scans every row; one changed row is enough to send the full list.
                for (VitalListVO vitalListVO : ((VitalsListAdapter) mAdapter).getData()) {
                    if (vitalListVO.isNewValue) {
                        isNewValue = true;
                    }
                }
                if (isNewValue) {
                    BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.VITALS_UPADTE_SUBMIT_CLICKED);
                    updateNUtritionVitals();
                } else {
                    AppUtil.showToast(getActivity(),"Please add or update any values");
                }
            }
        });

        // The loader and the vitals layout are the two views that showProgress swaps between.
        mLoaderStatusView = view.findViewById(R.id.loading_status);
        mNormalView = view.findViewById(R.id.vitals_layout);

        mListView = view.findViewById(android.R.id.list);
        // Routes row taps to onItemClick below.
        mListView.setOnItemClickListener(this);


        return view;
    }


    @Override
    public void onResume() {
        // Reads the stored vitals and profile for the logged-in patient and rebuilds the rows, so
        // any edits that were not submitted are dropped each time the fragment resumes.
        DatabaseHandler handler = DatabaseHandler.dbInit(getActivity());
        NutritionVitalsVO nutritionVitalsVO;
        try {
            // Any exception from here on, such as reading the gender of a missing profile, jumps
            // to the catch block, and the adapter from the previous resume is kept if there is
            // one.
            nutritionVitalsVO = handler.getNutritionVitalsVO(handler.getLoggedInPatientId());
            PatientUserVO patientUserVO = handler.getProfile(handler.getLoggedInPatientId());
            // The pediatrician flag is checked first, so if both flags are true the three-key list
            // wins over the endocrinology list.
            if (getResources().getBoolean(R.bool.is_pediatrician)) {
                ArrayList<VitalListVO> vitalListVOs = setNutritionVitalsValuesPediatrician(nutritionVitalsVO,
                        patientUserVO.getGender());
                if (vitalListVOs != null) {
                    mAdapter = new VitalsListAdapter(getActivity(), vitalListVOs, true);
                }
            } else if (getResources().getBoolean(R.bool.is_endocrinology)) {
                // The endocrinology set shows six keys: height, weight, both blood pressures and
                // both blood sugars.
                ArrayList<VitalListVO> vitalListVOs = setNutritionVitalsValuesSailaja(nutritionVitalsVO, patientUserVO.getGender());
                mAdapter = new VitalsListAdapter(getActivity(), vitalListVOs, true);
            } else {
                // Any other build gets the full eighteen-key list.
                ArrayList<VitalListVO> vitalListVOs = setNutritionVitalsValues(nutritionVitalsVO, patientUserVO.getGender());
                mAdapter = new VitalsListAdapter(getActivity(), vitalListVOs, true);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Nothing built yet, e.g. no profile stored: an empty list, so the screen still opens.
            if (mAdapter == null) {
                mAdapter = new VitalsListAdapter(getActivity(), new ArrayList<VitalListVO>(), true);
            }
        }
        // Setting the adapter again is needed because mAdapter may be a new object after every
        // resume.
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        super.onResume();
    }


    /**
     * Looks up the display label for a schema key in a private preferences file; a missing key
     * gives "", which the row builders take to mean the vital is not shown.
     */
    private String getSchemaLableDictionaryName(String key) {
        ComplexPreferences complexPreferences = new ComplexPreferences(getActivity(), "vitalsSchemaKeysPrefFileName", Context.MODE_PRIVATE);
        SharedPreferences preferences = complexPreferences.getPreferences();

        return preferences.getString(key, "");
    }

    /**
     * Linear search of the stored fitness-vitals schema for the entry whose attribute key matches;
     * it returns the first match, or null when nothing matches or the database read throws. Each
     * row triggers a new database read.
     */
    private RecordSchemaAttributes getAttributes(String key) {
        SchemaDatabaseHandler handler = SchemaDatabaseHandler.dbInit(getActivity());
        try {
            for (RecordSchemaAttributes recordSchemaAttributes : handler.getSchemaDataFromDB(Constants.RECORD_TYPE_FITNESS_VITALS)) {
                if (TextUtils.equals(recordSchemaAttributes.getAttributeKey(), key)) {
                    return recordSchemaAttributes;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds rows for the full key set in array order; a null vitals object gives an empty list.
     * The counter i is the 1-based position in schemaKeys and must match the case numbers in
     * getVitalValue.
     */
    private ArrayList<VitalListVO> setNutritionVitalsValues(NutritionVitalsVO nutritionVitalsVO,
                                                            long gender) {
        ArrayList<VitalListVO> vitalListVOs = new ArrayList<>();
        // This order sets both the on-screen order and the index used by getVitalValue, so adding
        // or moving a key means renumbering its cases.
        String[] schemaKeys = {"height", "weight", "headCircumference", "metabolicAge",
                "waistCircumference", "hipCircumference", "neckCircumference",
                "sleepTime", "wakeUpTime", "BPSystolic", "BPDiostolic"
                , "heartRate", "respiratoryRate", "SPO2", "fastingBloodSugar"
                , "randomBloodSugar", "temperature", "ECGReading"};
        if (nutritionVitalsVO != null) {
            int i = 1;
            for (String schemaKey : schemaKeys) {
                // Keys with no stored label are skipped, but i still advances at the end of the
                // loop. For example, if "headCircumference" has no label, "metabolicAge" still
                // reads case 4.
                if (!TextUtils.isEmpty(getSchemaLableDictionaryName(schemaKey))) {
                    VitalListVO vitalListVO = new VitalListVO();
                    vitalListVO.setContent(getSchemaLableDictionaryName(schemaKey));
                    vitalListVO.setMeasure(getVitalValue(i, nutritionVitalsVO));
                    Log.d("TypeVitalFragment", "Schema key : " + i + " : " +
                            schemaKey + " :  = " +
                            getVitalValue(i, nutritionVitalsVO) + "\n" +
                            " measure : " + getVitalValue(i, nutritionVitalsVO));
                    // The schema key later becomes the map key in the uploaded record and decides
                    // which digit and length filters the dialog uses.
                    vitalListVO.setShcema_key(schemaKey);
                    // May be null, in which case the dialog leaves the keyboard type unchanged.
                    vitalListVO.setRecordSchemaAttributes(getAttributes(schemaKey));
                    vitalListVO.setEditable(true);
                    vitalListVOs.add(vitalListVO);
                }
                // Advancing outside the if keeps each index tied to its array slot, not to its
                // place among the shown rows.
                i++;
            }
            Log.d("TypeVitalFragment", "vitals array size : " + vitalListVOs.size());
        }
        return vitalListVOs;
    }

    /**
     * Same row-building loop as the full list, but for six keys whose indexes 1-6 match the
     * six-case value method further down.
     */
    private ArrayList<VitalListVO> setNutritionVitalsValuesSailaja(NutritionVitalsVO nutritionVitalsVO,
                                                                   long gender) {
        ArrayList<VitalListVO> vitalListVOs = new ArrayList<>();
        String[] schemaKeys = {"height", "weight", "BPSystolic", "BPDiostolic",
                "fastingBloodSugar", "randomBloodSugar"};
        if (nutritionVitalsVO != null) {
            int i = 1;
            for (String schemaKey : schemaKeys) {
                if (!TextUtils.isEmpty(getSchemaLableDictionaryName(schemaKey))) {
                    VitalListVO vitalListVO = new VitalListVO();
                    vitalListVO.setContent(getSchemaLableDictionaryName(schemaKey));
                    vitalListVO.setMeasure(getVitalValueSailaja(i, nutritionVitalsVO));
                    Log.d("TypeVitalFragment", "Schema key : " + i + " : " +
                            schemaKey + " :  = " +
                            getVitalValueSailaja(i, nutritionVitalsVO) + "\n" +
                            " measure : " + getVitalValueSailaja(i, nutritionVitalsVO));
                    vitalListVO.setShcema_key(schemaKey);
                    vitalListVO.setRecordSchemaAttributes(getAttributes(schemaKey));
                    vitalListVO.setEditable(true);
                    vitalListVOs.add(vitalListVO);
                }
                // As in the full list, a hidden key does not shift the indexes of later keys.
                i++;
            }
            Log.d("TypeVitalFragment", "vitals array size : " + vitalListVOs.size());
        }
        return vitalListVOs;
    }


    /**
     * Same loop for the three-key pediatric set; indexes 1-3 match getVitalValuePediatrician.
     */
    private ArrayList<VitalListVO> setNutritionVitalsValuesPediatrician(NutritionVitalsVO nutritionVitalsVO,
                                                                        long gender) {
        ArrayList<VitalListVO> vitalListVOs = new ArrayList<>();
        String[] schemaKeys = {"height", "weight", "headCircumference"};
        if (nutritionVitalsVO != null) {
            int i = 1;
            for (String schemaKey : schemaKeys) {
                if (!TextUtils.isEmpty(getSchemaLableDictionaryName(schemaKey))) {
                    VitalListVO vitalListVO = new VitalListVO();
                    vitalListVO.setContent(getSchemaLableDictionaryName(schemaKey));
                    vitalListVO.setMeasure(getVitalValuePediatrician(i, nutritionVitalsVO));
                    Log.d("TypeVitalFragment", "Schema key : " + i + " : " +
                            schemaKey + " :  = " +
                            getVitalValuePediatrician(i, nutritionVitalsVO) + "\n" +
                            " measure : " + getVitalValuePediatrician(i, nutritionVitalsVO));
                    vitalListVO.setShcema_key(schemaKey);
                    vitalListVO.setRecordSchemaAttributes(getAttributes(schemaKey));
                    vitalListVO.setEditable(true);
                    vitalListVOs.add(vitalListVO);
                }
                i++;
            }
            Log.d("TypeVitalFragment", "vitals array size : " + vitalListVOs.size());
        }
        return vitalListVOs;
    }


    /**
     * Turns index 1-3 into display text; a stored 0 is shown as an empty field, the same as no
     * reading, and any other index gives "".
     */
    private String getVitalValuePediatrician(int index, NutritionVitalsVO nutritionVitalsVO) {
        String value = "";
        switch (index) {
            case 1:
                value = nutritionVitalsVO.getHeight() != 0 ? String.valueOf(nutritionVitalsVO.getHeight()) : "";
                break;

            case 2:
                value = nutritionVitalsVO.getWeight() != 0 ? String.valueOf(nutritionVitalsVO.getWeight()) : "";
                break;

            case 3:
                value = nutritionVitalsVO.getHeadCircumference() != 0 ? String.valueOf(nutritionVitalsVO.getHeadCircumference()) : "";
                break;
        }
        return value;
    }

    /**
     * Maps indexes 1-6 to height, weight, systolic, diastolic, fasting sugar and random sugar, in
     * the same order as the six-key array; zero and unknown indexes give "".
     */
    private String getVitalValueSailaja(int index, NutritionVitalsVO nutritionVitalsVO) {
        String value = "";
        switch (index) {
            case 1:
                value = nutritionVitalsVO.getHeight() != 0 ? String.valueOf(nutritionVitalsVO.getHeight()) : "";
                break;

            case 2:
                value = nutritionVitalsVO.getWeight() != 0 ? String.valueOf(nutritionVitalsVO.getWeight()) : "";
                break;

            case 3:
                value = nutritionVitalsVO.getBPSystolic() != 0 ? String.valueOf(nutritionVitalsVO.getBPSystolic()) : "";
                break;

            case 4:
                value = nutritionVitalsVO.getBPDiostolic() != 0 ? String.valueOf(nutritionVitalsVO.getBPDiostolic()) : "";
                break;

            case 5:
                value = nutritionVitalsVO.getFastingBloodSugar() != 0 ? String.valueOf(nutritionVitalsVO.getFastingBloodSugar()) : "";
                break;

            case 6:
                value = nutritionVitalsVO.getRandomBloodSugar() != 0 ? String.valueOf(nutritionVitalsVO.getRandomBloodSugar()) : "";
                break;
        }
        return value;
    }

    /**
     * Maps indexes 1-18 to the fields in the order of the full key array. Numeric fields equal to
     * 0 become "", and text fields that are null or empty also become "", so no row ever has a
     * null measure. The dialog relies on this when it calls isEmpty on the measure.
     */
    private String getVitalValue(int index, NutritionVitalsVO nutritionVitalsVO) {
        String value = "";
        switch (index) {
            case 1:
                value = nutritionVitalsVO.getHeight() != 0 ? String.valueOf(nutritionVitalsVO.getHeight()) : "";
                break;

            case 2:
                value = nutritionVitalsVO.getWeight() != 0 ? String.valueOf(nutritionVitalsVO.getWeight()) : "";
                break;

            case 3:
                value = nutritionVitalsVO.getHeadCircumference() != 0 ? String.valueOf(nutritionVitalsVO.getHeadCircumference()) : "";
                break;

            case 4:
                value = nutritionVitalsVO.getMetabolicAge() != 0 ? String.valueOf(nutritionVitalsVO.getMetabolicAge()) : "";
                break;

            case 5:
                value = nutritionVitalsVO.getWaistCircumference() != 0 ? String.valueOf(nutritionVitalsVO.getWaistCircumference()) : "";
                break;

            case 6:
                value = nutritionVitalsVO.getHipCircumference() != 0 ? String.valueOf(nutritionVitalsVO.getHipCircumference()) : "";
                break;

            case 7:
                value = nutritionVitalsVO.getNeckCircumference() != 0 ? String.valueOf(nutritionVitalsVO.getNeckCircumference()) : "";
                break;

            case 8:
                // TextUtils.isEmpty treats null as empty, so a missing sleep time becomes ""
                // instead of null.
                value = !TextUtils.isEmpty(nutritionVitalsVO.getSleepTime()) ? nutritionVitalsVO.getSleepTime() : "";
                break;

            case 9:
                value = !TextUtils.isEmpty(nutritionVitalsVO.getWakeUpTime()) ? nutritionVitalsVO.getWakeUpTime() : "";
                break;

            case 10:
                value = nutritionVitalsVO.getBPSystolic() != 0 ? String.valueOf(nutritionVitalsVO.getBPSystolic()) : "";
                break;

            case 11:
                value = nutritionVitalsVO.getBPDiostolic() != 0 ? String.valueOf(nutritionVitalsVO.getBPDiostolic()) : "";
                break;

            case 12:
                value = nutritionVitalsVO.getHeartRate() != 0 ? String.valueOf(nutritionVitalsVO.getHeartRate()) : "";
                break;

            case 13:
                value = nutritionVitalsVO.getRespiratoryRate() != 0 ? String.valueOf(nutritionVitalsVO.getRespiratoryRate()) : "";
                break;

            case 14:
                value = nutritionVitalsVO.getSPO2() != 0 ? String.valueOf(nutritionVitalsVO.getSPO2()) : "";
                break;

            case 15:
                value = nutritionVitalsVO.getFastingBloodSugar() != 0 ? String.valueOf(nutritionVitalsVO.getFastingBloodSugar()) : "";
                break;

            case 16:
                value = nutritionVitalsVO.getRandomBloodSugar() != 0 ? String.valueOf(nutritionVitalsVO.getRandomBloodSugar()) : "";
                break;

            case 17:
                value = nutritionVitalsVO.getTemperature() != 0 ? String.valueOf(nutritionVitalsVO.getTemperature()) : "";
                break;

            case 18:
                value = !TextUtils.isEmpty(nutritionVitalsVO.getECGReading()) ? nutritionVitalsVO.getECGReading() : "";
                break;
        }
        return value;
    }

    /**
     * Every row the builders create is editable, so in practice any tap opens a dialog.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VitalListVO vitalListVO = (VitalListVO) parent.getItemAtPosition(position);
        Log.d(getTag(), "on list item click " + position);
        if (vitalListVO.isEditable)
            showDialog(position, vitalListVO);


    }

    /**
     * Adds the digit-only filter plus a length cap based on the key: 3 characters for height,
     * weight, metabolic age, head circumference, both blood pressures, SpO2 and heart rate, and 2
     * for hip, waist and neck. Other keys keep their filters. setFilters replaces any filters
     * already on the field.
     */
    private static void validateVitals(EditText editText, VitalListVO vitalListVO) {
        if (vitalListVO.getShcema_key().equals("height")) {
            editText.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(3)});
        } else if (vitalListVO.getShcema_key().equals("weight")) {
            editText.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(3)});
        } else if (vitalListVO.getShcema_key().equals("metabolicAge")) {
            editText.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(3)});
        } else if (vitalListVO.getShcema_key().equals("hipCircumference")) {
            editText.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(2)});
        } else if (vitalListVO.getShcema_key().equals("waistCircumference")) {
            editText.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(2)});
        } else if (vitalListVO.getShcema_key().equals("neckCircumference")) {
            editText.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(2)});
        } else if (vitalListVO.getShcema_key().equals("headCircumference")) {
            editText.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(3)});
        } else if (vitalListVO.getShcema_key().equals("BPDiostolic")) {
            editText.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(3)});
        } else if (vitalListVO.getShcema_key().equals("BPSystolic")) {
            editText.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(3)});
        } else if (vitalListVO.getShcema_key().equals("SPO2")) {
            editText.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(3)});
        } else if (vitalListVO.getShcema_key().equals("heartRate")) {
            editText.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(3)});
        }
    }

    /**
     * Sleep and wake-up rows use a time picker in an AlertDialog, and every other row uses the
     * text-entry dialog fragment, which is passed the row position.
     */
    private void showDialog(int position, final VitalListVO vitalListVO) {
        if (TextUtils.equals(vitalListVO.getShcema_key(), "sleepTime") || TextUtils.equals(vitalListVO.getShcema_key(), "wakeUpTime")) {
            final TimePicker timePicker = new TimePicker(getActivity());
            // The picker shows 12-hour AM/PM, but getCurrentHour still returns 0-23, which is what
            // HOUR_OF_DAY expects.
            timePicker.setIs24HourView(false);
            timePicker.setCurrentMinute(0);
            new AlertDialog.Builder(getActivity())
                    .setTitle("Add Time")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // "kk" is the 1-24 hour field, so 9 PM is stored as "21:00" and
                            // midnight as "24:00".
                            SimpleDateFormat _24HourSDF = new SimpleDateFormat("kk:mm");
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                            calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());

                            vitalListVO.setMeasure(_24HourSDF.format(calendar.getTime()));
                            // The row is changed in place and marked new, so submit is enabled;
                            // the list is then refreshed through the static list view.
                            vitalListVO.isNewValue = true;
                            ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d("Picker", "Cancelled!");
                        }
                    })
                    .setView(timePicker)
                    .show();
        } else {
            // Removing any earlier fragment tagged "dialog" in the same transaction keeps only one
            // entry dialog open, and the back-stack entry lets Back close it.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            // Create and show the dialog.
            newFragment = MyDialogFragment.newInstance(position);
            // Only the position is passed; the dialog reads the row itself from mListView's
            // adapter.
            newFragment.show(ft, "dialog");
        }
    }


    /**
     * Shows the progress UI and hides the vitals list.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Both views are made visible before fading so the cross-fade can be seen, and each
            // end listener hides whichever view faded out. For example, show=true fades the loader
            // to alpha 1 and the list to 0, then sets the list to GONE.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mLoaderStatusView.setVisibility(View.VISIBLE);
            mLoaderStatusView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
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
            mNormalView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }


    // ********************************************** Login API *******************************************

    private void makeLoginRequest() {
        try {
            StringRequest loginRequest = createLoginRequest(getActivity());
            showProgress(true);
            mRequestQueue.add(loginRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the login POST; the reply is parsed into a ResponseVO and passed on. A null body, a
     * parse failure or a network error hides the loader and shows the network-error toast.
     */
    private StringRequest createLoginRequest(final Context context) {
        Log.d("TypeVitalFragment", "createLoginRequest");
        return new StringRequest(Request.Method.POST, "https://www.service.example/patientNutritionWebservices/verifyLogin", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("TypeVitalFragment", "login response : " + response);
                if (response != null) {
                    Log.d("TypeVitalFragment", "Got webservice response");
                    Gson gson = new Gson();
                    Type collectionType = new TypeToken<ResponseVO>() {
                    }.getType();
                    ResponseVO responseVO = null;
                    try {
                        Log.d("TypeVitalFragment", "Parsing Response VO");
                        // A JsonParseException is logged and leaves responseVO null, so the else
                        // branch below handles it.
                        responseVO = gson.fromJson(response, collectionType);
                    } catch (JsonParseException e) {
                        Log.e("TypeVitalFragment", "Exception Parsing Response VO : " + e.getMessage());
                    }
                    if (responseVO != null) {
                        Log.d("TypeVitalFragment", "ResponseVO not null");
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
                Log.d("TypeVitalFragment", "Json response : " + error.getMessage());
                showProgress(false);
                AppUtil.showToast(context, context.getResources().getString(R.string.networkError));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The app's common headers are added on top of Volley's defaults for every attempt
                // of this request.
                return AppUtil.addHeadersForApp(getActivity(), super.getHeaders());
            }

        };
    }

    /**
     * Code 0 stores the returned patient user, rebuilds the list from the database, opens
     * HealthParameterActivity and finishes the host activity; any other code shows only the
     * network-error toast. The loader is hidden either way.
     */
    private void loginResponseHandler(Context context, ResponseVO response) {
        int serverResponseCode = (int) response.getCode();
        if (serverResponseCode != 0) {
            AppUtil.showToast(context, context.getString(R.string.networkError));
        } else {
            Log.d("TypeVitalFragment", "Response Success!!");
            DatabaseHandler dbHandler = DatabaseHandler.dbInit(context);
            dbHandler.insertUsers(response.getPatientUserVO());
            AppUtil.showToast(getActivity(), "Update success");
            // Calling onResume directly rebuilds the rows from the newly stored data before the
            // screen is left.
            onResume();
            Intent homeIntent = new Intent(getActivity(), HealthParameterActivity.class);
            startActivity(homeIntent);
            getActivity().finish();
        }
        showProgress(false);
    }

    // ********************************************** End of login ******************************************************

    // ********************************************** Update Vitals ******************************************************
    private void updateNUtritionVitals() {
        // Every row goes into the map, not only the changed ones, keyed by schema key; the linked
        // map keeps the list order in the JSON. Keys are unique within each key array, so no row
        // overwrites another.
        LinkedHashMap<String, String> healthRecordMap = new LinkedHashMap<>();
        for (VitalListVO vitalListVO : ((VitalsListAdapter) mAdapter).getData()) {
            healthRecordMap.put(vitalListVO.getShcema_key(), vitalListVO.getMeasure());
        }
        HealthRecordVO healthRecordVO = new HealthRecordVO();
        Calendar calendar = Calendar.getInstance();
        // The record is dated with the current device time.
        healthRecordVO.setStartDate(calendar.getTime());
        healthRecordVO.setHealthRecordMap(healthRecordMap);
        healthRecordVO.setRole(Constants.ROLE_PATIENT);
        healthRecordVO.setPatientId(AppUtil.getLoggedInPatientId(getActivity()));
        healthRecordVO.setRecordType(Constants.RECORD_TYPE_FITNESS_VITALS);
        // Id 0 is sent with every new record.
        healthRecordVO.setId(0L);
        String healthRecordJson = getHealthRecordJson(healthRecordVO);
        Log.d("TypeVitalFragment", "healthRecordJson>" + healthRecordJson);
        // When offline, a toast is shown and nothing is queued; the edited rows stay marked new,
        // so the user can submit again.
        if (AppUtil.isOnline(getActivity())) {
            showProgress(true);
            BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.VITALS_RECORD_UPDATED);
            mRequestQueue.add(addNutritionVitalsRequest(healthRecordJson));
        } else {
            AppUtil.showToast(getActivity(), getString(R.string.noInternet));
        }
    }

    private String getHealthRecordJson(HealthRecordVO healthRecordVO) {
        // Dates are written as day name, month name, unpadded day, 24-hour time, numeric zone
        // offset, then year.
        Gson gson = new GsonBuilder().setDateFormat("EEE MMM d HH:mm:ss Z yyyy").create();
        // The TypeToken makes Gson serialize using the declared HealthRecordVO type.
        Type collectionType = new TypeToken<HealthRecordVO>() {
        }.getType();
        return gson.toJson(healthRecordVO, collectionType);
    }

    /**
     * Sends the record JSON and the patient id as form parameters. On success the loader is hidden
     * and the body goes to handleResponse; on a network error the loader is hidden and no message
     * is shown.
     */
    private StringRequest addNutritionVitalsRequest(final String healthRecordJson) {
        return new StringRequest(Request.Method.POST, "https://www.service.example/webservices/addRecord",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("TypeVitalFragment", "Update response vitals : " + response);
                        showProgress(false);
                        handleResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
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

    /**
     * Acts on the server code: 0 starts the login refresh when online, while -1, 501 and 500 each
     * show their own toast. Any other code, a null body or an unparsable reply does nothing.
     */
    private void handleResponse(String response) {
        if (response != null) {
            ResponseVO responseVO = null;
            responseVO = AppUtil.parseResponseVO(response, getActivity());
            if (responseVO != null) {
                switch ((int) responseVO.getCode()) {
                    case 0:
                        if (AppUtil.isOnline(getActivity())) {
                            try {
                                // The loader was hidden just before this call; makeLoginRequest
                                // shows it again for the second request.
                                makeLoginRequest();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            AppUtil.showToast(getActivity(), getString(R.string.networkError));
                        }
                        break;

                    case -1:
                        AppUtil.showToast(getActivity(), getString(R.string.responseFailureAddNutritionVitals));
                        break;
                    case 501:
                        AppUtil.showToast(getActivity(), getString(R.string.responseServerError));
                        break;
                    case 500:
                        AppUtil.showToast(getActivity(), getString(R.string.responseNotLoggedIn));
                        break;
                }
            }
        }
    }

    // ********************************************** End of update vitals ***********************************************


    public static class MyDialogFragment extends DialogFragment {

        /**
         * Set in onCreateDialog, which the DialogFragment runs before onCreateView when it is
         * shown as a dialog, so onCreateView can read it.
         */
        VitalListVO mVitalListVO;

        /**
         * Create a new instance of MyDialogFragment, providing the list
         * position as an argument.
         */
        public static MyDialogFragment newInstance(int position) {
            // The position is kept in the arguments bundle, so it survives the fragment being
            // recreated.
            MyDialogFragment f = new MyDialogFragment();

            // Supply the position as an argument.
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
            // The row is fetched by position from the current adapter, so the adapter must still
            // have the same rows as when the row was tapped.
            mVitalListVO = (VitalListVO) mListView.getAdapter().getItem(getArguments().getInt("position"));
            dialog.setTitle(mVitalListVO.getContent());
            return dialog;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            final View view = inflater.inflate(R.layout.fragment_dialog_add_vitals, container, false);
            final TextView lablename = (TextView) view.findViewById(R.id.lbl_name);
            final Button addButton = (Button) view.findViewById(R.id.add_vital_button);
            final EditText valueEditText = (EditText) view.findViewById(R.id.txt_value);
            // Both the label and the hint show the row's display name.
            lablename.setText("" + mVitalListVO.getContent());
            valueEditText.setHint(mVitalListVO.getContent());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                // The keyboard type is set from the schema before any text is put into the field.
                setEditTextAttributes(view, valueEditText, mVitalListVO.getRecordSchemaAttributes());
            }
            // Appends the current measure, which the builders never leave null; when that measure
            // is non-empty, setText below replaces it with the same text.
            valueEditText.append(mVitalListVO.getMeasure());
            if (mVitalListVO != null && !mVitalListVO.getMeasure().isEmpty()) {
                valueEditText.setText(mVitalListVO.getMeasure());
                // Digit and length filters are attached only when the row already has a value, and
                // they act only on later edits, not on the text already set. An empty row gets no
                // such filter, so only its schema keyboard type limits entry.
                validateVitals(valueEditText, mVitalListVO);
                valueEditText.requestFocus();
            }
            // Watch for button clicks.
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event name is built from the upper-cased key; for example, "heartRate"
                    // becomes "VITAL_HEARTRATE_CLICKED".
                    BaseLogAnalyticsEvents.createCustomEvent("VITAL_" + mVitalListVO.getShcema_key().toUpperCase().trim() + "_CLICKED");
                    // Only a changed value marks the row new. For example, a measure of "70"
                    // edited to "72" is stored and enables submit, while pressing Add with "70"
                    // unchanged just closes the dialog.
                    if (!TextUtils.equals(valueEditText.getText(), mVitalListVO.getMeasure())) {
                        mVitalListVO.setNewValue(true);
                        mVitalListVO.setMeasure(valueEditText.getText().toString());
                        ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
                    }
                    if (getDialog() != null)
                        getDialog().dismiss();
                }
            });
            return view;
        }

        /**
         * Chooses the keyboard from the schema's regex description, trimmed and compared without
         * case: "Decimal" gives a number pad that allows a decimal point, and "Numeric" gives a
         * number pad without one. A null attribute or any other description leaves the field's
         * input type as it is.
         */
        private void setEditTextAttributes(View view, EditText editText, RecordSchemaAttributes recordSchemaAttribute) {
            if (recordSchemaAttribute != null && !TextUtils.isEmpty(recordSchemaAttribute.getRegExDescription())) {
                if ("Decimal".equalsIgnoreCase(recordSchemaAttribute.getRegExDescription().trim())) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    }
                } else if ("Numeric".equalsIgnoreCase(recordSchemaAttribute.getRegExDescription().trim())) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                }
            }

        }
    }
}
