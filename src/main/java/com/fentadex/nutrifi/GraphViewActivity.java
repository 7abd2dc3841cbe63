/*
 * Shows one vital sign from the patient's fitness records as a line chart. onCreate reads the
 * chosen type from the intent, then queues the Volley GET built by getHealthRecordCollection. The
 * response listener parses and sorts the records, turns the values for that type into numbered
 * chart entries and, for most types, saves each entry's date under a preference key made of the
 * type and its number. setDateData then installs the entries and a MyXAxisValueFormatter, which
 * reads those saved dates back to label the x axis, so the saves have to happen before the chart
 * is drawn. The type field is shared state that both the listener and the formatter depend on.
 */
package com.fentadex.nutrifi;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fentadex.nutrifi.util.AppUtil;
import com.fentadex.nutrifi.util.AppVolley;
import com.fentadex.nutrifi.util.Log;
import com.fentadex.nutrifi.vo.HealthRecordCollection;
import com.fentadex.nutrifi.vo.UserInfoVO;
import com.fentadex.pnataraj.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class GraphViewActivity extends AppCompatActivity {
    /**
     * Chart that setDateData fills; MyXAxisValueFormatter labels its x axis.
     */
    LineChart line_graph;
    RequestQueue mRequestQueue;
    /**
     * Vital key picked by the launching screen: it selects the branch in onResponse, the map key
     * read from each record, and the prefix of the date-label preference keys.
     */
    String type = "";
    /**
     * Display name shown in tv_type; it is used only for that heading and for logging.
     */
    String type_name = "";
    TextView tv_type;

    /**
     * Sets up the toolbar and views, takes the vital type from the intent, then starts the single
     * network request; all charting happens later in its listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.graph_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the up arrow; the navigation listener below closes the activity rather than
        // navigating to a parent screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        line_graph = (LineChart) findViewById(R.id.chart1);
        tv_type = findViewById(R.id.tv_type);
        if (getIntent() != null) {
            // The response listener calls type.equals, so the launching screen must supply the
            // "type" extra.
            type = getIntent().getStringExtra("type");
            type_name = getIntent().getStringExtra("type_name");
            Log.e("type-->", type);
            Log.e("type_name-->", type_name);
            tv_type.setText(type_name);

        }

        // Volley
        mRequestQueue = AppVolley.getRequestQueue();
        // The request runs asynchronously, and Volley delivers its result on the main thread; the
        // chart stays empty until the listener calls setDateData.
        mRequestQueue.add(getHealthRecordCollection(this));

    }

    //For Api Call
    private StringRequest getHealthRecordCollection(final Context context) {
        Log.d("GraphViewActivity", "getHealthRecordCollection");
        // Only the FitnessVitals record type is asked for, with max 20 and offset 0, and no later
        // page is fetched. The chart therefore covers only what this one response returns,
        // whatever vital is selected.
        String szServerUrl = "https://www.server.example/healthRecordCollection/get" + "?" + "patientId=" + AppUtil.getLoggedInPatientId(this) + "&" + "recordType=" + "FitnessVitals" + "&" + "max=" + 20 + "&" + "offset=" + 0;
        Log.d("GraphViewActivity", "szServerUrl - " + szServerUrl);
        StringRequest strReq = new StringRequest(com.android.volley.Request.Method.GET, szServerUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("GraphViewActivity", "getHealthRecordCollection response : " + response);

                // A null body only shows the "No data found" toast; a reply that says there are no
                // records takes a different path just below.
                if (null != response) {
                    List<HealthRecordCollection> healthRecordCollectionList;
                    // The server sends this sentinel text instead of JSON when there is nothing to
                    // show, and it is matched case-insensitively. It becomes an empty list, so the
                    // chosen branch still runs and, for charted types, draws an empty chart.
                    if (!response.equalsIgnoreCase("No Records found"))
                    {
                        // The anonymous TypeToken subclass keeps the generic element type that
                        // erasure would drop, so Gson builds HealthRecordCollection objects rather
                        // than raw maps.
                        Type searchType = new TypeToken<Collection<HealthRecordCollection>>() {}.getType();
                        healthRecordCollectionList = AppUtil.getGson().fromJson(response, searchType);
                        Log.d("GraphViewActivity", "healthRecordCollectionList size : " + healthRecordCollectionList.size());
                        // Sorting by start date, oldest first, fixes the order in which entries
                        // get their x numbers, so x = 1 is the earliest kept record. A pair in
                        // which either start date is null compares as equal.
                        Collections.sort(healthRecordCollectionList, new Comparator<HealthRecordCollection>() {
                            @Override
                            public int compare(HealthRecordCollection lhs, HealthRecordCollection rhs) {
                                if(lhs.getStartDate() != null && rhs.getStartDate() != null) {
                                    return lhs.getStartDate().compareTo(rhs.getStartDate());
                                }
                                return 0;
                            }
                        });
                    }
                    else
                    {
                        healthRecordCollectionList = new ArrayList<>();
                    }
                    // The profile supplies the date of birth that getAgeInDays needs in the
                    // metabolicAge branch and in the branches from respiratoryRate to temperature.
                    UserInfoVO profileDetails = AppUtil.getProfileDetailsFromDB(context);
                    Log.e("healthRecordCollectionList", healthRecordCollectionList.size() + "");

                    // Each branch reads the record map entry whose key equals type. The weight,
                    // height and headCircumference branches are written out separately, but they
                    // follow the same steps as most of the nested branches below.
                    if (type.equals("weight")) {
                        Log.e("type 1", type);
                        double value = 0;
                        long lastUpdate = 0;
                        ArrayList<Entry> yValues = new ArrayList<>();
                        String returnValue = "";
                        int count = 0;
                        for (int i = 0; i < healthRecordCollectionList.size(); i++) {

                            // The last-updated date is read for every record before the value
                            // check, so each record must carry one. It becomes that point's x-axis
                            // label.
                            lastUpdate = healthRecordCollectionList.get(i).getLastUpdated().getTime();

                            returnValue = healthRecordCollectionList.get(i).getHealthRecord().get("weight");
                            // Records without this key, or with an empty value, are skipped and
                            // take no x number.
                            if (returnValue != null && !TextUtils.isEmpty(returnValue)) {
                                value = 0;
                                // A value that fails to parse is still plotted: value stays 0, so
                                // for example "n/a" gives a point with y = 0.
                                try {
                                    value = Double.parseDouble(returnValue);
                                } catch (Exception e) {
                                }
                                Log.e("days--->", lastUpdate + " , " + value);
                                // x positions run 1, 2, 3 and so on over kept records only.
                                // Example: three sorted records with weights "70", "" and "72"
                                // give entries (1, 70) and (2, 72), because the empty one does not
                                // advance count.
                                yValues.add(new Entry(++count, (float) value));
                                // Saves the formatted last-updated date under type plus count, for
                                // example "weight2". That is exactly the key MyXAxisValueFormatter
                                // builds when the axis asks for the label at x = 2.
                                AppUtil.getSPChart(GraphViewActivity.this).edit().putString(type + count, getDate(lastUpdate)).apply();
                            }
                        }
                        Log.e("dataPoints_weight_actual", "" + yValues.size());
                        // Runs even when no entry was added, so an empty list still replaces the
                        // chart data.
                        setDateData(yValues, type);
                    } else if (type.equals("height")) {
                        Log.e("type 2", type);
                        int count = 0;
                        double value = 0;
                        long lastUpdate = 0;
                        ArrayList<Entry> yValues = new ArrayList<>();
                        String returnValue = "";
                        for (int i = 0; i < healthRecordCollectionList.size(); i++) {
                            lastUpdate = healthRecordCollectionList.get(i).getLastUpdated().getTime();

                            // Same steps as the weight branch, reading the "height" key and saving
                            // labels as height1, height2 and so on.
                            returnValue = healthRecordCollectionList.get(i).getHealthRecord().get("height");

                            if (returnValue != null && !TextUtils.isEmpty(returnValue)) {
                                value = 0;
                                try {
                                    value = Double.parseDouble(returnValue);
                                } catch (Exception e) {
                                }
                                Log.e("days--->", lastUpdate + " , " + value);
                                yValues.add(new Entry(++count, (float) value));
                                AppUtil.getSPChart(GraphViewActivity.this).edit().putString(type + count, getDate(lastUpdate)).apply();
                            }
                        }
                        Log.e("dataPoints_weight_actual", "" + yValues.size());
                        setDateData(yValues, type);
                    } else if (type.equals("headCircumference")) {
                        Log.e("type 3", type);
                        int count = 0;
                        double value = 0;
                        long lastUpdate = 0;
                        ArrayList<Entry> yValues = new ArrayList<>();
                        String returnValue = "";
                        for (int i = 0; i < healthRecordCollectionList.size(); i++) {

                            lastUpdate = healthRecordCollectionList.get(i).getLastUpdated().getTime();

                            // Same steps again for "headCircumference", with label keys
                            // headCircumference1, headCircumference2 and so on.
                            returnValue = healthRecordCollectionList.get(i).getHealthRecord().get("headCircumference");
                            if (returnValue != null && !TextUtils.isEmpty(returnValue)) {
                                value = 0;
                                try {
                                    value = Double.parseDouble(returnValue);
                                } catch (Exception e) {
                                }
                                Log.e("days--->", lastUpdate + " , " + value);
                                yValues.add(new Entry(++count, (float) value));
                                AppUtil.getSPChart(GraphViewActivity.this).edit().putString(type + count, getDate(lastUpdate)).apply();
                            }
                        }
                        Log.e("dataPoints_headcf_actual", "" + yValues.size());
                        setDateData(yValues, type);
                    } else {
                        Log.e("type 0", type);
                        // days and count are shared by the nested branches below. They are
                        // declared afresh for each response, so numbering restarts at 1 every time
                        // data arrives.
                        int days, count = 0;
                        double value = 0;
                        long lastUpdate = 0;
                        String returnValue = "";
                        ArrayList<Entry> yValues = new ArrayList<>();
                        if (type.equals("neckCircumference")) {
                            for (int i = 0; i < healthRecordCollectionList.size(); i++) {
                                lastUpdate = healthRecordCollectionList.get(i).getLastUpdated().getTime();
                                // Like the weight branch, keyed by "neckCircumference" for both
                                // the record value and the label prefix.
                                returnValue = healthRecordCollectionList.get(i).getHealthRecord().get("neckCircumference");
                                if (returnValue != null && !TextUtils.isEmpty(returnValue)) {
                                    value = 0;
                                    try {
                                        value = Double.parseDouble(returnValue);
                                    } catch (Exception e) {
                                    }
                                    Log.e("days--->", lastUpdate + " , " + value);
                                    yValues.add(new Entry(++count, (float) value));
                                    AppUtil.getSPChart(GraphViewActivity.this).edit().putString(type + count, getDate(lastUpdate)).apply();
                                }
                            }
                            setDateData(yValues, type);

                        } else if (type.equals("metabolicAge")) {
                            for (int i = 0; i < healthRecordCollectionList.size(); i++) {
                                // This is the only branch whose x value is the age in whole days
                                // at the record's start date rather than a running count, and it
                                // saves no date labels. The formatter therefore looks up keys made
                                // of "metabolicAge" and that day count.
                                days = getAgeInDays(profileDetails.getDateOfBirth(), healthRecordCollectionList.get(i).getStartDate());

                                returnValue = healthRecordCollectionList.get(i).getHealthRecord().get("metabolicAge");
                                if (returnValue != null && !TextUtils.isEmpty(returnValue)) {
                                    value = 0;

                                    try {
                                        value = Double.parseDouble(returnValue);
                                    } catch (Exception e) {
                                    }
                                    Log.e("days--->", days + " , " + value);
                                    // Because of the start-date sort, x values rise with the
                                    // records when both dates are present. A missing date gives x
                                    // = 0, which the formatter labels "0".
                                    yValues.add(new Entry(days, (float) value));
                                }
                            }
                            setDateData(yValues, type);
                        } else if (type.equals("waistCircumference")) {
                            for (int i = 0; i < healthRecordCollectionList.size(); i++) {
                                lastUpdate = healthRecordCollectionList.get(i).getLastUpdated().getTime();
                                // Running-count branch like the weight branch, keyed by
                                // "waistCircumference".
                                returnValue = healthRecordCollectionList.get(i).getHealthRecord().get("waistCircumference");
                                if (returnValue != null && !TextUtils.isEmpty(returnValue)) {
                                    value = 0;

                                    try {
                                        value = Double.parseDouble(returnValue);
                                    } catch (Exception e) {
                                    }
                                    Log.e("days--->", lastUpdate + " , " + value);
                                    yValues.add(new Entry(++count, (float) value));
                                    AppUtil.getSPChart(GraphViewActivity.this).edit().putString(type + count, getDate(lastUpdate)).apply();
                                }
                            }

                            setDateData(yValues, type);
                        } else if (type.equals("hipCircumference")) {
                            for (int i = 0; i < healthRecordCollectionList.size(); i++) {
                                lastUpdate = healthRecordCollectionList.get(i).getLastUpdated().getTime();
                                // Running-count branch keyed by "hipCircumference"; label keys are
                                // hipCircumference1, hipCircumference2 and so on.
                                returnValue = healthRecordCollectionList.get(i).getHealthRecord().get("hipCircumference");
                                if (returnValue != null && !TextUtils.isEmpty(returnValue)) {
                                    value = 0;

                                    try {
                                        value = Double.parseDouble(returnValue);
                                    } catch (Exception e) {
                                    }
                                    Log.e("days--->", lastUpdate + " , " + value);
                                    yValues.add(new Entry(++count, (float) value));
                                    AppUtil.getSPChart(GraphViewActivity.this).edit().putString(type + count, getDate(lastUpdate)).apply();
                                }
                            }

                            setDateData(yValues, type);
                        } else if (type.equals("BPSystolic")) {
                            for (int i = 0; i < healthRecordCollectionList.size(); i++) {
                                lastUpdate = healthRecordCollectionList.get(i).getLastUpdated().getTime();
                                // Running-count branch keyed by "BPSystolic", so systolic readings
                                // are charted on their own line.
                                returnValue = healthRecordCollectionList.get(i).getHealthRecord().get("BPSystolic");
                                if (returnValue != null && !TextUtils.isEmpty(returnValue)) {
                                    value = 0;

                                    try {
                                        value = Double.parseDouble(returnValue);
                                    } catch (Exception e) {
                                    }
                                    Log.e("days--->", lastUpdate + " , " + value);
                                    yValues.add(new Entry(++count, (float) value));
                                    AppUtil.getSPChart(GraphViewActivity.this).edit().putString(type + count, getDate(lastUpdate)).apply();
                                }
                            }
                            setDateData(yValues, type);
                        } else if (type.equals("BPDiostolic")) {
                            for (int i = 0; i < healthRecordCollectionList.size(); i++) {
                                lastUpdate = healthRecordCollectionList.get(i).getLastUpdated().getTime();
                                // Both the record key and the launching type must be the exact
                                // string "BPDiostolic" for this branch to chart anything.
                                returnValue = healthRecordCollectionList.get(i).getHealthRecord().get("BPDiostolic");
                                if (returnValue != null && !TextUtils.isEmpty(returnValue)) {
                                    value = 0;

                                    try {
                                        value = Double.parseDouble(returnValue);
                                    } catch (Exception e) {
                                    }
                                    Log.e("days--->", lastUpdate + " , " + value);
                                    yValues.add(new Entry(++count, (float) value));
                                    AppUtil.getSPChart(GraphViewActivity.this).edit().putString(type + count, getDate(lastUpdate)).apply();
                                }
                            }
                            setDateData(yValues, type);
                        } else if (type.equals("heartRate")) {
                            for (int i = 0; i < healthRecordCollectionList.size(); i++) {
                                lastUpdate = healthRecordCollectionList.get(i).getLastUpdated().getTime();
                                // Running-count branch keyed by "heartRate", labelled by
                                // last-updated date like the others.
                                returnValue = healthRecordCollectionList.get(i).getHealthRecord().get("heartRate");
                                if (returnValue != null && !TextUtils.isEmpty(returnValue)) {
                                    value = 0;

                                    try {
                                        value = Double.parseDouble(returnValue);
                                    } catch (Exception e) {
                                    }
                                    Log.e("days--->", lastUpdate + " , " + value);
                                    yValues.add(new Entry(++count, (float) value));
                                    AppUtil.getSPChart(GraphViewActivity.this).edit().putString(type + count, getDate(lastUpdate)).apply();
                                }
                            }
                            setDateData(yValues, type);
                        } else if (type.equals("respiratoryRate")) {
                            for (int i = 0; i < healthRecordCollectionList.size(); i++) {
                                // From here to the temperature branch, days is computed only for
                                // the log line. The x value is still the running count, and labels
                                // still come from lastUpdated.
                                days = getAgeInDays(profileDetails.getDateOfBirth(), healthRecordCollectionList.get(i).getStartDate());
                                lastUpdate = healthRecordCollectionList.get(i).getLastUpdated().getTime();
                                returnValue = healthRecordCollectionList.get(i).getHealthRecord().get("respiratoryRate");
                                if (returnValue != null && !TextUtils.isEmpty(returnValue)) {
                                    value = 0;

                                    try {
                                        value = Double.parseDouble(returnValue);
                                    } catch (Exception e) {
                                    }
                                    Log.e("days--->", days + " , " + value);
                                    yValues.add(new Entry(++count, (float) value));
                                    AppUtil.getSPChart(GraphViewActivity.this).edit().putString(type + count, getDate(lastUpdate)).apply();
                                }
                            }
                            setDateData(yValues, type);
                        } else if (type.equals("SPO2")) {
                            for (int i = 0; i < healthRecordCollectionList.size(); i++) {
                                // As in respiratoryRate, the age in days is only logged; x comes
                                // from count.
                                days = getAgeInDays(profileDetails.getDateOfBirth(), healthRecordCollectionList.get(i).getStartDate());
                                lastUpdate = healthRecordCollectionList.get(i).getLastUpdated().getTime();
                                returnValue = healthRecordCollectionList.get(i).getHealthRecord().get("SPO2");
                                if (returnValue != null && !TextUtils.isEmpty(returnValue)) {
                                    value = 0;

                                    try {
                                        value = Double.parseDouble(returnValue);
                                    } catch (Exception e) {
                                    }
                                    Log.e("days--->", days + " , " + value);
                                    yValues.add(new Entry(++count, (float) value));
                                    AppUtil.getSPChart(GraphViewActivity.this).edit().putString(type + count, getDate(lastUpdate)).apply();
                                }
                            }
                            setDateData(yValues, type);
                        } else if (type.equals("fastingBloodSugar")) {
                            for (int i = 0; i < healthRecordCollectionList.size(); i++) {
                                // Same pattern for "fastingBloodSugar": days is logged, and points
                                // are numbered by count.
                                days = getAgeInDays(profileDetails.getDateOfBirth(), healthRecordCollectionList.get(i).getStartDate());
                                lastUpdate = healthRecordCollectionList.get(i).getLastUpdated().getTime();
                                returnValue = healthRecordCollectionList.get(i).getHealthRecord().get("fastingBloodSugar");
                                if (returnValue != null && !TextUtils.isEmpty(returnValue)) {
                                    value = 0;

                                    try {
                                        value = Double.parseDouble(returnValue);
                                    } catch (Exception e) {
                                    }
                                    Log.e("days--->", days + " , " + value);
                                    yValues.add(new Entry(++count, (float) value));
                                    AppUtil.getSPChart(GraphViewActivity.this).edit().putString(type + count, getDate(lastUpdate)).apply();
                                }
                            }
                            setDateData(yValues, type);
                        } else if (type.equals("randomBloodSugar")) {
                            for (int i = 0; i < healthRecordCollectionList.size(); i++) {
                                // Same pattern for "randomBloodSugar", with label keys
                                // randomBloodSugar1, randomBloodSugar2 and so on.
                                days = getAgeInDays(profileDetails.getDateOfBirth(), healthRecordCollectionList.get(i).getStartDate());
                                lastUpdate = healthRecordCollectionList.get(i).getLastUpdated().getTime();
                                returnValue = healthRecordCollectionList.get(i).getHealthRecord().get("randomBloodSugar");
                                if (returnValue != null && !TextUtils.isEmpty(returnValue)) {
                                    value = 0;

                                    try {
                                        value = Double.parseDouble(returnValue);
                                    } catch (Exception e) {
                                    }
                                    Log.e("days--->", days + " , " + value);
                                    yValues.add(new Entry(++count, (float) value));
                                    AppUtil.getSPChart(GraphViewActivity.this).edit().putString(type + count, getDate(lastUpdate)).apply();
                                }
                            }
                            setDateData(yValues, type);
                        } else if (type.equals("temperature")) {
                            for (int i = 0; i < healthRecordCollectionList.size(); i++) {
                                // Same pattern for "temperature"; a non-numeric reading plots as
                                // 0.
                                days = getAgeInDays(profileDetails.getDateOfBirth(), healthRecordCollectionList.get(i).getStartDate());
                                lastUpdate = healthRecordCollectionList.get(i).getLastUpdated().getTime();
                                returnValue = healthRecordCollectionList.get(i).getHealthRecord().get("temperature");
                                if (returnValue != null && !TextUtils.isEmpty(returnValue)) {
                                    value = 0;

                                    try {
                                        value = Double.parseDouble(returnValue);
                                    } catch (Exception e) {
                                    }
                                    Log.e("days--->", days + " , " + value);
                                    yValues.add(new Entry(++count, (float) value));
                                    AppUtil.getSPChart(GraphViewActivity.this).edit().putString(type + count, getDate(lastUpdate)).apply();
                                }
                            }
                            setDateData(yValues, type);
                        } else if (type.equals("ECGReading")) {
                            for (int i = 0; i < healthRecordCollectionList.size(); i++) {
                                lastUpdate = healthRecordCollectionList.get(i).getLastUpdated().getTime();
                                // ECGReading is charted as one number per record, like the others;
                                // a reading that does not parse as a double plots as 0.
                                returnValue = healthRecordCollectionList.get(i).getHealthRecord().get("ECGReading");
                                if (returnValue != null && !TextUtils.isEmpty(returnValue)) {
                                    value = 0;

                                    try {
                                        value = Double.parseDouble(returnValue);
                                    } catch (Exception e) {
                                    }
                                    Log.e("days--->", lastUpdate + " , " + value);
                                    yValues.add(new Entry(++count, (float) value));
                                    AppUtil.getSPChart(GraphViewActivity.this).edit().putString(type + count, getDate(lastUpdate)).apply();
                                }
                            }
                            setDateData(yValues, type);
                        } else if (type.equals("sleepTime")) {
                            // sleepTime and wakeUpTime return without calling setDateData, so the
                            // chart keeps no data. Any other unlisted type also falls through
                            // without drawing.
                            return;
                        } else if (type.equals("wakeUpTime")) {
                            return;
                        }
                    }

                } else {
                    // Shows a toast and leaves the chart untouched.
                    AppUtil.showToast(context, "No data found");
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure only logs and shows the network-error toast; nothing here retries
                // beyond Volley's own retry policy.
                Log.d("GraphViewActivity", "getHealthRecordCollection error response : " + error.getMessage());
                AppUtil.showToast(context, context.getResources().getString(R.string.networkError));
            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Starts from Volley's default headers and returns whatever map addHeadersForApp
                // gives back, so that helper decides the final header set.
                Map<String, String> headers = super.getHeaders();
                headers = AppUtil.addHeadersForApp(GraphViewActivity.this, headers);
                return headers;
            }
        };
        return strReq;

    }

    /**
     * Formats epoch milliseconds with the "MMM dd yyyy" pattern in the default locale and time
     * zone. The formatter parses with the same pattern, so stored labels round-trip. Returns an
     * empty string if formatting throws.
     */
    public static String getDate(long milliSeconds) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("MMM dd yyyy");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(milliSeconds);
            return formatter.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private int getAgeInDays(Date dob, Date recordDate) {
        int days = 0;
        // Whole days from birth to the record's start date, or 0 when either date is missing. The
        // division truncates, so 36 hours counts as 1 day and 47 hours still counts as 1.
        if (dob != null && recordDate != null) {
            // The divisor is 86,400,000, which fits in an int. A record dated before the birth
            // date gives a negative count truncated toward zero, so 36 hours early gives -1.
            days = (int) ((recordDate.getTime() - dob.getTime()) / (1000 * 60 * 60 * 24));
        }
        Log.d("days-->", days + "");
        return days;
    }

    /**
     * Replaces the chart's data with one filled line built from entries and attaches a formatter
     * for vitalType. It has to run after the label keys for vitalType are saved, because the
     * labels are read while the chart draws.
     */
    private void setDateData(ArrayList<Entry> entries, String vitalType) {
        android.util.Log.d("setDateData>>>>>s", "setDateData>>>>>s");
        final XAxis xAxis = line_graph.getXAxis();
        Description description = line_graph.getDescription();
        description.setEnabled(false);
        android.util.Log.e("count###day", "" + entries.size());
        android.util.Log.e("type###", "" + vitalType);

        // Asks for about four labels without forcing the count, so the library may place labels
        // between entries. The formatter truncates those positions, so 2.5 becomes 2.
        xAxis.setLabelCount(4, false);
        xAxis.setDrawGridLines(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // A new formatter is created on each call and captures vitalType, so labels are read only
        // from that type's keys.
        xAxis.setValueFormatter(new MyXAxisValueFormatter(vitalType));

        LineDataSet set1;
        // create a dataset and give it a label
        set1 = new LineDataSet(entries, "Last Updated");

        // Values are plotted against the left y axis.
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setFillAlpha(90);
        set1.setColor(Color.parseColor("#43aed7"));
        set1.setCircleColor(Color.parseColor("#43aed7"));
        set1.setLineWidth(2f);
        set1.setCircleRadius(3f);
        set1.setDrawCircleHole(false);
        set1.setValueTextSize(10f);

        // Fills the area under the line, using the fill alpha set above.
        set1.setDrawFilled(true);


        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1); // add the data sets

        // create a data object with the data sets
        LineData data = new LineData(dataSets);
        // setData replaces any earlier data set. The invalidate call below triggers the redraw,
        // and the formatter runs during that redraw.
        line_graph.setData(data);
        // Draws each point's numeric value next to it.
        data.setDrawValues(true);


        line_graph.invalidate();
        android.util.Log.d("xAxis.mEntries", Arrays.toString(xAxis.mEntries));

    }

    /**
     * Non-static inner class, so it can use the activity as the context for reading the chart
     * preferences.
     */
    public class MyXAxisValueFormatter implements IAxisValueFormatter {
        String typeis = "";

        public MyXAxisValueFormatter(String type) {
            typeis = type;

        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // "value" represents the position of the label on the axis (x or y)
            int position = (int) value;
            String valueGraph = "0";
            android.util.Log.d("value>>", "" + position);
            // Counts start at 1, so 0 and -1 never have a saved label and return "0" at once.
            // Positions below -1 still go to the lookup.
            if (position != 0 && position != -1) {
                SimpleDateFormat dFormat = new SimpleDateFormat("MMM dd yyyy");

                try {
                    android.util.Log.e("key value from sp - ", AppUtil.getSPChart(GraphViewActivity.this).getString(typeis + position, "0"));
                    // The default "0" doubles as the not-found marker, so a missing key leaves
                    // valueGraph as "0".
                    if (!AppUtil.getSPChart(GraphViewActivity.this).getString(typeis + position, "0").equals("0"))
                        valueGraph = dFormat.format(dFormat.parse(AppUtil.getSPChart(GraphViewActivity.this).getString(typeis + position, "0")));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                android.util.Log.d("returnValue", valueGraph);
                return valueGraph;
            } else {
                android.util.Log.e("ERROR value>>", "" + position);
                return "0";
            }
        }
    }

}
