/*
 * Books a clinic appointment for the current patient. The user picks a clinic, an appointment
 * type, a visit-type price, a date and a time slot; the activity then reserves the slot,
 * optionally takes payment through Razorpay, and saves the booking. Replies to VolleyRequester
 * calls are handled in onTaskFinished by request path, so the steps form a chain: a clinic choice
 * fetches leave days, that reply fetches the day's slots, and the slots reply fetches prices.
 * Fields such as calendar, orgLocationId, slotTime and appointmentBlockId, plus the
 * APPOINTMENT_FEE preference, carry state from one reply to the next. Payment requests go straight
 * onto the Volley queue, and the Razorpay callbacks continue the chain into saveAppointment.
 */
package com.fentadex.nutrifi;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fentadex.nutrifi.adapters.AdapterSessions;
import com.fentadex.nutrifi.adapters.AdapterSlots;
import com.fentadex.nutrifi.adapters.OrgLocationAdapter;
import com.fentadex.nutrifi.adapters.SpinnerAdapter;
import com.fentadex.nutrifi.database.DatabaseHandler;
import com.fentadex.nutrifi.firebase.BaseLogAnalyticsEvents;
import com.fentadex.nutrifi.firebase.FireBaseEvents;
import com.fentadex.nutrifi.util.AppUtil;
import com.fentadex.nutrifi.util.AppVolley;
import com.fentadex.nutrifi.util.CircleTransform;
import com.fentadex.nutrifi.util.ExpandableHeightGridView;
import com.fentadex.nutrifi.util.TaskListner;
import com.fentadex.nutrifi.util.TimeUtils;
import com.fentadex.nutrifi.util.VolleyRequester;
import com.fentadex.nutrifi.vo.AppointmentDaysVO;
import com.fentadex.nutrifi.vo.AppointmentPriceConfig;
import com.fentadex.nutrifi.vo.AppointmentSlotSessionsVO;
import com.fentadex.nutrifi.vo.AppointmentSlotsVO;
import com.fentadex.nutrifi.vo.OrgBranch;
import com.fentadex.nutrifi.vo.Organization;
import com.fentadex.nutrifi.vo.PatientUserVO;
import com.fentadex.nutrifi.vo.PreReceiptModel;
import com.fentadex.nutrifi.vo.ResponseVO;
import com.fentadex.nutrifi.vo.UserInfoVO;
import com.fentadex.nutrifi.vo.UserPracticeLocation;
import com.fentadex.pnataraj.R;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the date picker and the day arrows. It is the TaskListner
 * that receives server replies, and the PaymentResultWithDataListener that Razorpay Checkout
 * reports back to.
 */
public class AddAppointmentActivity extends AppCompatActivity implements View.OnClickListener, TaskListner, PaymentResultWithDataListener {

