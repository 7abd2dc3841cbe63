/*
 * Lists a user's appointments in a RecyclerView and drives the dialogs opened from each row. A row
 * shows the doctor's name and the date label with the slot. Its details link builds an appointment
 * dialog that can start a video call, dial the branch, open a map, cancel the appointment or start
 * a payment. Cancelling posts a status change, then deletes the appointment from the local
 * database and from the shared list and refreshes the view. Paying sends an order request to a
 * payment server and opens the Razorpay checkout with the returned order id. The details_dialog
 * field is shared by the details, cancel and payment code, which all close it.
 */
package com.fentadex.nutrifi.adapters;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fentadex.nutrifi.AppointmentListActivity;
import com.fentadex.nutrifi.database.DatabaseHandler;
import com.fentadex.nutrifi.firebase.BaseLogAnalyticsEvents;
import com.fentadex.nutrifi.firebase.FireBaseEvents;
import com.fentadex.nutrifi.twilio.VideoActivity;
import com.fentadex.nutrifi.util.AppUtil;
import com.fentadex.nutrifi.util.AppVolley;
import com.fentadex.nutrifi.util.TaskListner;
import com.fentadex.nutrifi.util.TimeUtils;
import com.fentadex.nutrifi.util.VolleyRequester;
import com.fentadex.nutrifi.vo.AddressVO;
import com.fentadex.nutrifi.vo.AppointmentQueueVO;
import com.fentadex.nutrifi.vo.OrgBranchVO;
import com.fentadex.nutrifi.vo.PatientUserVO;
import com.fentadex.nutrifi.vo.PreReceiptModel;
import com.fentadex.pnataraj.R;
import com.razorpay.Checkout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * The adapter implements TaskListner, but the cancel request in showAppointmentDetails passes the
 * activity cast to TaskListner, so replies to that request go to the activity and not to
 * onTaskFinished here.
 */
public class AppointmentsAdapter_v2 extends RecyclerView.Adapter<AppointmentsAdapter_v2.ViewHolder> implements TaskListner {
    AppCompatActivity context;
    /**
     * The caller's list is stored by reference, so removing a cancelled appointment here also
     * changes the list the caller holds.
     */
    List<AppointmentQueueVO> appointmentVOs;
    /**
     * Holds the most recently built details dialog. It is replaced on each showAppointmentDetails
     * call and closed by the heading tap, by a confirmed cancel and by a parsed payment response.
     */
    AlertDialog details_dialog;
    /**
     * Passed through to ViewHolder.bind; the interface declares no methods, so no callback is made
     * through it.
     */
    private final OnItemClickListener onItemClickListener;


    @Override
    public void onTaskFinished(String url, String response, int status) {
        // Routes finished requests by endpoint path; the one listed path takes no action.
        switch (url) {
            case "/paytmPayment/createMobileRequest": {
                break;
            }
        }
    }

