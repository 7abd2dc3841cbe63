/*
 * Lists the logged-in patient's appointments and handles the result of a Razorpay payment. Each
 * resume, and each date chosen in the picker, asks the server for the patient's appointment list
 * through VolleyRequester. The reply returns through onTaskFinished, where the list is sorted by
 * appointment time, written to the local database and bound to the RecyclerView; an empty list
 * shows a status text instead. A successful payment posts the Razorpay ids to a payment status
 * endpoint. If that reply carries code 0 and paymentStatus 1, the static appointmentId goes to a
 * second endpoint, and a code 0 reply there opens a success dialog whose buttons fetch the list
 * again.
 */
package com.fentadex.nutrifi;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fentadex.nutrifi.adapters.AppointmentsAdapter_v2;
import com.fentadex.nutrifi.database.DatabaseHandler;
import com.fentadex.nutrifi.firebase.BaseLogAnalyticsEvents;
import com.fentadex.nutrifi.firebase.FireBaseEvents;
import com.fentadex.nutrifi.util.AppUtil;
import com.fentadex.nutrifi.util.AppVolley;
import com.fentadex.nutrifi.util.TaskListner;
import com.fentadex.nutrifi.util.VolleyRequester;
import com.fentadex.nutrifi.vo.AppointmentQueueVO;
import com.fentadex.nutrifi.vo.ResponseVO;
import com.fentadex.pnataraj.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AppointmentListActivity extends AppCompatActivity implements TaskListner,
    PaymentResultWithDataListener {
    private RecyclerView recyclerView;
    private TextView text_status;
    /**
     * Built anew by pickAppointmentDate each time it runs. The date listener cancels this field,
     * so the listener relies on the picker having been opened through that method.
     */
    private DatePickerDialog mAppointmentDatePickerDialog;
    /**
     * Created by the first payment status request and reused by later ones. Both listeners of that
     * request hide it through dismissProgressDialog.
     */
    private Dialog progressDialog;
    /**
     * Overwritten from app_date_cal at the start of every list fetch.
     */
    Date date;
    /**
     * Opened in onCreate before any fetch can finish, because onTaskFinished writes fetched
     * appointments through it.
     */
    DatabaseHandler dh;
    /**
     * Starts at the current date and time when the activity is created and keeps the last picked
     * day. It seeds the picker and is the date that getAppointmentsData reads.
     */
    Calendar app_date_cal = Calendar.getInstance();
    /**
     * Static, so every instance of this activity shares it. updatePaymentInfo is called with
     * appointmentId, so it must hold the appointment being paid for before a payment result
     * arrives.
     */
    public static long appointmentId, patientId;
    // Updates appointment date
    private DatePickerDialog.OnDateSetListener mAppointmentDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                // Logged before the set call, so this shows the previously selected date, not the
                // one just picked.
                Log.d(">>>", "DP : Appointment Calender Time = " + app_date_cal.getTime());
                // DatePicker months are zero-based like Calendar.MONTH, so the value passes
                // straight through. The hour and minute already in the calendar are kept.
                app_date_cal.set(year, month, day);
                mAppointmentDatePickerDialog.cancel();
                // Fetches again so the list reflects the newly chosen day.
                getAppointmentsData();
            }
        };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_list);
        // Must run before any fetch completes, because onTaskFinished calls
        // insertAppointmentDetails on this handle.
        dh = DatabaseHandler.dbInit(this);

        recyclerView = findViewById(R.id.recyclerView);
        text_status = findViewById(R.id.text_status);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

                BaseLogAnalyticsEvents.createCustomEvent(
                    FireBaseEvents.BOOK_APPOINTMENT_FAB_CLICKED);
                // A resource value picks the booking screen. A value of 2 opens the empty add
                // screen. Any other value falls through to the is_clinic check: clinics go to the
                // doctors list, and other builds log a second event and open the add screen
                // directly.
                int app_view_type = getResources().getInteger(R.integer.appointment_view_type);

                if (app_view_type == 2) {
                    Intent i = new Intent(AppointmentListActivity.this,
                        AddAppointmentActivityEmpty.class);
                    startActivity(i);
                } else {
                    boolean is_clinic = getResources().getBoolean(R.bool.is_clinic);
                    if (is_clinic) {

                        Intent i =
                            new Intent(AppointmentListActivity.this, DoctorsListActivity.class);
                        startActivity(i);
                    } else {

                        BaseLogAnalyticsEvents.createCustomEvent(
                            FireBaseEvents.BOOK_APPOINTMENT_CLICKED);

                        Intent i =
                            new Intent(AppointmentListActivity.this, AddAppointmentActivity.class);
                        startActivity(i);
                    }
                }
            }
        });
        // getSupportActionBar returns the toolbar only after setSupportActionBar has run, so this
        // call must stay after that line.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Refetches on every return to this screen, so an appointment booked from the FAB screens
     * shows up when the user comes back.
     */
    @Override protected void onResume() {
        super.onResume();
        // Only exceptions thrown while the request is being built are caught here. Network
        // failures arrive later through the listener instead.
        try {
            getAppointmentsData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // To get the Appointment Data From server.
    private void getAppointmentsData() {
        // Snapshots the selected day into the shared field.
        date = app_date_cal.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat displayFormat = new SimpleDateFormat("dd MMM yyyy, EEE");
        // The two patterns give month/day/year and day, short month name, year and weekday. Both
        // strings are only logged.
        String newFormattedDate = dateFormat.format(date);
        String shownewFormattedDate = displayFormat.format(date);
        Log.e("newFormattedDate", "" + newFormattedDate);
        Log.e("shownewFormattedDate", "" + shownewFormattedDate);
        // The request map carries only the logged-in patient id.
        HashMap<String, String> reqMap = new HashMap<>();
        reqMap.put("patientId",
            String.valueOf(AppUtil.getLoggedInPatientId(getApplicationContext())));
        VolleyRequester requester = new VolleyRequester(AppointmentListActivity.this);
        // Request code 0. The reply comes back through onTaskFinished with this path as its
        // action, so the switch there must use exactly the same string.
        requester.StringRequester("/patientWebservices/getPatientAppointmentsList", Request.Method.GET,
            reqMap, 0);
    }

    // Shows a date picker for the appointment date.
    public void pickAppointmentDate(View view) {
        mAppointmentDatePickerDialog = new DatePickerDialog(AppointmentListActivity.this,
            mAppointmentDateSetListener, app_date_cal.get(Calendar.YEAR),
            app_date_cal.get(Calendar.MONTH), app_date_cal.get(Calendar.DAY_OF_MONTH));
        mAppointmentDatePickerDialog.show();
    }

    /**
     * Receives VolleyRequester results. The action is the endpoint path, and any path other than
     * the appointments list is ignored.
     */
    @Override public void onTaskFinished(String action, String response, int apirequestCode) {
        Log.e("methodName", "" + action);
        Log.e("response", "--->" + response);
        switch (action) {
            case "/patientWebservices/getPatientAppointmentsList":
                Log.d("AppointmentListActivity",
                    "my getAppointmentsList response : " + response);
                // A null response is treated as a network failure and shown as a toast, with no
                // change to the list.
                if (response != null) {
                    // Gson maps the JSON body onto ResponseVO. The appointments are then read from
                    // its list field.
                    ResponseVO resVO = new Gson().fromJson(response, ResponseVO.class);
                    List<AppointmentQueueVO> appointmentQueueVOList = resVO.getAppointments();
                    // A null or empty list shows the status text and skips sorting, caching and
                    // binding.
                    if (appointmentQueueVOList != null && appointmentQueueVOList.size() > 0) {
                        Log.d("AppointmentListActivity",
                            "appointments postsList : " + appointmentQueueVOList.size());
                        text_status.setVisibility(View.GONE);

                        // Sorts in ascending order by the natural ordering of
                        // getTimeOfAppointment, so the earliest appointment appears first in the
                        // cache and on screen.
                        Collections.sort(appointmentQueueVOList,
                            new Comparator<AppointmentQueueVO>() {
                                @Override public int compare(AppointmentQueueVO o1,
                                    AppointmentQueueVO o2) {
                                    return o1.getTimeOfAppointment()
                                        .compareTo(o2.getTimeOfAppointment());
                                }
                            });
                        // A database failure is caught so the fetched list is still displayed.
                        try {
                            dh.insertAppointmentDetails(appointmentQueueVOList);
                            Log.e("getAppointmentDetails1",
                                "" + dh.getAppointmentDetails().size());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A fresh adapter is set on each successful reply. The click listener
                        // passed in overrides nothing.
                        AppointmentsAdapter_v2 adapter = new AppointmentsAdapter_v2(this,
                            appointmentQueueVOList,
                            new AppointmentsAdapter_v2.OnItemClickListener() {
                            });
                        recyclerView.setAdapter(adapter);
                    } else {
                        text_status.setVisibility(View.VISIBLE);
                    }
                } else {
                    AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
                }
                break;
        }
    }

    /**
     * Called with Razorpay's result. TextUtils.isEmpty is true for null as well as for an empty
     * string, so a missing order id, payment id or signature is sent as an empty value instead of
     * null.
     */
    @Override public void onPaymentSuccess(String s, PaymentData paymentData) {

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("razorpay_order_id",
            TextUtils.isEmpty(paymentData.getOrderId()) ? "" : paymentData.getOrderId());
        paramMap.put("razorpay_payment_id",
            TextUtils.isEmpty(paymentData.getPaymentId()) ? "" : paymentData.getPaymentId());
        paramMap.put("razorpay_signature",
            TextUtils.isEmpty(paymentData.getSignature()) ? "" : paymentData.getSignature());

        RequestQueue requestQueue = AppVolley.getRequestQueue();
        // Building the request already shows the progress dialog. Only adding it to the shared
        // queue sends it.
        final StringRequest stringRequest = razorPayPaymentStatus(paramMap);
        requestQueue.add(stringRequest);
    }

    @Override public void onPaymentError(int i, String s, PaymentData paymentData) {

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("razorpay_order_id",
            TextUtils.isEmpty(paymentData.getOrderId()) ? "" : paymentData.getOrderId());
        paramMap.put("razorpay_payment_id",
            TextUtils.isEmpty(paymentData.getPaymentId()) ? "" : paymentData.getPaymentId());
        paramMap.put("razorpay_signature",
            TextUtils.isEmpty(paymentData.getSignature()) ? "" : paymentData.getSignature());
    }

    /**
     * Returns the request without queuing it, so the caller must add it to a RequestQueue. The
     * progress dialog shown here is hidden by whichever listener runs.
     */
    public StringRequest razorPayPaymentStatus(final Map<String, String> paramMap) {
        if (progressDialog == null) {
            progressDialog = AppUtil.showProgressDialog(this);
        } else {
            progressDialog.show();
        }
        Log.e("url...",
            "https://api.example/rest/razorPay/razorPayPaymentStatus");

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
            "https://api.example/rest/razorPay/razorPayPaymentStatus",
            new Response.Listener<String>() {
                @Override public void onResponse(String responseMsg) {

                    Log.e("AppointmentListActivity", "razorPayPaymentStatus response : "
                        + responseMsg);
                    dismissProgressDialog();
                    if (responseMsg != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseMsg);
                            int code = AppUtil.getJsonInt(jsonObject, "code");

                            // Only a code of 0 goes on to read the payment details. Any other code
                            // ends quietly after the dialog has been hidden.
                            if (code == 0) {
                                // getJsonInt's int result is widened to long. Only a status of 1
                                // triggers updatePaymentInfo.
                                long paymentStatus = AppUtil.getJsonInt(jsonObject,
                                    "paymentStatus");
                                String paymentId = AppUtil.getJsonString(jsonObject,
                                    "paymentId");

                                if (paymentStatus == 1) {
                                    // Passes this reply on so that the success dialog later shows
                                    // the order id, amount and date taken from it.
                                    updatePaymentInfo(paymentId, appointmentId, jsonObject);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppUtil.showToast(AppointmentListActivity.this,
                                getString(R.string.server_error));
                        }
                    } else {
                        AppUtil.showToast(AppointmentListActivity.this,
                            getString(R.string.server_error));
                    }
                }
            }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError volleyError) {
                dismissProgressDialog();
                // A dialog appears only for errors that carry an HTTP response: 503 gets its own
                // dialog, and other statuses get the general error dialog. Errors without a
                // response, such as timeouts, are only logged.
                if (volleyError != null) {
                    NetworkResponse networkResponse = volleyError.networkResponse;
                    if (networkResponse != null) {
                        if (networkResponse.statusCode == 503) {
                            AppUtil.showErrorCodeDialog(AppointmentListActivity.this);
                        } else {
                            AppUtil.showErrorDialog(AppointmentListActivity.this, volleyError);
                        }
                    }
                }

                Log.e("AppointmentListActivity", "generateChecksum error response : "
                    + volleyError.getMessage());
            }
        }) {
            // Volley form-encodes this map as the POST body.
            @Override protected Map<String, String> getParams() {

                Log.e("paramMap", paramMap.toString());
                return paramMap;
            }

            // Starts from the base headers and lets AppUtil add the app's own headers to them.
            @Override public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headerMap = super.getHeaders();
                headerMap = AppUtil.addHeadersForApp(AppointmentListActivity.this, headerMap);
                return headerMap;
            }
        };

        // Volley's DefaultRetryPolicy adds timeout times multiplier after each retry, so with 1.0
        // the timeout doubles: 15000, 30000, then 60000 ms. That allows up to three attempts and
        // roughly 105 seconds before the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 2, 1.0F));

        return stringRequest;
    }

    /*
        * To update the payment information in Server*/
    private void updatePaymentInfo(final String txnId, long appointmentId,
        final JSONObject jsonObject) {
        com.fentadex.nutrifi.util.Log.e("url",
            "https://api.example/rest/Webservices/updateAppointmentPaymentInfo");
        // No progress dialog and no retry policy are set here, so Volley's default timeout and
        // retry count apply.
        StringRequest stringRequest =
            new StringRequest(Request.Method.POST,
                "https://api.example/rest/Webservices/updateAppointmentPaymentInfo",
                new Response.Listener<String>() {
                    // Runs on success only; HTTP errors go to the error listener below.
                    @Override public void onResponse(String response) {
                        com.fentadex.nutrifi.util.Log.e("AppointmentListActivity",
                            "response ===>: " + response);

                        // The success dialog shows only for a body with code 0. Its figures come
                        // from the payment status response passed in, not from this response.
                        int code = -1;
                        try {
                            code = AppUtil.getJsonInt(new JSONObject(response), "code");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (code == 0) {
                            showPaymentSuccessDialog(jsonObject);
                        } else {
                            AppUtil.showToast(AppointmentListActivity.this,
                                getString(R.string.networkError));
                        }
                    }
                }, new Response.ErrorListener() {
                // The progress dialog was already dismissed, so the failure is shown as a toast.
                @Override public void onErrorResponse(VolleyError error) {
                    com.fentadex.nutrifi.util.Log.d("AppointmentListActivity",
                        "Json response : " + error.getMessage());
                    AppUtil.showToast(AppointmentListActivity.this,
                        getString(R.string.networkError));
                }
            }) {
                // txnId + "" turns a null id into the text "null". The appointmentId parameter
                // shadows the static field but receives its value from the caller.
                @Override protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // the POST parameters:
                    params.put("paymentRefId", txnId + "");
                    params.put("appointmentId", appointmentId + "");
                    // The payment type is fixed, so this endpoint is only reached from the
                    // Razorpay flow.
                    params.put("paymentType", "RAZORPAY");
                    com.fentadex.nutrifi.util.Log.e("params-->", params.toString());
                    return params;
                }

                @Override public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headerMap = super.getHeaders();
                    // Uses the application context for the headers, whereas the status request
                    // passes the activity.
                    headerMap = AppUtil.addHeadersForApp(getApplicationContext(), headerMap);
                    return headerMap;
                }
            };
        AppVolley.getRequestQueue().add(stringRequest);
    }

    /**
     * Fills the success dialog from the payment status reply. Both of its buttons log the two
     * confirmation events, fetch the appointment list again and dismiss the dialog.
     */
    private void showPaymentSuccessDialog(final JSONObject jsonObject) {

        final Dialog dialog_success = new Dialog(this,
            android.R.style.Theme_DeviceDefault_Dialog_MinWidth);

        dialog_success.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_success.setContentView(R.layout.sucess_payment_dialog);

        TextView tv_clickme = (TextView) dialog_success.findViewById(R.id.close_dailog);
        TextView tv_orderid = (TextView) dialog_success.findViewById(R.id.tv_orderid);
        TextView tv_transaction_id = (TextView) dialog_success.findViewById(R.id.tv_transid);
        TextView tv_amount = (TextView) dialog_success.findViewById(R.id.tv_trans_amount);
        TextView tPaymentsDate = (TextView) dialog_success.findViewById(R.id.tv_trans_date);
        TextView tPaymentStatus = (TextView) dialog_success.findViewById(R.id.tv_trans_status);
        Button paidBtn = (Button) dialog_success.findViewById(R.id.paid_btn);

        // With a null object the text views keep whatever the layout gives them.
        if (jsonObject != null) {

            com.fentadex.nutrifi.util.Log.e("jsonObject---->", jsonObject.toString());
            // Appending "" makes a null string from the helper display as "null" instead of
            // failing.
            tv_orderid.setText(AppUtil.getJsonString(jsonObject, "orderId") + "");
            tv_transaction_id.setText(
                AppUtil.getJsonString(jsonObject, "paymentId") + "");
            // The amount is read as a long and shown as a plain number with no currency
            // formatting.
            tv_amount.setText(AppUtil.getJsonLong(jsonObject, "amount") + "");
            tPaymentStatus.setText(
                AppUtil.getJsonString(jsonObject, "response") + "");
            tPaymentsDate.setText(
                AppUtil.getJsonString(jsonObject, "createdDate") + "");
        }

        // The refetch runs through onTaskFinished, so the list behind the dialog refreshes once
        // the reply arrives.
        paidBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.PAYMENT_CONFIRMED);
                BaseLogAnalyticsEvents.createCustomEvent(
                    FireBaseEvents.BOOK_APPOINTMENT_PAYMENT_CONFIRMED);

                HashMap<String, String> reqMap = new HashMap<>();
                reqMap.put("patientId", String.valueOf(
                    AppUtil.getLoggedInPatientId(getApplicationContext())));
                VolleyRequester requester = new VolleyRequester(AppointmentListActivity.this);
                requester.StringRequester(
                    "/patientWebservices/getPatientAppointmentsList", Request.Method.GET, reqMap, 0);
                dialog_success.dismiss();
            }
        });
        // Same steps as the paid button, so closing the dialog also counts as a confirmation in
        // the analytics events.
        tv_clickme.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.PAYMENT_CONFIRMED);
                BaseLogAnalyticsEvents.createCustomEvent(
                    FireBaseEvents.BOOK_APPOINTMENT_PAYMENT_CONFIRMED);
                HashMap<String, String> reqMap = new HashMap<>();
                reqMap.put("patientId", String.valueOf(
                    AppUtil.getLoggedInPatientId(getApplicationContext())));
                VolleyRequester requester = new VolleyRequester(AppointmentListActivity.this);
                requester.StringRequester(
                    "/patientWebservices/getPatientAppointmentsList", Request.Method.GET, reqMap, 0);
                dialog_success.dismiss();
            }
        });

        dialog_success.show();
    }

    /**
     * Does nothing when the dialog was never created or is already hidden. This lets both Volley
     * listeners call it without checking.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