    private Spinner orgSpinner, appointmentTypeSpinner, spinnerAppintmentPrice;
    private TextView date_view, text_name, text_age_gender, text_app_empty;
    /**
     * appointmentType holds the type code sent on save: 1 Consultation, 2 Review, 3 Followup, 4
     * Vaccination, 0 for none. orgLocationId is the chosen branch id; -1 marks the "Select Clinic"
     * placeholder, and setDate only queries the server while it is above 0.
     */
    private long appointmentType = 1, orgId, orgLocationId, practiceLocationId, patientId;
    /**
     * appoinmentTime is the Date.toString text of calendar from the last setDate call. Both the
     * block request and the save request send it as timeOfAppointment.
     */
    private String appoinmentTime, appointmentTypeName;
    CircularImageView doctor_img;
    private ImageView image_date;
    ImageView left;
    /**
     * Sessions from the latest getAvailableSlots reply. The session and slot click handlers index
     * into this list by grid position.
     */
    List<AppointmentSlotSessionsVO> appointmentSlotSessionsVOList;
    ExpandableHeightGridView gridview_sessions;
    /**
     * appointmentDate is calendar's day as dd/MM/yyyy. slotTimingShow is the display text of the
     * chosen slot, shown in the confirm dialog.
     */
    String appointmentDate, slotTimingShow, selectedOrgtype;
    AppointmentDaysVO appointmentDaysVO;
    Dialog dialog_slots;
    /**
     * "Slots" preferences. The key sel_position records the slot index picked in the open slot
     * dialog, and -1 means none is picked.
     */
    SharedPreferences slot_pref;
    DatabaseHandler dh;
    /**
     * Time value of the chosen slot. 0 means no slot is picked, and the book button refuses to
     * continue until it is above 0.
     */
    long slotTime;
    /**
     * Leave days as yyyy-MM-dd strings, filled by the getUnAvailableDays reply. While it is null
     * the arrow buttons do nothing, and the date picker only updates the label.
     */
    List<String> leavedates;
    private UserInfoVO patientInfoVO;
    private String TAG = "AddAppointmentActivity";
    private Dialog progressDialog;
    /**
     * The day being browsed. Its year, month and day drive every slot request, leave check and
     * appointment date. Its time of day is whenever this instance was created.
     */
    Calendar calendar = Calendar.getInstance();
    AlertDialog alert_dialog;
    /**
     * Last reply from razorPayPaymentStatus. With paymentStatus 1, the save handler uses it to
     * fill the receipt dialog.
     */
    JSONObject jsonObject;
    /**
     * Always sent as preferredSession in saveAppointment; nothing in this class changes it.
     */
    private int preferredSession = 2;
    /**
     * Price configuration picked in the visit-type spinner, or null while the placeholder is
     * selected. validateFields refuses to open a session until it is set.
     */
    AppointmentPriceConfig selectedAppointmentPrice;
    String profileId;
    /**
     * Labels for the two spinners. In appointmentPriceTypeList, index 0 is the "Select Visit Type"
     * placeholder, so label i belongs to price config i - 1.
     */
    ArrayList<String> appointmenttype, appointmentPriceTypeList = new ArrayList<>();
    /**
     * Label of the chosen visit type, empty until one is picked. If it contains "tele-health" or
     * "video" (any case), the booking takes the video-meeting path in several places.
     */
    String selectedAppointmentPriceType = "";
    private int slotPosition = 0;
    /**
     * Id returned in a successful block reply, sent back as apptBlockedId on save and on status
     * update.
     */
    private long appointmentBlockId = 0;
    /**
     * Order id from the prepareRazorPayment reply. When it is non-zero and paymentStatus is 1,
     * saveAppointment adds the order fields.
     */
    long appointmentBooked = 0;
    /**
     * paymentStatus value from the razorPayPaymentStatus reply; 1 is the only value that leads to
     * a paid save.
     */
    int paymentStatus = 0;
    LinearLayout llAppoinmentPrice;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Layout must be set before init, because init looks up every view by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_appointment_v2);
        init();
    }

    private void init() {
        // Finds views and sets up the toolbar. It resolves patientId and profileId, then starts
        // the first server request through bindXml.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_upload_appointnment);
        orgSpinner = findViewById(R.id.aaa_org_spinner);
        spinnerAppintmentPrice = findViewById(R.id.appointment_price_spinner);
        date_view = findViewById(R.id.date_view);
        image_date = findViewById(R.id.image_date);
        llAppoinmentPrice = findViewById(R.id.llAppoinmentPrice);
        text_age_gender = findViewById(R.id.text_age_gender);
        text_app_empty = findViewById(R.id.text_app_empty);
        text_name = findViewById(R.id.text_name);
        appointmentTypeSpinner = findViewById(R.id.aaa_appointmentType_spinner);
        gridview_sessions = findViewById(R.id.gridview_sessions);
        gridview_sessions.setExpanded(true);
        doctor_img = findViewById(R.id.doctor_img);
        left = findViewById(R.id.left_arrow);
        ImageView right = findViewById(R.id.right_arrow);
        // The back arrow starts hidden; the right arrow shows it once the browsed day moves past
        // today.
        left.setVisibility(View.INVISIBLE);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        dh = DatabaseHandler.dbInit(AddAppointmentActivity.this);
        // Cached profile from the local database, used only as a fallback source of patientId.
        patientInfoVO = AppUtil.getProfileDetailsFromDB(getApplicationContext());

        // A patient id saved under K_CURRENT_PATIENT_ID wins; 0 means none is saved, and then the
        // database profile's id is used if there is one.
        long sharedPatientId = getSharedPreferences("Nutrition", MODE_PRIVATE).getLong("K_CURRENT_PATIENT_ID", 0);
        if (sharedPatientId != 0) {
            patientId = sharedPatientId;
        } else {
            if (patientInfoVO != null) {
                patientId = patientInfoVO.getPatientId();
            }
        }

        // An explicit "profileId" extra picks the doctor; otherwise the doc_profile_id resource is
        // used. This has to happen before bindXml, whose requests send profileId.
        if (getIntent() != null && getIntent().hasExtra("profileId")) {
            profileId = getIntent().getStringExtra("profileId");
        } else {
            profileId = getString(R.string.doc_profile_id);

        }

        bindXml();
        slot_pref = getSharedPreferences("Slots", MODE_PRIVATE);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        right.setOnClickListener(this);
        left.setOnClickListener(this);
        image_date.setOnClickListener(this);
    }

    private void bindXml() {
        // A "status" extra above 0 also fills the doctor header from the intent extras. Both
        // branches request the doctor's practice locations when the device is online.
        if (getIntent() != null && getIntent().getIntExtra("status", 0) > 0) {
            String displayName = getIntent().getStringExtra("displayName");
            String speciality = getIntent().getStringExtra("speciality");
            String DOC_NAME = getResources().getString(com.razorpay.R.string.app_name);
            // Header reads "Dr. " + displayName + " - " + the app_name string.
            text_name.setText("Dr. " + displayName + " - " + DOC_NAME);
            text_age_gender.setText(speciality);
            long profilePicId = getIntent().getLongExtra("profilePicId", 0L);
            downloadAndSetUserPic(profilePicId);

            if (!AppUtil.isOnline(AddAppointmentActivity.this)) {
                AppUtil.showToast(AddAppointmentActivity.this, getString(R.string.network_error));
            } else {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("profileId", profileId);
                Log.d("params", "params = " + params);
                VolleyRequester requester = new VolleyRequester(this);
                requester.StringRequester("/rest/userPracticeLocation/list", Request.Method.GET, params, 0);
            }
        } else {
            if (!AppUtil.isOnline(AddAppointmentActivity.this)) {
                AppUtil.showToast(AddAppointmentActivity.this, getString(R.string.network_error));
            } else {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("profileId", profileId);
                Log.d("params", "params = " + params);
                VolleyRequester requester = new VolleyRequester(this);
                requester.StringRequester("/rest/userPracticeLocation/list", Request.Method.GET, params, 0);
            }
        }

        // The type list depends on resources, so the selection handler below maps by label text,
        // not by position.
        if (getResources().getBoolean(R.bool.is_pediatrician)) {
            appointmenttype = new ArrayList<>();
            appointmenttype.add("Select Appointment Type");
            appointmenttype.add("Consultation");
            //adding review
            appointmenttype.add("Review");
            // Followup is left out for that one package name; the pediatric list then holds
            // Consultation, Review and Vaccination.
            if (!getResources().getString(R.string.package_name).equals("com.example.clinicapp")) {
                appointmenttype.add("Followup");
            }
            //adding vaccination
            appointmenttype.add("Vaccination");
        } else {
            appointmenttype = new ArrayList<>();
            appointmenttype.add("Select Appointment Type");
            appointmenttype.add("Consultation");
            appointmenttype.add("Review");
        }
        SpinnerAdapter adapter = new SpinnerAdapter(AddAppointmentActivity.this, appointmenttype);
        appointmentTypeSpinner.setAdapter(adapter);
        appointmentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the prompt and sets appointmentType to 0, which validateFields
                // rejects. Each real label sets both the numeric code and appointmentTypeName.
                if (position != 0) {
                    BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.BOOK_APPOINTMENT_TYPE_SELECTED);
                    if (appointmenttype.get(position).equals("Consultation")) {
                        BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.BOOK_APPOINTMENT_TYPE_CONSULTATION_SELECTED);
                        appointmentType = 1;
                        appointmentTypeName = "Consultation";
                    } else if (appointmenttype.get(position).equals("Review")) {
                        BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.BOOK_APPOINTMENT_TYPE_REVIEW_SELECTED);
                        appointmentType = 2;
                        appointmentTypeName = "Review";
                    } else if (appointmenttype.get(position).equals("Followup")) {
                        BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.BOOK_APPOINTMENT_TYPE_FOLLOWUP_SELECTED);
                        appointmentType = 3;
                        appointmentTypeName = "Followup";
                    } else if (appointmenttype.get(position).equals("Vaccination")) {
                        BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.BOOK_APPOINTMENT_TYPE_VACCINATION_SELECTED);
                        appointmentType = 4;
                        appointmentTypeName = "Vaccination";
                    }
                } else {
                    appointmentType = 0;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // No clinic has been chosen yet, so orgLocationId is still 0 and setDate only records
        // appoinmentTime here.
        String today = TimeUtils.formatToYesterdayOrToday(calendar);
        date_view.setText(today);
        setDate();
    }

    /**
     * Asks for the visit-type prices of the chosen doctor and branch. The reply builds the
     * visit-type spinner and stores the selected fee.
     */
    private void getAppointmentPrices() {
        if (AppUtil.isOnline(AddAppointmentActivity.this)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("userProfileId", profileId);
            // orgLocationId is sent as the orgBranchId, the same id the slot requests use.
            params.put("orgBranchId", "" + orgLocationId);
            Log.e("params", params.toString());
            VolleyRequester requester = new VolleyRequester(this);
            requester.StringRequester("/appointmentPriceConfig/getAppointmentPriceTypeList", Request.Method.GET, params, 0);
        } else {
            AppUtil.showToast(getApplicationContext(), getString(R.string.offlineMode));
        }
    }

    private void setDate() {
        // Records calendar as the appointment time first, so later block and save requests carry
        // the latest browsed day.
        appoinmentTime = String.valueOf(calendar.getTime());
        Log.d(">>>params", "appoinmentTime : " + appoinmentTime);

        // Each date change asks for the unavailable days again. That reply then requests the day's
        // slots, so leave dates are always refreshed before slots are shown.
        if (orgLocationId > 0) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("profileId", profileId);
            params.put("orgBranchId", "" + orgLocationId);
            Log.e("getUnAvailableDays params", params.toString());
            VolleyRequester requester = new VolleyRequester(this);
            requester.StringRequester("/userPracticeLocation/getUnAvailableDays", Request.Method.POST, params, 0);
        }
    }

    @Override
    public void onTaskFinished(String methodName, String response, int responseCode) {
        Log.e("methodName", "" + methodName);
        Log.e("response", "--->" + response);
        // Dispatches on the request path the reply belongs to. Paths not listed are ignored.
        switch (methodName) {

            case "/userPracticeLocation/getUnAvailableDays":
                Log.d(TAG, "my getUnAvailableDays response : " + response);
                // A null or empty reply, or that exact text reply, stops the chain, so no slots
                // are requested.
                if (response != null && !response.equals("No Practice Location Found for the given details") && response.length() > 0) {
                    appointmentDaysVO = new Gson().fromJson(response, AppointmentDaysVO.class);
                    leavedates = new ArrayList<String>();
                    // Each leave Date keeps only its year, month and day, formatted as yyyy-MM-dd
                    // to match the later contains checks on calendar.
                    if (appointmentDaysVO.getDateOfLeaves() != null) {
                        for (Date entry : appointmentDaysVO.getDateOfLeaves()) {
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(entry);
                            // This local calendar shadows the field only inside the loop. The
                            // appointmentDate line below it reads the field, the browsed day.
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.YEAR, cal.get(Calendar.YEAR));
                            calendar.set(Calendar.MONTH, cal.get(Calendar.MONTH));
                            calendar.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
                            Log.e("dateis>>>>", "" + DateFormat.format("yyyy-MM-dd", calendar.getTime()));
                            leavedates.add(String.valueOf(DateFormat.format("yyyy-MM-dd", calendar.getTime())));
                        }
                    }

                    Log.e("leavedates", "" + leavedates.size());
                    appointmentDate = (String) DateFormat.format("dd/MM/yyyy", calendar.getTime());

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("profileId", profileId);
                    params.put("orgBranchId", "" + orgLocationId);
                    params.put("appointmentDate", appointmentDate);
                    // asMap=true is sent along with the dd/MM/yyyy date and the branch.
                    params.put("asMap", "true");
                    Log.e("params", params.toString());
                    VolleyRequester requester = new VolleyRequester(this);
                    requester.StringRequester("/userPracticeLocation/getAvailableSlots", Request.Method.POST, params, 0);
                }
                break;
            case "/userPracticeLocation/getAvailableSlots":
                Log.d(TAG, "my getAvailableSlots response : " + response);
                if (response != null && response.length() != 0) {
                    // Replaces the session list every time. The click listener set below reads
                    // whatever list is current when a session is tapped.
                    appointmentSlotSessionsVOList = Arrays.asList(new Gson().fromJson(response, AppointmentSlotSessionsVO[].class));
                    Log.e("appointmentSlotSessionsVOList", "" + appointmentSlotSessionsVOList.size());
                    if (leavedates != null) {
                        // On a leave day the grid is cleared and the empty-state text shown, even
                        // though sessions were returned.
                        if (leavedates.contains(DateFormat.format("yyyy-MM-dd", calendar.getTime()))) {
                            gridview_sessions.setAdapter(null);
                            gridview_sessions.deferNotifyDataSetChanged();
                            text_app_empty.setVisibility(View.VISIBLE);
                        } else {
                            text_app_empty.setVisibility(View.GONE);
                            gridview_sessions.setAdapter(new AdapterSessions(getApplicationContext(), R.layout.sessions_adapter, appointmentSlotSessionsVOList));
                        }
                    }
                    // Prices are fetched after every slots reply, so the visit-type spinner is
                    // rebuilt and auto-selected again on each date change.
                    getAppointmentPrices();
                    gridview_sessions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        // Tapping a session first checks clinic, type and visit type. It then
                        // opens a full-screen slot dialog for that session, or shows a toast when
                        // it has no slots.
                        public void onItemClick(AdapterView<?> parent, final View v, final int position, final long id) {
                            Log.e("appointmentType", "" + appointmentType);

                            BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.BOOK_APPOINTMENT_SESSION_CLICKED);
                            if (validateFields()) {
                                if (appointmentSlotSessionsVOList.get(position).getSlotsVOList().size() > 0) {
                                    // Opening a session clears any earlier pick, so an old
                                    // slotTime cannot be booked from a new session.
                                    slotTime = 0;
                                    slotPosition = position;
                                    slot_pref.edit().putInt("sel_position", -1).commit();
                                    dialog_slots = new Dialog(AddAppointmentActivity.this, android.R.style.Theme_DeviceDefault_Light_DialogWhenLarge_NoActionBar);
                                    dialog_slots.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog_slots.setContentView(R.layout.slot_dialog);
                                    TextView close_dailog = dialog_slots.findViewById(R.id.close_dailog);
                                    TextView tvAppointmentFee = dialog_slots.findViewById(R.id.tvAppointmentFee);
                                    Button btn_bookappointment = dialog_slots.findViewById(R.id.btn_bookappointment);
                                    GridView gridview_slots = dialog_slots.findViewById(R.id.gridview_slots);
                                    TextView tvPriceInfo = dialog_slots.findViewById(R.id.tv_price_info);
                                    // The service-charge info link is visible and clickable only
                                    // when is_service_charge_enable is true.
                                    if (getResources().getBoolean(R.bool.is_service_charge_enable)) {
                                        tvPriceInfo.setVisibility(View.VISIBLE);
                                    } else {
                                        tvPriceInfo.setVisibility(View.GONE);
                                    }
                                    tvPriceInfo.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (getResources().getBoolean(R.bool.is_service_charge_enable)) {
                                                showPriceInfoDialog();
                                            }
                                        }
                                    });
                                    // The fee comes from the preference written when a visit type
                                    // was picked. For example 500 shows "Rs 500", and 0 shows "No
                                    // Appointment Fee".
                                    int appointmentFee = AppUtil.getSP(AddAppointmentActivity.this).getInt("APPOINTMENT_FEE", 0);
                                    if (appointmentFee == 0) {
                                        tvAppointmentFee.setText("No Appointment Fee");
                                    } else {
                                        tvAppointmentFee.setText("Rs " + appointmentFee);
                                    }
                                    ArrayList<AppointmentSlotsVO> appointmentSlotsVOList = appointmentSlotSessionsVOList.get(position).getSlotsVOList();
                                    // This "dd-MM-yyyy" text must match the pattern that
                                    // isSlotPast parses.
                                    String date = (String) DateFormat.format("dd-MM-yyyy", calendar.getTime());
                                    // The adapter gets the browsed day as dd-MM-yyyy, the same
                                    // form isSlotPast is called with below.
                                    AdapterSlots slot_adapter = new AdapterSlots(AddAppointmentActivity.this, R.layout.slot_adapter, appointmentSlotsVOList, date);
                                    gridview_slots.setAdapter(slot_adapter);
                                    close_dailog.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Closing resets the stored selection to -1 so the
                                            // next dialog starts with nothing marked.
                                            slot_pref.edit().putInt("sel_position", -1).commit();
                                            dialog_slots.dismiss();
                                        }
                                    });
                                    btn_bookappointment.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Only a picked slot (slotTime above 0) opens the
                                            // confirm dialog; otherwise a toast asks for a slot.
                                            if (slotTime > 0) {
                                                BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.BOOK_APPOINTMENT_CLICKED);
                                                // Recomputed here because the browsed day may have
                                                // changed since the slots reply set it.
                                                appointmentDate = (String) DateFormat.format("dd/MM/yyyy", calendar.getTime());

                                                final Dialog dialogConfirm = new Dialog(AddAppointmentActivity.this, android.R.style.Theme_DeviceDefault_Dialog_MinWidth);
                                                dialogConfirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                dialogConfirm.setContentView(R.layout.slot_confirm_dialog);
                                                TextView text_time = dialogConfirm.findViewById(R.id.text_time);
                                                TextView text_close = dialogConfirm.findViewById(R.id.text_close);
                                                TextView text_cancel = dialogConfirm.findViewById(R.id.text_cancel);
                                                TextView text_confirm = dialogConfirm.findViewById(R.id.text_confirm);

                                                // Shows, for example, "<dd/MM/yyyy> | <slot timing>"
                                                // so the user checks both before confirming.
                                                text_time.setText(appointmentDate + " | " + slotTimingShow);

                                                text_time.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialogConfirm.dismiss();
                                                    }
                                                });


                                                text_close.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.BOOK_APPOINTMENT_POPUP_CANCELL_CLICKED);
                                                        dialogConfirm.dismiss();
                                                    }
                                                });

                                                text_cancel.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialogConfirm.dismiss();
                                                        BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.BOOK_APPOINTMENT_POPUP_CANCELL_CLICKED);
                                                    }
                                                });

                                                // Confirm sends the block request. The booking only
                                                // continues once the block reply arrives in
                                                // onTaskFinished.
                                                text_confirm.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.BOOK_APPOINTMENT_POPUP_CONFIRM_CLICKED);
                                                        dialogConfirm.dismiss();
                                                        appointmentSlots();
                                                    }
                                                });


                                                dialogConfirm.show();

                                            } else {
                                                AppUtil.showToast(getApplicationContext(), "Please select slot");
                                            }
                                        }
                                    });

                                    gridview_slots.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        // A slot can be picked only if isSlotPast says it is not
                                        // over and getNoOfApptsAvailable is not 0. Any other tap
                                        // clears the pick.
                                        public void onItemClick(AdapterView<?> parent, final View v, final int slot_position, final long id) {

                                            BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.BOOK_APPOINTMENT_SLOT_CLICKED);

                                            boolean isEnable = isSlotPast(appointmentSlotSessionsVOList.get(position).getSlotsVOList().get(slot_position),
                                                    (String) DateFormat.format("dd-MM-yyyy", calendar.getTime()));

                                            if (!isEnable && appointmentSlotSessionsVOList.get(position).getSlotsVOList().get(slot_position).getNoOfApptsAvailable() != 0) {
                                                slotTime = appointmentSlotSessionsVOList.get(position).getSlotsVOList().get(slot_position).getSlotTime();
                                                slotTimingShow = appointmentSlotSessionsVOList.get(position).getSlotsVOList().get(slot_position).getSlotTiming();
                                                // Records the chosen index; notifyDataSetChanged
                                                // below redraws the grid after each change.
                                                slot_pref.edit().putInt("sel_position", slot_position).commit();
                                            } else {
                                                slot_pref.edit().putInt("sel_position", -1).commit();
                                                slotTime = 0;
                                            }
                                            slot_adapter.notifyDataSetChanged();
                                        }
                                    });

                                    dialog_slots.show();
                                } else {
                                    slotTime = 0;
                                    slot_pref.edit().putInt("sel_position", -1).commit();
                                    AppUtil.showToast(getApplicationContext(), getString(R.string.no_slots_available));
                                }
                            }
                        }
                    });
                }
                break;
            case "/rest/userPracticeLocation/list":
                Log.d(TAG, "my getUserPracticeLocation response : " + response);
                if (response != null && response.length() != 0) {
                    // The raw reply is cached in app preferences under getUserPracticeLocation
                    // before it is parsed.
                    AppUtil.getSP(this).edit().putString("getUserPracticeLocation", response).apply();
                    List<UserPracticeLocation> userPracticeLocationList = Arrays.asList(new Gson().fromJson(response, UserPracticeLocation[].class));
                    List<UserPracticeLocation> newUserPracticeLocationList = new ArrayList<>();

                    // Placeholder entry whose branch and organization ids are -1. Selecting it
                    // makes orgLocationId and orgId -1, which the other handlers treat as no
                    // clinic.
                    UserPracticeLocation userPracticeLocation = new UserPracticeLocation();
                    OrgBranch branch = new OrgBranch();
                    branch.setDisplayName("Select Clinic");
                    Organization organization = new Organization();
                    organization.setId(-1);
                    branch.setOrganization(organization);
                    branch.setId(-1);
                    userPracticeLocation.setOrgBranch(branch);
                    newUserPracticeLocationList.add(userPracticeLocation);

                    // Keep only the last location of each branch
                    for (int i = 0; i < userPracticeLocationList.size(); i++) {
                        // An entry is kept only when no later entry has the same branch id. For
                        // branch ids [5, 7, 5], index 0 is skipped and the spinner lists
                        // placeholder, 7, 5.
                        boolean isClinicAlreadyAdded = false;
                        for (int j = i + 1; j < userPracticeLocationList.size(); j++) {
                            if (userPracticeLocationList.get(i).getOrgBranch().getId() == userPracticeLocationList.get(j).getOrgBranch().getId()) {
                                isClinicAlreadyAdded = true;
                                break;
                            }
                        }
                        if (!isClinicAlreadyAdded) {
                            newUserPracticeLocationList.add(userPracticeLocationList.get(i));
                        }
                    }
                    populateOrgLocationList(newUserPracticeLocationList);
                    Log.e("userPracticeLocationList", "" + newUserPracticeLocationList.size());
                }
                break;

            case "/appointmentPriceConfig/getAppointmentPriceTypeList":
                Log.d(TAG, "getAppointmentPriceList response : " + response);
                // Rebuilt from scratch with the placeholder first on every reply, even when the
                // reply is null.
                appointmentPriceTypeList = new ArrayList<>();
                appointmentPriceTypeList.add("Select Visit Type");
                if (response != null) {
                    ArrayList<AppointmentPriceConfig> appointmentPriceList = new Gson().fromJson(response, new TypeToken<ArrayList<AppointmentPriceConfig>>() {
                    }.getType());
                    for (AppointmentPriceConfig config : appointmentPriceList) {
                        // Each label is the nested appointment-type name, in reply order, so
                        // position p maps to appointmentPriceList p - 1.
                        appointmentPriceTypeList.add(config.getAppointmentType().getAppointmentType());
                    }
                    // The visit-type row is hidden when the reply has no prices.
                    if (appointmentPriceTypeList.size() > 1) {
                        llAppoinmentPrice.setVisibility(View.VISIBLE);
                        SpinnerAdapter adapterAppointmentPricePlan = new SpinnerAdapter(AddAppointmentActivity.this, appointmentPriceTypeList);
                        spinnerAppintmentPrice.setAdapter(adapterAppointmentPricePlan);
                    } else {
                        llAppoinmentPrice.setVisibility(View.GONE);
                    }
                    // With at least one price, the first real entry is preselected. The listener
                    // then fires and stores that price and fee without any user action.
                    if (appointmentPriceTypeList.size() > 1) {
                        spinnerAppintmentPrice.setSelection(1);
                    } else {
                        spinnerAppintmentPrice.setSelection(0);
                    }
                    spinnerAppintmentPrice.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                            // For a real entry the config and its price are stored, and
                            // APPOINTMENT_FEE drives the fee text and the payment amount. The
                            // placeholder only clears selectedAppointmentPrice.
                            if (position != 0) {
                                spinnerAppintmentPrice.setSelected(true);
                                selectedAppointmentPriceType = appointmentPriceTypeList.get(position);
                                // Offset by one for the placeholder: position 2 takes
                                // appointmentPriceList index 1.
                                selectedAppointmentPrice = appointmentPriceList.get(position - 1);
                                Log.e("selectedAppointmentPriceType", selectedAppointmentPriceType);
                                AppUtil.getSP(AddAppointmentActivity.this).edit().putInt("APPOINTMENT_FEE", selectedAppointmentPrice.getPrice()).apply();
                            } else
                                selectedAppointmentPrice = null;

                            // Tele-health or video picks index 1, which is Consultation in both
                            // type lists. Any other visit type resets the type spinner to its
                            // prompt, so the user must pick a type again.
                            if (selectedAppointmentPriceType.toLowerCase().contains("tele-health") || selectedAppointmentPriceType.toLowerCase().contains("video")) {
                                appointmentTypeSpinner.setSelection(1);
                            } else {
                                appointmentTypeSpinner.setSelection(0);
                            }
                        }

                        @Override
                        public void onNothingSelected(android.widget.AdapterView<?> arg0) {
                        }
                    });
                }
                break;
            case "/patientWebservices/updateAppointmentStatus":
                Log.d(TAG, "2my updateAppointmentStatus response : " + response);
                if (response != null) {
                    Gson gson = new Gson();
                    final ResponseVO responseVO = gson.fromJson(response, ResponseVO.class);
                    long code = responseVO.getCode();
                    // Code 0 opens the appointment list; other codes and a null reply do nothing.
                    if (code == 0) {
                        startActivity(new Intent(AddAppointmentActivity.this, AppointmentListActivity.class));
                    }
                }
                break;

            case "/patientWebservices/getPatientAppointmentsList":
                Log.d(TAG, "my getAppointmentsList response : " + response);
                if (response != null) {
                    Gson gson = new Gson();
                    ResponseVO responseVO = gson.fromJson(response, ResponseVO.class);
                    // Appointments in the reply are written to the local database. An insert
                    // failure is only logged and navigation still goes ahead.
                    List appointmentList = responseVO.getAppointments();
                    if (appointmentList != null && appointmentList.size() > 0) {
                        Log.d(TAG, "appointments postsList : " + appointmentList.size());
                        try {
                            dh.insertAppointmentDetails(appointmentList);
                            Log.e("getAppointmentDetails1", "" + dh.getAppointmentDetails().size());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // In-person bookings close this screen and open the list. Tele-health or
                        // video bookings show the details popup first, which leads to the list
                        // when closed.
                        if (!selectedAppointmentPriceType.toLowerCase().contains("tele-health") && !selectedAppointmentPriceType.toLowerCase().contains("video")) {
                            finish();
                            startActivity(new Intent(AddAppointmentActivity.this, AppointmentListActivity.class));
                        } else {
                            descriptionPopup();

                        }
                    }
                } else {
                    AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
                }
                break;
            case "/rest/AppointmentSlotBlocking/blockAppointmentSlot":
                Log.d(TAG, " blockAppointmentSlots response : " + response);
                if (response != null) {
                    try {
                        ResponseVO responseVo = new Gson().fromJson(response, ResponseVO.class);
                        if (responseVo != null) {

                            Log.d(TAG, "responseVo >>> " + responseVo.getCode());

                            // Block result codes: 0 reserves the slot and moves on to payment or
                            // save. 501 asks to retry, 9116 and 222 report the slot as taken, and
                            // 9117 reports an existing appointment. Any other code shows nothing.
                            switch ((int) responseVo.getCode()) {

                                case 501:
                                    new AlertDialog.Builder(this).setTitle("Appointment Failed").setMessage("Please try again.")
                                            .setCancelable(false).setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            }).create().show();
                                    break;

                                case 9116:
                                    new AlertDialog.Builder(this).setTitle("Appointment Failed")
                                            .setMessage("Appointment Slot already booked, please try other Slots")
                                            .setCancelable(false).setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            }).create().show();
                                    break;

                                case 222:
                                    new AlertDialog.Builder(this).setTitle("Appointment Failed")
                                            .setMessage("Appointment Slot already booked, please try other Slots")
                                            .setCancelable(false).setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            }).create().show();

                                    break;

                                case 0:
                                    // The block id is kept so the save request and any status
                                    // update can refer to this reservation.
                                    appointmentBlockId = responseVo.getApptBlockedId();
                                    int APPOINTMENT_FEE = AppUtil.getSP(AddAppointmentActivity.this).getInt("APPOINTMENT_FEE", 0);
                                    // With no fee, or with the paytm_enable flag off, the booking
                                    // is saved at once without payment. Otherwise the payment
                                    // popup opens.
                                    if (APPOINTMENT_FEE == 0) {
                                        saveAppointment("", 0);
                                    } else {
                                        if (getResources().getBoolean(R.bool.paytm_enable)) {
                                            paytmPayment(responseVo.getApptBlockedId());
                                        } else {
                                            saveAppointment("", 0);
                                        }
                                    }
                                    break;

                                case 9117:
                                    AppUtil.showToast(AddAppointmentActivity.this, "Appointment already exists.");
                                    break;

                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case "/rest/AppointmentSlotBlocking/updateStatus":
                Log.d(TAG, "my updateAppointStatus response : " + response);
                break;
            case "/patientWebservices/saveAppointmentFromMobile":
                Log.d(TAG, "my saveAppointmentFromMobile response : " + response);
                if (response != null) {
                    ResponseVO responseVo = new Gson().fromJson(response, ResponseVO.class);
                    if (responseVo != null) {

                        Log.d(TAG, "responseVo >>> " + responseVo.getCode());
                        // Save result codes: 0 completes the booking, -1 and 501 ask to retry, 222
                        // reports an existing appointment. Others show nothing.
                        switch ((int) responseVo.getCode()) {

                            case 0:
                                Log.d(">>>SaveAppointmentAsync", "responseCode = 0");
                                // The slot dialog opened by the session click is still showing at
                                // this point; it is dismissed before leaving.
                                dialog_slots.dismiss();
                                Type responseType = new TypeToken<ResponseVO>() {
                                }.getType();
                                try {
                                    Gson gson = new Gson();
                                    ResponseVO parsedResponseVo = gson.fromJson(response, responseType);
                                    if (parsedResponseVo != null) {
                                        // The payment popup, if still open, is closed before the
                                        // receipt or the list takes over.
                                        if (alert_dialog != null && alert_dialog.isShowing()) {
                                            alert_dialog.dismiss();
                                        }
                                        // jsonObject is set by the payment-status reply, paid or
                                        // not; only a paid booking (paymentStatus 1) shows the
                                        // receipt. Every other case goes straight to the
                                        // appointment list.
                                        if (jsonObject != null && paymentStatus == 1) {
                                            showPaymentSuccessDialog(jsonObject);
                                        } else {
                                            finish();
                                            startActivity(new Intent(this, AppointmentListActivity.class));
                                        }
                                    }
                                } catch (JsonParseException e) {
                                    com.fentadex.nutrifi.util.Log.e(TAG, "Exception Parsing Response VO : " + e.getMessage());
                                }
                                break;
                            case -1:
                                new AlertDialog.Builder(this).setTitle("Appointment Failed").setMessage("Please try again.")
                                        .setCancelable(false).setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        }).create().show();
                                break;
                            case 222:
                                AppUtil.showToast(AddAppointmentActivity.this, "Appointment already exists.");
                                break;
                            case 501:
                                new AlertDialog.Builder(this).setTitle("Appointment Failed").setMessage("Please try again.")
                                        .setCancelable(false).setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        }).create().show();
                                break;
                        }
                    }
                }
                break;

        }
    }




    private void showPaymentSuccessDialog(JSONObject jsonObject) {
        // Receipt dialog built from the payment-status reply. It cannot be dismissed by back or by
        // an outside tap, so paid_btn is the way out, to the appointment list.
        final Dialog dialog_success = new Dialog(AddAppointmentActivity.this, android.R.style.Theme_DeviceDefault_Dialog_MinWidth);
        dialog_success.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_success.setContentView(R.layout.sucess_payment_dialog);
        dialog_success.setCanceledOnTouchOutside(false);
        dialog_success.setCancelable(false);
        TextView close_dailog = dialog_success.findViewById(R.id.close_dailog);
        TextView tv_orderid = dialog_success.findViewById(R.id.tv_orderid);
        TextView tv_transid = dialog_success.findViewById(R.id.tv_transid);
        TextView tv_trans_amount = dialog_success.findViewById(R.id.tv_trans_amount);
        TextView tv_trans_date = dialog_success.findViewById(R.id.tv_trans_date);
        TextView tv_trans_status = dialog_success.findViewById(R.id.tv_trans_status);
        Button paid_btn = dialog_success.findViewById(R.id.paid_btn);
        // Shows orderId, paymentId, amount, response and createdDate from the reply, each turned
        // to text by concatenation with "".
        if (jsonObject != null) {
            com.fentadex.nutrifi.util.Log.e("jsonObject---->", jsonObject.toString());
            tv_orderid.setText("" + AppUtil.getJsonString(jsonObject, "orderId"));
            tv_transid.setText("" + AppUtil.getJsonString(jsonObject, "paymentId"));
            tv_trans_amount.setText("" + AppUtil.getJsonLong(jsonObject, "amount"));
            tv_trans_status.setText("" + AppUtil.getJsonString(jsonObject, "response"));
            tv_trans_date.setText("" + AppUtil.getJsonString(jsonObject, "createdDate"));
        }

        paid_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.PAYMENT_CONFIRMED);
                BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.BOOK_APPOINTMENT_PAYMENT_CONFIRMED);
                dialog_success.dismiss();
                finish();
                startActivity(new Intent(AddAppointmentActivity.this, AppointmentListActivity.class));
            }
        });
        // The close control is hidden, so its handler below, which would refresh the appointment
        // list instead, is never reached from the screen.
        close_dailog.setVisibility(View.GONE);
        close_dailog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alert_dialog.isShowing()) {
                    alert_dialog.dismiss();
                }
                BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.PAYMENT_CONFIRMED);
                BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.BOOK_APPOINTMENT_PAYMENT_CONFIRMED);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("patientId", String.valueOf(AppUtil.getLoggedInPatientId(getApplicationContext())));
                VolleyRequester requester = new VolleyRequester(AddAppointmentActivity.this);
                requester.StringRequester("/patientWebservices/getPatientAppointmentsList", Request.Method.GET, params, 0);
                dialog_success.dismiss();
            }
        });
        dialog_success.show();
    }

    private void updateAppointmentStatusApi(long id) {
        // Sent when the payment popup is closed without paying. It reports the blocked slot id to
        // updateStatus, and that reply is only logged.
        BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.APPOINTMENT_UPDATE_STATUS);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("apptBlockedId", String.valueOf(id));
        VolleyRequester requester = new VolleyRequester(AddAppointmentActivity.this);
        requester.StringRequester("/rest/AppointmentSlotBlocking/updateStatus", Request.Method.POST, params, 0);
    }

    private void appointmentSlots() {
        // Asks the server to hold the chosen slot for this patient and branch, with slotTime and
        // the appointment time. The reply goes to the blockAppointmentSlot case, which continues
        // to payment or save.
        BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.NEW_APPOINTMENT_ADDED);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("timeOfAppointment", appoinmentTime);
        params.put("appointmentWith.id", profileId);
        params.put("patientId", String.valueOf(patientId));
        params.put("orgLocationId", String.valueOf(orgLocationId));
        params.put("slotTime", "" + slotTime);
        Log.d(">>>params", "params : " + params.toString());
        VolleyRequester requester = new VolleyRequester(AddAppointmentActivity.this);
        requester.StringRequester("/rest/AppointmentSlotBlocking/blockAppointmentSlot", Request.Method.POST, params, 0);
    }

    private void descriptionPopup() {
        // Popup for tele-health and video bookings. It cannot be cancelled, and its close button
        // finishes this screen and opens the appointment list.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Get the layout inflater
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.details_dialog, null);

        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        Button close_dailog = view.findViewById(R.id.close_dailog);
        close_dailog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
                startActivity(new Intent(AddAppointmentActivity.this, AppointmentListActivity.class));
            }
        });
        dialog.setView(view);
        dialog.show();
    }

    private void paytmPayment(final long id) {
        // With paytm_enable on, shows a payment popup for the blocked slot. Pay starts Razorpay,
        // Later saves unpaid, and close reports the block through updateAppointmentStatusApi. With
        // the flag off, it fetches the patient's appointments instead.
        if (getResources().getBoolean(R.bool.paytm_enable)) {
            appointmentBlockId = id;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.add_appointment_payment_dialog, null);
            alert_dialog = builder.create();
            TextView close_dailog = view.findViewById(R.id.close_dailog);
            TextView aaa_payment_heading = view.findViewById(R.id.aaa_payment_heading);
            TextView aaa_payment_amount = view.findViewById(R.id.aaa_payment_amount);
            Button btn_bookappointment = view.findViewById(R.id.btn_bookappointment);
            Button btn_later = view.findViewById(R.id.btn_later);
            // "Later" appears only when payment is not mandatory, and the tele-health check below
            // hides it anyway for video visits, so those must be paid first.
            if (getResources().getBoolean(R.bool.is_paytm_mandatory)) {
                btn_later.setVisibility(View.GONE);
            } else {
                btn_later.setVisibility(View.VISIBLE);
            }
            Log.e("selectedAppointmentPriceType", selectedAppointmentPriceType);
            if (selectedAppointmentPriceType.toLowerCase().contains("tele-health") || selectedAppointmentPriceType.toLowerCase().contains("video")) {
                btn_later.setVisibility(View.GONE);
                Log.e("selectedAppointmentPriceType", selectedAppointmentPriceType.toLowerCase().contains("tele-health") + "");
                Log.e("selectedAppointmentPriceType", selectedAppointmentPriceType.toLowerCase().contains("video") + "");
            }
            // With is_clinic on, the heading and amount are hidden, but the amount text is still
            // set below.
            if (getResources().getBoolean(R.bool.is_clinic)) {
                aaa_payment_heading.setVisibility(View.GONE);
                aaa_payment_amount.setVisibility(View.GONE);
            }
            aaa_payment_amount.setText("Rs " + AppUtil.getSP(AddAppointmentActivity.this).getInt("APPOINTMENT_FEE", 0));
            close_dailog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.APPOINTMENT_MAKEPAYMENT_POPUP_CLOSE_CLICKED);
                    alert_dialog.dismiss();
                    updateAppointmentStatusApi(id);
                }
            });
            btn_bookappointment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.APPOINTMENT_MAKEPAYMENT_CLICKED);
                    // Starts Razorpay for the chosen clinic's organization and this patient. The
                    // popup stays open behind the checkout.
                    startPayment(orgId, patientId);

                }
            });
            btn_later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert_dialog.dismiss();
                    BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.APPOINTMENT_PAY_LATER_CLICKED);
                    // Saves without a payment reference; paymentStatus is still 0 here, so no
                    // order fields are added.
                    saveAppointment("", 0);
                }
            });
            alert_dialog.setView(view);
            alert_dialog.show();
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("patientId", String.valueOf(AppUtil.getLoggedInPatientId(getApplicationContext())));
            VolleyRequester requester = new VolleyRequester(AddAppointmentActivity.this);
            requester.StringRequester("/patientWebservices/getPatientAppointmentsList", Request.Method.GET, params, 0);
        }
    }

    private DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // A fresh instance with the picked day replaces calendar. It keeps the current time of
            // day, which appoinmentTime will carry after setDate.
            calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.BOOK_APPOINTMENT_DATE_CLICKED);
            // -1 means the placeholder clinic is selected, so only a toast is shown.
            if (orgLocationId != -1)
            {
                Log.e("dateis>>>>>>>", "" + DateFormat.format("yyyy-MM-dd", calendar.getTime()));
                String today = TimeUtils.formatToYesterdayOrToday(calendar);
                Log.e("date--->", today);
                date_view.setText(today);

                // While leavedates is null only the label changes. A leave day clears the grid;
                // any other day calls setDate to reload leave days and slots.
                if (leavedates != null)
                {
                    if (leavedates.contains(DateFormat.format("yyyy-MM-dd", calendar.getTime())))
                    {
                        text_app_empty.setVisibility(View.VISIBLE);
                        gridview_sessions.setAdapter(null);
                        gridview_sessions.deferNotifyDataSetChanged();
                    } else {
                    setDate();
                    }
                }
            } else {
                Toast.makeText(AddAppointmentActivity.this, "Please select clinic", Toast.LENGTH_SHORT).show();
            }
        }
    };

    public boolean isSlotPast(AppointmentSlotsVO appointmentSlotsVO, String date) {

        // Returns true when the slot has already started, compared to the minute. Now is formatted
        // in the device time zone as "dd-MM-yyyy h:mm a". The slot's getSlotTime value is
        // formatted as an hour and minute in GMT and appended to the given date. For example, a
        // value of 34,200,000 ms becomes "9:30 AM"; at 10:00 AM local time on that date, now is
        // after the slot and the result is true.
        final SimpleDateFormat simpleTimeFormats = new SimpleDateFormat("h:mm a");
        final SimpleDateFormat simpleDateFormats = new SimpleDateFormat("dd-MM-yyyy");
        String current_date = simpleDateFormats.format(Calendar.getInstance().getTime()) + " " + simpleTimeFormats.format(Calendar.getInstance().getTime());
        Log.e("current_date==>", current_date);
        // Only the slot's time of day is formatted in GMT. The current time above was already
        // formatted in the device zone before this change.
        simpleTimeFormats.setTimeZone(TimeZone.getTimeZone("GMT"));
        String slot_date = date + " " + simpleTimeFormats.format(appointmentSlotsVO.getSlotTime());
        Log.e("slot_date==>", slot_date);
        boolean status = getDate(current_date).after(getDate(slot_date));
        Log.e("status==>", "" + status);
        return status;

    }

    /**
     * Parses text in the pattern built by isSlotPast and returns null when the text does not
     * match. Formatting and parsing both use the default locale for the AM/PM marker, so they
     * agree with each other.
     */
    private Date getDate(String date) {
        // Same pattern and default locale as the two formats in isSlotPast, so text joined there
        // parses back here.
        final SimpleDateFormat simpleDateFormats = new SimpleDateFormat("dd-MM-yyyy h:mm a");
        Date parsedDate = null;
        try {
            parsedDate = simpleDateFormats.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parsedDate;
    }

    private void populateOrgLocationList(final List<UserPracticeLocation> userPracticeLocationList) {
        // Fills the clinic spinner and preselects the single clinic when there is just one. Each
        // selection copies the branch, organization and location ids into fields and, for a real
        // clinic, requests its leave days.
        if (userPracticeLocationList != null) {
            final OrgLocationAdapter orgLocationAdapter = new OrgLocationAdapter(getApplicationContext(), userPracticeLocationList);
            orgSpinner.setAdapter(orgLocationAdapter);
            try {
                // Index 0 is the placeholder; with a single clinic it is selected directly
                if (userPracticeLocationList.size() == 2) {
                    orgSpinner.setSelection(1);
                } else {
                    orgSpinner.setSelection(0);
                }
            } catch (java.lang.NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            orgSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Selecting the placeholder sets orgId and orgLocationId to -1, which blocks
                    // the date controls and fails validateFields.
                    OrgBranch orgBranch = userPracticeLocationList.get(position).getOrgBranch();
                    practiceLocationId = userPracticeLocationList.get(position).getId();
                    orgId = orgBranch.getOrganization().getId();
                    orgLocationId = orgBranch.getId();
                    selectedOrgtype = userPracticeLocationList.get(position).getOrgBranch().getDisplayName();
                    Log.d("Check orgId", "orgId = " + orgId);
                    Log.d("Check LocationId", "LocationId = " + orgId);
                    Log.d("Check getDisplayName", "getDisplayName = " + userPracticeLocationList.get(position).getOrgBranch().getDisplayName());

                    // A real clinic starts the chain: leave days, then slots for the browsed day,
                    // then prices.
                    if (orgLocationId != -1) {

                        BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.BOOK_APPOINTMENT_TYPE_SELECTED);
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("profileId", profileId);
                        params.put("orgBranchId", "" + orgLocationId);
                        Log.e("getUnAvailableDays params", params.toString());
                        VolleyRequester requester = new VolleyRequester(AddAppointmentActivity.this);
                        requester.StringRequester("/userPracticeLocation/getUnAvailableDays", Request.Method.POST, params, 0);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_add_appointment; no item handling appears in this class.
        getMenuInflater().inflate(R.menu.menu_add_appointment, menu);
        return true;
    }

    private void saveAppointment(String refId, int payStatus) {
        // Final save request. It combines the blocked slot, the chosen type and price, the patient
        // and clinic, and any paid-order details, and posts to saveAppointmentFromMobile. The
        // reply is handled in onTaskFinished.
        BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.NEW_APPOINTMENT_ADDED);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("remarks", "");
        // refId is the Razorpay payment id after a paid checkout, and an empty string for free or
        // pay-later bookings.
        params.put("paymentRefId", "" + refId);
        params.put("timeOfAppointment", appoinmentTime);
        params.put("appointmentType", String.valueOf(appointmentType));
        // The price is sent as Double.toString, so 500 becomes "500.0". Without a chosen config
        // the stored APPOINTMENT_FEE preference, default 0, is sent instead.
        if (selectedAppointmentPrice != null) {
            params.put("appointmentPriceTypeId", Integer.toString(selectedAppointmentPrice.getId()));
            params.put("appointmentPriceTypeName", selectedAppointmentPrice.getAppointmentType().getAppointmentType());
            params.put("price", Double.toString(selectedAppointmentPrice.getPrice()));
        } else {
            params.put("price", Double.toString(AppUtil.getSP(AddAppointmentActivity.this).getInt("APPOINTMENT_FEE", 0)));
        }
        params.put("appointmentWith.id", profileId);
        params.put("patientId", String.valueOf(patientId));
        params.put("orgId", String.valueOf(orgId));
        params.put("orgLocationId", String.valueOf(orgLocationId));
        params.put("preferredSession", String.valueOf(preferredSession));
        params.put("slotTime", "" + slotTime);
        params.put("apptBlockedId", String.valueOf(appointmentBlockId));
        // Order fields go only with a confirmed paid checkout: an order id from
        // prepareRazorPayment and paymentStatus 1 from the status reply.
        if (appointmentBooked != 0 && paymentStatus == 1) {
            params.put("orderRefId", String.valueOf(appointmentBooked));
            params.put("orderStatus", String.valueOf(paymentStatus));
            params.put("paymentType", "RAZORPAY");
        }
        // Tele-health or video visit types request a video meeting with meetingType 1 via twilio.
        if (selectedAppointmentPriceType.toLowerCase().contains("tele-health") || selectedAppointmentPriceType.toLowerCase().contains("video")) {
            params.put("meetingType", "1");
            params.put("meetingVia", "twilio");
        }
        Log.d(">>>params", "params : " + params.toString());
        VolleyRequester requester = new VolleyRequester(AddAppointmentActivity.this);
        requester.StringRequester("/patientWebservices/saveAppointmentFromMobile", Request.Method.POST, params, 0);
    }


    private boolean validateFields() {
        // Checks, in order, clinic chosen (orgId not -1), type chosen (appointmentType not 0) and
        // visit type chosen. Each failure shows its own message.
        Boolean valid = true;
        View focusView = null;
        if (orgId == -1) {
            Toast.makeText(AddAppointmentActivity.this, "Please select clinic", Toast.LENGTH_SHORT).show();
            valid = false;
            focusView = orgSpinner;
        }
        if (appointmentType == 0) {
            Toast.makeText(AddAppointmentActivity.this, "Please select appointment type", Toast.LENGTH_SHORT).show();
            valid = false;
            focusView = appointmentTypeSpinner;
        }
        // Focus moves to the last failing spinner among the first two checks. The visit-type check
        // runs afterwards and only adds a toast.
        if (!valid) {
            focusView.requestFocus();
        }
        if (selectedAppointmentPrice == null) {
            valid = false;
            AppUtil.showToast(AddAppointmentActivity.this, "Select appointment visit type");
        }


        return valid;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.image_date:
                // The picker opens on the browsed day and allows dates from now to 30 days ahead.
                if (orgLocationId != -1) {
                    DatePickerDialog startTime = new DatePickerDialog(
                            this, android.R.style.Theme_Holo_Light_Dialog,
                            startDateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, 30);
                    startTime.getDatePicker().setMaxDate(cal.getTimeInMillis());
                    Calendar now = Calendar.getInstance();
                    // One second is subtracted so that today itself stays selectable when the
                    // minimum is set to the current instant.
                    startTime.getDatePicker().setMinDate(now.getTimeInMillis() - 1000);
                    startTime.setTitle("Date of Appointment");
                    startTime.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    startTime.show();
                } else {
                    AppUtil.showAlertDialog(this, "Please select clinic location first!");
                }
                break;

            case R.id.left_arrow:
                // Moves the browsed day back by one unless it is already today, compared as
                // yyyy-MM-dd. At today the back arrow is hidden instead. Leave days clear the
                // grid; other days reload through setDate.
                if (orgLocationId != -1) {
                    if (leavedates != null) {
                        if (!DateFormat.format("yyyy-MM-dd", calendar.getTime()).equals(DateFormat.format("yyyy-MM-dd", Calendar.getInstance().getTime()))) {
                            Log.e("dateis>>>>>>>", "" + DateFormat.format("yyyy-MM-dd", calendar.getTime()));
                            Log.e("dateis>>>>>>>", "" + leavedates.contains(calendar));
                            calendar.add(Calendar.DATE, -1);
                            String today = TimeUtils.formatToYesterdayOrToday(calendar);
                            Log.e("date--->", today);
                            date_view.setText(today);
                            if (leavedates != null) {
                                if (leavedates.contains(DateFormat.format("yyyy-MM-dd", calendar.getTime())))
                                {
                                    text_app_empty.setVisibility(View.VISIBLE);
                                    gridview_sessions.setAdapter(null);
                                    gridview_sessions.deferNotifyDataSetChanged();
                                } else {
                                    setDate();
                                }
                            }
                        } else {
                            left.setVisibility(View.INVISIBLE);
                        }
                    }

                } else {
                    Toast.makeText(AddAppointmentActivity.this, "Please select clinic", Toast.LENGTH_SHORT).show();

                }
                break;

            case R.id.right_arrow:
                // Moves the browsed day forward by one and shows the back arrow. A leave day
                // clears the grid; any other day reloads leave days and slots through setDate.
                if (orgLocationId != -1) {
                    if (leavedates != null)
                    {
                        Log.e("dateis>>>>>>>", "" + DateFormat.format("yyyy-MM-dd", calendar.getTime()));
                        Log.e("dateis>>>>>>>", "" + leavedates.contains(calendar));
                        calendar.add(Calendar.DATE, 1);
                        String tomorrow = TimeUtils.formatToYesterdayOrToday(calendar);
                        Log.e("date--->", tomorrow);
                        date_view.setText(tomorrow);
                        if (leavedates != null) {
                            if (leavedates.contains(DateFormat.format("yyyy-MM-dd", calendar.getTime())))
                            {
                                left.setVisibility(View.VISIBLE);
                                text_app_empty.setVisibility(View.VISIBLE);
                                gridview_sessions.setAdapter(null);
                                gridview_sessions.deferNotifyDataSetChanged();
                            } else {
                                left.setVisibility(View.VISIBLE);
                                setDate();
                            }
                        }
                    }
                } else {
                    AppUtil.showAlertDialog(this, "Please select clinic location first!");

                }
                break;

        }
    }

    private void downloadAndSetUserPic(long profileImageId) {
        // A profile picture id of 0 shows the bundled doctor image. Any other id loads that image
        // from the portal, falling back to the same drawable on error, and both are cropped to a
        // circle.
        String imgUrl = null;
        if (profileImageId != 0) {
            imgUrl = "https://www.clinic-portal.example/webservices/getUploadedImage/" + profileImageId;
            com.fentadex.nutrifi.util.Log.d(TAG, "Url=" + imgUrl);
            Picasso.with(this).load(imgUrl).error(R.drawable.doctor_profile_chat).transform(new CircleTransform()).into(doctor_img);
        } else {
            Picasso.with(this).load(R.drawable.doctor_profile_chat).transform(new CircleTransform()).into(doctor_img);
        }
    }

    /**
     * Start Razorpay payment for the appointment fee
     *
     * @param orgId  organization of the selected clinic
     * @param custId patient id
     */
    public void startPayment(long orgId, long custId) {
        // Any exception while building the order shows a toast with its message and closes the
        // progress dialog.
        try {
            // dismissProgressDialog sets the field to null, so a new dialog is created after every
            // dismissal, and an existing one is only shown again.
            if (progressDialog == null) {
                progressDialog = AppUtil.showProgressDialog(this);
            } else {
                progressDialog.show();
            }
            PatientUserVO patientUserVO = AppUtil.getPatientProfile(this);
            // The amount sent is the APPOINTMENT_FEE preference set by the chosen visit type, the
            // same number the payment popup displayed.
            int paymentAmount = AppUtil.getSP(this).getInt("APPOINTMENT_FEE", 0);

            Map<String, String> paramMap = new HashMap();
            paramMap.put("paymentType", "RAZORPAY");
            paramMap.put("skuCode", "APPOINTMENTREQUEST");
            paramMap.put("service", "APPOINTMENT");
            paramMap.put("orgId", "" + orgId);
            paramMap.put("appPackageName", getString(R.string.package_name));
            paramMap.put("CUST_ID", "" + custId);
            paramMap.put("ORDER_DETAILS", "Appointment with " + getString(R.string.doc_name));
            paramMap.put("amount", "" + paymentAmount);
            // English locale keeps the orderDate digits and separators fixed as yyyy-MM-dd
            // HH:mm:ss whatever the device language.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            String currentDateandTime = sdf.format(new Date());
            paramMap.put("orderDate", currentDateandTime);
            String phoneNumber = "";
            if (!TextUtils.isEmpty(patientUserVO.getPhoneNumber())) {
                phoneNumber = patientUserVO.getPhoneNumber();
            }
            paramMap.put("mobile", phoneNumber);
            Log.e("paramMap-->", paramMap.toString());

            // Checkout options start with only currency INR; prefill, order_id and amount are
            // added from the server reply.
            JSONObject razorJSON = new JSONObject();
            razorJSON.put("currency", "INR");
            PreReceiptModel preReceiptModel = new PreReceiptModel();
            preReceiptModel.setStockKeepingUnit("APPOINTMENTREQUEST");
            preReceiptModel.setServiceType("APPOINTMENT");
            preReceiptModel.setConsumerPrice(paymentAmount);
            preReceiptModel.setTotalPrice(paymentAmount);
            Bundle bundle = new Bundle();
            // The order record from AppUtil.SaveUserRecordRazorPay travels as text under ordersVO,
            // with the fee as both consumer and total price.
            paramMap.put("ordersVO", AppUtil.SaveUserRecordRazorPay(this, currentDateandTime, bundle, 0, preReceiptModel, custId).toString());
            AppVolley.getRequestQueue().add(prepareRazorPayment(paramMap, razorJSON));
        } catch (Exception e) {
            Toast.makeText(this, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            dismissProgressDialog();
        }
    }

    /**
     * Request that prepares a Razorpay order and opens the checkout on success
     *
     * @param paramMap  : order parameters sent to the server
     * @param razorJSON : checkout options, filled with the returned order
     * @return : the request to enqueue
     */
    private StringRequest prepareRazorPayment(final Map<String, String> paramMap, JSONObject razorJSON) {
        Log.e("url...", "https://www.clinic-portal.example/rest/razorPay/prepareRazorPayment");
        // Posts the order parameters. On code 0 it completes razorJSON from the reply and opens
        // Razorpay Checkout. A non-zero code only closes the progress dialog.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.clinic-portal.example/rest/razorPay/prepareRazorPayment", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "prepareRazorPayment : " + response);
                dismissProgressDialog();
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("code") && jsonObject.getInt("code") == 0) {
                            JSONObject prefill = new JSONObject();
                            prefill.put("email", "");
                            String phoneNumber = "";
                            PatientUserVO patientUserVO = AppUtil.getPatientProfile(AddAppointmentActivity.this);
                            if (!TextUtils.isEmpty(patientUserVO.getPhoneNumber())) {
                                phoneNumber = patientUserVO.getPhoneNumber();
                            }
                            prefill.put("contact", phoneNumber);
                            razorJSON.put("prefill", prefill);
                            // order_id and amount come from the server's order, not from the local
                            // fee, so the checkout charges what the server created.
                            razorJSON.put("order_id", AppUtil.getJsonString(jsonObject, "orderId"));
                            razorJSON.put("amount", AppUtil.getJsonString(jsonObject, "amount"));
                            // Kept for saveAppointment, which sends it as orderRefId once the
                            // payment is confirmed.
                            appointmentBooked = AppUtil.getJsonLong(jsonObject, "id");
                            Log.e("razorJSON", AppUtil.convertToJsonString(razorJSON));
                            try {
                                // Checkout opens only when the reply yielded a non-empty order id;
                                // otherwise an error dialog is shown.
                                if (response.isEmpty() || AppUtil.getJsonString(razorJSON, "order_id").isEmpty()) {
                                    AppUtil.showErrorDialog(AddAppointmentActivity.this, getResources().getString(R.string.text_something_went_wrong));
                                } else {
                                    // Clears stored checkout user data before each new checkout.
                                    Checkout.clearUserData(AddAppointmentActivity.this);
                                    Checkout checkout = new Checkout();
                                    checkout.open(AddAppointmentActivity.this, razorJSON);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppUtil.showErrorDialog(AddAppointmentActivity.this, getResources().getString(R.string.text_something_went_wrong));
                    }

                } else AppUtil.showToast(AddAppointmentActivity.this, getString(R.string.server_error));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                // A 503 status gets its own dialog; other HTTP errors show the error dialog.
                // Errors without a network response are only logged.
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 503) {
                        AppUtil.showErrorCodeDialog(AddAppointmentActivity.this);
                    } else
                        AppUtil.showErrorDialog(AddAppointmentActivity.this, error);
                }
                Log.e(TAG, "generateChecksum error response : " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return paramMap;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(AddAppointmentActivity.this, super.getHeaders());
            }
        };

        // Volley waits 20 s, then retries up to twice. Multiplier 1.0 doubles the timeout on each
        // retry, giving 20, 40 and 80 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 2, 1.0f));
        return stringRequest;
    }


    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        // Forwards the checkout's order id, payment id and signature to the server, using an empty
        // string for any missing value. The status reply decides whether the booking is saved as
        // paid.
        Map<String, String> paramMap = new HashMap();
        paramMap.put("razorpay_order_id", (TextUtils.isEmpty(paymentData.getOrderId())) ? "" : paymentData.getOrderId());
        paramMap.put("razorpay_payment_id", (TextUtils.isEmpty(paymentData.getPaymentId())) ? "" : paymentData.getPaymentId());
        paramMap.put("razorpay_signature", (TextUtils.isEmpty(paymentData.getSignature())) ? "" : paymentData.getSignature());
        AppVolley.getRequestQueue().add(razorPayPaymentStatus(paramMap));
    }

    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        Map<String, String> paramMap = new HashMap();
        paramMap.put("razorpay_order_id", (TextUtils.isEmpty(paymentData.getOrderId())) ? "" : paymentData.getOrderId());
        paramMap.put("razorpay_payment_id", (TextUtils.isEmpty(paymentData.getPaymentId())) ? "" : paymentData.getPaymentId());
        paramMap.put("razorpay_signature", (TextUtils.isEmpty(paymentData.getSignature())) ? "" : paymentData.getSignature());
    }

    /**
     * The progress dialog is shown when the request is built, before it is queued. The reply is
     * kept in jsonObject, which with paymentStatus 1 later makes the save handler show the
     * receipt. Any paymentStatus other than 1 ends with no message.
     */
    public StringRequest razorPayPaymentStatus(final Map<String, String> paramMap) {
        if (progressDialog == null) {
            progressDialog = AppUtil.showProgressDialog(AddAppointmentActivity.this);
        } else {
            progressDialog.show();
        }
        Log.e("url...", "https://www.clinic-portal.example/rest/razorPay/razorPayPaymentStatus");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.clinic-portal.example/rest/razorPay/razorPayPaymentStatus", new com.android.volley.Response.Listener<String>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "razorPayPaymentStatus response : " + response);
                dismissProgressDialog();
                if (response != null) {
                    try {
                        // Kept in the field even when the code is not 0, so the save handler can
                        // read it later.
                        jsonObject = new JSONObject(response);
                        if (AppUtil.getJsonInt(jsonObject, "code") == 0) {
                            paymentStatus = AppUtil.getJsonInt(jsonObject, "paymentStatus");
                            // Only paymentStatus 1 saves the booking, with the paymentId as its
                            // reference; the order fields are then added in saveAppointment.
                            if (paymentStatus==1) {
                                saveAppointment(AppUtil.getJsonString(jsonObject, "paymentId"), 0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    AppUtil.showToast(AddAppointmentActivity.this, getString(R.string.server_error));
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 503) {
                        AppUtil.showErrorCodeDialog(AddAppointmentActivity.this);
                    } else
                        AppUtil.showErrorDialog(AddAppointmentActivity.this, error);
                }
                Log.e(TAG, "generateChecksum error response : " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Log.e("paramMap", paramMap.toString());
                return paramMap;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(AddAppointmentActivity.this, super.getHeaders());
            }
        };

        // 15 s first timeout with up to two retries; multiplier 1.0 doubles it each time, giving
        // 15, 30 and 60 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 2, 1.0f));
        return stringRequest;
    }

    private void dismissProgressDialog() {
        // Clears the field only after dismissing a showing dialog, so the next show creates a
        // fresh one.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showPriceInfoDialog() {
        // Fee breakdown with consultation fee, service charge and total, all taken from string
        // resources. It cannot be cancelled, and OK or a tap on the heading closes it.
        final Dialog dialog = new Dialog(this, 0);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_price_info);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        TextView tvHeading = dialog.findViewById(R.id.address_details_heading);
        TextView tvConsultationFee = dialog.findViewById(R.id.tv_consultation_fee);
        TextView tvServiceChargeLabel = dialog.findViewById(R.id.tv_service_charge);
        TextView tvTotalLabel = dialog.findViewById(R.id.tv_total);
        Button btnOk = dialog.findViewById(R.id.btnOk);
        tvConsultationFee.setText(getString(R.string.doc_consultation_fee));
        tvServiceChargeLabel.setText(getString(R.string.doc_service_charge));
        tvTotalLabel.setText(getString(R.string.doc_payment_amount));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tvHeading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // The dim is set after show on the window's current attributes, and FLAG_DIM_BEHIND makes
        // the 0.5 dim take effect.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.dimAmount = 0.5f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

}