    public AppointmentsAdapter_v2(AppCompatActivity context, List<AppointmentQueueVO> appointmentVOs, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;
        this.appointmentVOs = appointmentVOs;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row view itself, while the
        // parent still supplies layout params.
        View contactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_appointment_v3, parent, false);
        return new ViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // position indexes the live list, which the cancel flow shrinks; notifyDataSetChanged
        // keeps positions and getItemCount in step after a removal.
        AppointmentQueueVO appointmentVO = appointmentVOs.get(position);
        holder.bind(appointmentVO, onItemClickListener);
    }

    @Override
    public int getItemCount() {
        return appointmentVOs.size();
    }

    /**
     * Declares no methods, so any implementation satisfies it.
     */
    public interface OnItemClickListener {
    }

    /**
     * A non-static inner class, so its click handlers can reach the adapter's context,
     * showAppointmentDetails and descriptionPopup.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView doctorName;
        public TextView appointmentDateTime;
        public TextView details;
        public TextView text_howtoprepare;

        public ViewHolder(View itemView) {
            super(itemView);

            doctorName = (TextView) itemView.findViewById(R.id.doctor_name);
            appointmentDateTime = (TextView) itemView.findViewById(R.id.appointment_time);
            details = (TextView) itemView.findViewById(R.id.appointment_more_details);
            text_howtoprepare = (TextView) itemView.findViewById(R.id.text_howtoprepare);
        }


        /**
         * Needs a non-null appointment time, because that time is set on a Calendar and logged
         * with toString. Holders are recycled, so every view state and listener is set again on
         * each bind.
         */
        public void bind(final AppointmentQueueVO appointmentVO, final OnItemClickListener onItemClickListener) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(appointmentVO.getTimeOfAppointment());
            String formattedDate = TimeUtils.formatToYesterdayOrToday(calendar);
            Log.e("date-->0",""+appointmentVO.getTimeOfAppointment().toString());

            doctorName.setText("Dr. " + appointmentVO.getAppointmentWithDisplayName());

            // The row text is the TimeUtils date label, a comma and a space, then the slot text as
            // stored on the appointment.
            appointmentDateTime.setText(formattedDate + ", " + appointmentVO.getSlotTiming());

            details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAppointmentDetails(appointmentVO,context);
                }
            });

            // The preparation link uses the same test as the video call in the details dialog:
            // status 0, a non-empty meeting name and meeting type 1. The else branch is needed so
            // a recycled holder does not keep the link from an earlier row.
            if(appointmentVO.getStatus() == 0 && !TextUtils.isEmpty(appointmentVO.getMeetingUniqueName()) && appointmentVO.getMeetingType() == 1){
                text_howtoprepare.setVisibility(View.VISIBLE);
                text_howtoprepare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        descriptionPopup();
                    }
                });
            } else {
                text_howtoprepare.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The popup cannot be cancelled, so back presses and outside taps are ignored and the close
     * button is the only way to dismiss it.
     */
    private void descriptionPopup(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.details_dialog, null);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(false);

        Button close_dailog = (Button) dialogView.findViewById(R.id.close_dailog);
        close_dailog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();

            }
        });
        alertDialog.setView(dialogView);
        alertDialog.show();
    }

    /**
     * Each call builds a new dialog and overwrites details_dialog. Listeners capture
     * appointmentVO, so later taps act on the appointment that opened the dialog.
     */
    public void showAppointmentDetails(final AppointmentQueueVO appointmentVO, final Context context) {
        final OrgBranchVO orgBranch = appointmentVO.getOrgBranch();


        Calendar calendar = Calendar.getInstance();
        calendar.setTime(appointmentVO.getTimeOfAppointment());
        String formattedDate = TimeUtils.formatToYesterdayOrToday(calendar);



        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.AppTheme);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.dialog_appointment_details, null);

        details_dialog = dialogBuilder.create();
        // The window size is set before show, while the dim settings are applied after show on the
        // live window attributes.
        details_dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        final TextView doctor_name = (TextView) dialogView.findViewById(R.id.doctor_name);
        final TextView contact_number = (TextView) dialogView.findViewById(R.id.contact_number);
        final TextView org_location = (TextView) dialogView.findViewById(R.id.org_location);
        final TextView preferred_time = (TextView) dialogView.findViewById(R.id.preferred_time);
        final TextView heading = (TextView) dialogView.findViewById(R.id.appointment_details_heading);
        final TextView text_cancel = (TextView) dialogView.findViewById(R.id.text_cancel);
        final TextView text_completed = (TextView) dialogView.findViewById(R.id.text_completed);
        final TextView paid_status = (TextView) dialogView.findViewById(R.id.paid_status);
        final ImageView paid_status_img = (ImageView) dialogView.findViewById(R.id.paid_status_img);
        final Button payBtn = dialogView.findViewById(R.id.paid_btn);
        final TextView tv_appointment_type = (TextView) dialogView.findViewById(R.id.tv_appointment_type);
        Button btn_video_call = dialogView.findViewById(R.id.video_call);

        // The button is shown only for a meeting of type 1 with a non-empty unique name; otherwise
        // it is hidden and its handler cannot be reached.
        if(!TextUtils.isEmpty(appointmentVO.getMeetingUniqueName()) && appointmentVO.getMeetingType() == 1){
            btn_video_call.setVisibility(View.VISIBLE);
        }else{
            btn_video_call.setVisibility(View.GONE);
        }

        btn_video_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // Status 0 opens VideoActivity with the appointment and patient ids as extras
                    // once the meeting test passes again. Statuses 1 and -1 share the "not yet
                    // scheduled" toast. Any status other than 0 to 4 or -1 does nothing.
                    if (appointmentVO.getStatus() == 0) {

                        if(!TextUtils.isEmpty(appointmentVO.getMeetingUniqueName()) && appointmentVO.getMeetingType() == 1){
                            Intent intent = new Intent(context, VideoActivity.class);
                            intent.putExtra("appointMeetId", appointmentVO.getAppointmentId());
                            intent.putExtra("patientId", appointmentVO.getPatientId());

                            context.startActivity(intent);
                        }
                    } else if (appointmentVO.getStatus() == 1) {
                        AppUtil.showToast(context,"Your appointment is not yet scheduled.");
                    } else if (appointmentVO.getStatus() == 2) {
                        AppUtil.showToast(context,"Your video consultation is in process.");
                    } else if (appointmentVO.getStatus() == 3) {
                        AppUtil.showToast(context,"Your Appointment is completed. Please book another for availing this feature.");
                    } else if (appointmentVO.getStatus() == 4) {
                        AppUtil.showToast(context,"Seems like your appointment time slot expired !");
                    }
                   else if (appointmentVO.getStatus() == -1) {
                       AppUtil.showToast(context,"Your appointment is not yet scheduled.");
                   }


            }
        });

        // Status 3 swaps the cancel link for the completed label, so a completed appointment
        // cannot be cancelled from this dialog.
        if (appointmentVO.getStatus() == 3) {
            text_cancel.setVisibility(View.GONE);
            text_completed.setVisibility(View.VISIBLE);
        } else {
            text_completed.setVisibility(View.GONE);
            text_cancel.setVisibility(View.VISIBLE);

        }

        // Appointment types 1, 2 and 4 set the label and store a fee of 400, 0 or 200 under
        // APPOINTMENT_FEE. Any other type leaves both the label and the stored fee unchanged.
        if(appointmentVO.getAppointmentType() == 1){
            tv_appointment_type.setText("Appointment Type : Consultation");
            AppUtil.getSP(context).edit().putInt("APPOINTMENT_FEE", 400).apply();
        }else if(appointmentVO.getAppointmentType() == 2){
            tv_appointment_type.setText("Appointment Type : Review");
            AppUtil.getSP(context).edit().putInt("APPOINTMENT_FEE", 0).apply();
        }else if(appointmentVO.getAppointmentType() == 4){
            tv_appointment_type.setText("Appointment Type : Vaccination");
            AppUtil.getSP(context).edit().putInt("APPOINTMENT_FEE", 200).apply();
        }

        // The paytm_enable boolean resource decides whether this dialog manages the pay button.
        // When it is false, the button's visibility and click handler are not touched and only the
        // paid text and icon change.
        if (context.getResources().getBoolean(R.bool.paytm_enable)) {
            if (appointmentVO.getOrderStatus() == 1) {
                paid_status.setText("Payment : Paid");
                paid_status_img.setVisibility(View.VISIBLE);
                payBtn.setVisibility(View.GONE);
            } else {
                paid_status.setText("Payment : Not Done");
                paid_status_img.setVisibility(View.GONE);
                payBtn.setVisibility(View.VISIBLE);
            }

            // Type 2 hides the pay button even when the order is not paid; this runs after the
            // paid check so it overrides it.
            if(appointmentVO.getAppointmentType() == 2){
                payBtn.setVisibility(View.GONE);
            }

            payBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppointmentsAdapter_v2.this.startPayment(appointmentVO);
                }
            });
        } else {
            if (appointmentVO.getOrderStatus() == 1) {
                paid_status.setText("Payment : Paid");
                paid_status_img.setVisibility(View.VISIBLE);
            } else {
                paid_status.setText("Payment : Not Done");
                paid_status_img.setVisibility(View.GONE);
            }
        }


        doctor_name.setText("Dr. " + appointmentVO.getAppointmentWithDisplayName());
        preferred_time.setText(formattedDate+
                ", " + appointmentVO.getSlotTiming());

        // A null branch or phone shows "--". An empty phone string is shown as empty text and gets
        // no click handler.
        if (orgBranch != null && orgBranch.getTelephone() != null) {
            contact_number.setText(orgBranch.getTelephone());

            if (!TextUtils.isEmpty(orgBranch.getTelephone())) {
                contact_number.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppointmentsAdapter_v2.this.showCallAlertDialog(orgBranch.getTelephone());
                    }
                });
            }
        } else {
            contact_number.setText("--");
        }

        if (orgBranch != null && orgBranch.getDisplayName() != null) {
            org_location.setText(orgBranch.getDisplayName());

            if (orgBranch.getAddress() != null) {
                final AddressVO addressVO = orgBranch.getAddress();
                // The location becomes clickable only when both latitude and longitude are
                // non-empty; otherwise the branch name is plain text.
                if (!TextUtils.isEmpty(addressVO.getLatitude()) && !TextUtils.isEmpty(addressVO.getLongitude())) {
                    org_location.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without the fine location permission the tap only requests it, with
                            // request code 2, and does not open the map; the user must tap again
                            // after granting. This cast needs the context to be an
                            // AppCompatActivity.
                            if (AppUtil.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                                BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.DOCTORS_LIST_LOCATION_CLICKED);
                                // With latitude 12.9, longitude 77.6 and the name Clinic, the
                                // query becomes loc:12.9,77.6 (Clinic).
                                String uri = "http://maps.google.com/maps?q=loc:" + addressVO.getLatitude() + "," + addressVO.getLongitude() + " (" + orgBranch.getDisplayName() + ")";
                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                        Uri.parse(uri));
                                context.startActivity(intent);
                            } else {
                                AppUtil.requestPermissionsSafely((AppCompatActivity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                            }
                        }
                    });
                }
            }
        } else {
            org_location.setText("--");
        }


        // Confirming a cancel sends status "4" for this appointment id and then, without waiting
        // for the server, deletes it from the local database and the list. Both dialogs are then
        // closed.
        text_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                AlertDialog.Builder alertadd = new AlertDialog.Builder(context);
                alertadd.setMessage(R.string.dialog_msg_cancel);
                alertadd.setTitle("");

                alertadd.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.APPOINTMENT_STATUS_CHANGED);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("id", appointmentVO.getAppointmentId() + "");
                        params.put("status", "4");
                        Log.d("params=", params.toString());
                        // The cast needs the Context to implement TaskListner, or it throws
                        // ClassCastException before anything is sent.
                        VolleyRequester volleyController = new VolleyRequester((TaskListner) context);
                        volleyController.StringRequester("/patientWebservices/updateAppointmentStatus", Request.Method.POST, params, 0);

                        DatabaseHandler.dbInit(context).removeAppointment(appointmentVO.getAppointmentId());
                        // The list drops the same appointment object this dialog was built from;
                        // notifyDataSetChanged then rebinds every row.
                        appointmentVOs.remove(appointmentVO);
                        AppointmentsAdapter_v2.this.notifyDataSetChanged();

                        dialog.cancel();
                        details_dialog.cancel();

                    }
                });

                alertadd.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });


                AlertDialog dialog = alertadd.create();
                dialog.show();
            }
        });

        // A tap on the heading closes the details dialog.
        heading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                details_dialog.cancel();
            }
        });
        // The view is attached before show so the dialog displays the inflated layout.
        details_dialog.setView(dialogView);
        details_dialog.show();
        // Applied after show to the live window attributes, darkening what lies behind the dialog
        // to half strength.
        details_dialog.getWindow().getAttributes().dimAmount = 0.5f;
        details_dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Shows a progress dialog, then builds form parameters and a receipt model for this
     * appointment and queues the order request. The progress dialog is closed only in that
     * request's response or error listener. An exception before the request is queued shows a
     * toast with its message.
     */
    private void startPayment(final AppointmentQueueVO appointmentVO) {
        try {
            final Dialog dialog = AppUtil.showProgressDialog(context);
            PatientUserVO patientUserVO = AppUtil.getPatientProfile(context);
            PreReceiptModel preReceiptModel = new PreReceiptModel();
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("paymentType", "RAZORPAY");
            paramMap.put("skuCode", "APPOINTMENTREQUEST");
            paramMap.put("service", "APPOINTMENT");
            paramMap.put("orgId", appointmentVO.getOrgId() + "");
            paramMap.put("txnRefId", appointmentVO.getAppointmentId() + "");
            paramMap.put("targetProfileId", appointmentVO.getPatientId() + "");
            paramMap.put("appPackageName", context.getString(R.string.package_name));
            paramMap.put("CUST_ID", appointmentVO.getPatientId() + "");
            paramMap.put("ORDER_DETAILS", "Appointment with " + context.getString(R.string.doc_name));
            // For this package name the amount is fixed by appointment type: 1 sends "400", 2
            // sends "0", 4 sends "200". Any other type adds no amount parameter and sets no
            // consumer price.
            if (context.getResources().getString(R.string.package_name).equals("com.example.practice")) {

                    if (appointmentVO.getAppointmentType() == 1) {
                        paramMap.put("amount", "400");
                        preReceiptModel.setConsumerPrice(400.0);
                    } else if (appointmentVO.getAppointmentType() == 2) {
                        paramMap.put("amount", "0");
                        preReceiptModel.setConsumerPrice(0.0);
                    } else if (appointmentVO.getAppointmentType() == 4) {
                        paramMap.put("amount", "200");
                        preReceiptModel.setConsumerPrice(200.0);
                    }


            } else {

                // Other packages use the appointment's own price when it is non-zero. A price of 0
                // falls back to the appointment_fee_amount integer resource.
                if (appointmentVO != null && appointmentVO.getPrice() != 0) {
                    paramMap.put("amount", "" + appointmentVO.getPrice());
                    preReceiptModel.setConsumerPrice(appointmentVO.getPrice());
                } else {
                    paramMap.put("amount", "" + context.getResources().getInteger(R.integer.appointment_fee_amount));
                    preReceiptModel.setConsumerPrice(context.getResources().getInteger(R.integer.appointment_fee_amount));
                }
            }

            // The formatted current time is used for the orderDate parameter and is also passed to
            // SaveUserRecordRazorPay, so both carry the same timestamp.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

            String date = df.format(new Date());
            paramMap.put("orderDate", date);
            // An empty phone number is sent as an empty string.
            paramMap.put("mobile", (!TextUtils.isEmpty(patientUserVO.getPhoneNumber())) ? patientUserVO.getPhoneNumber() : "");
            Log.e("paramMap-->", paramMap.toString());
            // Starts with only the currency; prefill, order_id and amount are added in the
            // response listener once the server returns an order.
            JSONObject razorPaymentJSon = new JSONObject();
            razorPaymentJSon.put("currency", "INR");


            // Stores this appointment's ids in static fields of AppointmentListActivity before the
            // request is queued; the next payment overwrites them.
            AppointmentListActivity.appointmentId = appointmentVO.getAppointmentId();
            AppointmentListActivity.patientId = appointmentVO.getPatientId();

            preReceiptModel.setStockKeepingUnit("APPOINTMENTREQUEST");
            preReceiptModel.setServiceType("APPOINTMENT");
            // The total equals the single consumer price, since no other items are added.
            preReceiptModel.setTotalPrice(preReceiptModel.getConsumerPrice());
            JSONObject finalOrdersVO = AppUtil.SaveUserRecordRazorPay(context, date, new Bundle(), 0, preReceiptModel, appointmentVO.getPatientId());
            // The order record built by AppUtil is sent as a JSON string inside the form
            // parameters.
            paramMap.put("ordersVO", finalOrdersVO.toString());
            AppVolley.getRequestQueue().add(prepareRazorPayment(paramMap, razorPaymentJSon, dialog));
        } catch (Exception e) {
            Toast.makeText(context, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Builds a POST whose form body is paramMap and whose headers are the Volley defaults extended
     * by AppUtil. The caller queues the request; the listeners close the progress dialog and
     * either open checkout or report an error.
     */
    private StringRequest prepareRazorPayment(final Map<String, String> paramMap, final JSONObject razorPaymentJSon, final Dialog progressDialog) {
        String url = "https://payments.example/rest/razorPay/prepareRazorPayment";
        Log.e("url...", url);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("AppointmentsAdapter_v2", "generate Order Id response : " + response);
                        // The progress dialog is closed before parsing in both listeners, so it
                        // never outlives the request.
                        dismissProgressDialog(progressDialog);
                        if (response != null) {
                            try {
                                JSONObject mainObj = new JSONObject(response);
                                // Only a response whose code is 0 goes on to checkout. Any other
                                // code, or no code field, shows nothing, but the details dialog is
                                // still closed below.
                                if (mainObj.has("code")) {
                                    if (mainObj.getInt("code") == 0) {
                                        JSONObject prefillData = new JSONObject();
                                        prefillData.put("email", "");
                                        PatientUserVO pvo = AppUtil.getPatientProfile(context);
                                        prefillData.put("contact", (!TextUtils.isEmpty(pvo.getPhoneNumber())) ? pvo.getPhoneNumber() : "");
                                        razorPaymentJSon.put("prefill", prefillData);
                                        // The order id and amount are copied from the server reply
                                        // as strings. Checkout opens only when the copied order id
                                        // is non-empty; otherwise a generic error dialog is shown.
                                        razorPaymentJSon.put("order_id", AppUtil.getJsonString(mainObj,"orderId"));
                                        razorPaymentJSon.put("amount",AppUtil.getJsonString(mainObj,"amount"));
                                        try {
                                            if (!response.isEmpty() && !AppUtil.getJsonString(razorPaymentJSon,"order_id").isEmpty()) {
                                                // Stored checkout user data is cleared before each
                                                // open, so no earlier payer details carry over.
                                                Checkout.clearUserData(context);
                                                new Checkout().open(context, razorPaymentJSon);
                                            } else {
                                                AppUtil.showErrorDialog(context, context.getResources().getString(R.string.text_something_went_wrong));
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                                // Runs whenever the reply parses as JSON, whatever its code; a
                                // parse error skips it and leaves the details dialog open.
                                details_dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            AppUtil.showToast(context, context.getString(R.string.server_error));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgressDialog(progressDialog);
                        // A 503 status shows the error-code dialog and any other HTTP status shows
                        // a dialog built from the error. An error with no network response, such
                        // as a timeout, is only logged.
                        if (error != null) {
                            if (error.networkResponse != null) {
                                if (error.networkResponse.statusCode == 503) {
                                    AppUtil.showErrorCodeDialog(context);
                                } else {
                                    AppUtil.showErrorDialog(context, error);
                                }
                            }
                        }
                        Log.e("AppointmentsAdapter_v2", "generateChecksum error response : " + error.getMessage());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return paramMap;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(context, super.getHeaders());
            }
        };
        // Each attempt waits 20000 ms, with two retries and the default backoff multiplier of 1,
        // so the timeout grows from 20000 to 40000 and then 80000 ms over three attempts.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return postRequest;
    }
    /**
     * The guard skips a null dialog or one that is already closed.
     */
    private void dismissProgressDialog(Dialog progressDialog) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    /**
     * Asks before calling. OK logs an analytics event and opens the dialer with the number
     * pre-filled; ACTION_DIAL only fills the number and does not place the call.
     */
    private void showCallAlertDialog(final String contactNumber) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_msg_call)
                .setMessage(contactNumber)
                .setPositiveButton(context.getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.ABOUTUS_CALL_CLICKED);
                        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contactNumber)));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }
}
