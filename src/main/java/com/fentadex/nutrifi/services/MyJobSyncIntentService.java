/*
 * Uploads diary entries that are stored locally but not yet synced (food, medication and exercise)
 * to the server, then pulls server data back into the local database, all as background work. Work
 * arrives through enqueueWork, and onHandleWork first sets the shared request queue and patient
 * id. handleActionAppSync then uses the intent action to choose which uploads to queue; the
 * full-app action queues all of them plus the challenge list. Each upload builds a Volley request
 * whose listener parses a ResponseVO and, on code 0, removes the rows it sent and applies the
 * returned patient data. onHandleWork returns as soon as the requests are queued, so all database
 * writes happen later, inside the response listeners.
 */
package com.fentadex.nutrifi.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fentadex.nutrifi.database.ChallengesDbUtil;
import com.fentadex.nutrifi.database.DatabaseHandler;
import com.fentadex.nutrifi.util.AppUtil;
import com.fentadex.nutrifi.util.AppVolley;
import com.fentadex.nutrifi.util.Log;
import com.fentadex.nutrifi.vo.ExerciseDiariesVO;
import com.fentadex.nutrifi.vo.ExerciseDiaryVO;
import com.fentadex.nutrifi.vo.MedicationDiariesVO;
import com.fentadex.nutrifi.vo.MedicationVO;
import com.fentadex.nutrifi.vo.NutritionDiaryVO;
import com.fentadex.nutrifi.vo.PatientChallengeVo;
import com.fentadex.nutrifi.vo.ResponseVO;
import com.fentadex.pnataraj.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyJobSyncIntentService extends JobIntentService {

    private String TAG = getClass().getSimpleName();
    /**
     * Set by onHandleWork at the start of each work item; every upload method adds requests to it,
     * so none of them may run before that assignment.
     */
    private RequestQueue mRequestQueue;
    /**
     * Patient id sent with the exercise and medication uploads; it is 0 when the preference key is
     * missing. Food uploads read the same key again, and the challenge request uses AppUtil's own
     * lookup instead.
     */
    private long currentUserID;

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueWork(Context context, Intent intent) {
        // JobIntentService needs one fixed job id for all work enqueued to this class, and 114 is
        // that id here. The intent's action picks the kind of sync in handleActionAppSync.
        enqueueWork(context, MyJobSyncIntentService.class, 114, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Both fields are read again for every work item, so a patient change stored in
        // preferences between items is used before any request is built.
        mRequestQueue = AppVolley.getRequestQueue();
        currentUserID = getSharedPreferences("Nutrition", Context.MODE_PRIVATE).getLong("K_CURRENT_PATIENT_ID", 0);

        // A null intent queues nothing.
        if (intent != null) {
            final String action = intent.getAction();
            handleActionAppSync(action);
        }
    }

    private void handleActionAppSync(String action) {

        // When offline, nothing is queued and the dirty rows stay in the database until a later
        // work item runs while online.
        if (AppUtil.isOnline(getApplicationContext())) {
            try {
                // The full-app action queues challenges, then medication, then exercise, then food
                // followed by the verify-login sync. Each call only adds requests to the queue, so
                // this order sets the queue order, not the order in which responses come back.
                if ("com.fentadex.nutrifi.services.action.app".equals(action)) {
                    mRequestQueue.add(getChallenges());
                    uploadMedicationLogs();
                    uploadExerciseLog();
                    handleActionFoodDiarySync(action);
                } else if ("com.fentadex.nutrifi.services.action.FOOD".equals(action)) {
                    handleActionFoodDiarySync(action);
                } else if ("com.fentadex.nutrifi.services.action.MEDICATION".equals(action)) {
                    uploadMedicationLogs();
                } else if ("com.fentadex.nutrifi.services.action.EXERCISE".equals(action)) {
                    uploadExerciseLog();
                }

                //sync the profile details & Nutritionist details
                mRequestQueue.add(AppUtil.createProfileDetailsRequest(getApplicationContext()));
                // This request and the profile request are queued for every action that passed the
                // online check, including an action that matched none of the branches above.
                mRequestQueue.add(AppUtil.createNutritionistDetailsRequest(getApplicationContext()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void handleActionFoodDiarySync(String action) {
        // Offline here means neither the food uploads nor the verify-login request are queued.
        if (AppUtil.isOnline(getApplicationContext())) {
            SharedPreferences preferences = getApplicationContext().getSharedPreferences("Nutrition", Context.MODE_PRIVATE);
            // Reads the same preference key as currentUserID, so both hold the same patient within
            // one work item.
            long patientId = preferences.getLong("K_CURRENT_PATIENT_ID", 0);
            try {
                DatabaseHandler db = DatabaseHandler.dbInit(getApplicationContext());
                ArrayList<NutritionDiaryVO> localNutritionDiary = db.getLocalNutritionDiary();
                // With pending rows, the sync request is queued right after the last food request;
                // with none, it is queued alone. Example: three rows give counts 1, 2 and 3, and
                // at 3 the sync is added and the loop breaks, which is the same as adding it after
                // the loop.
                if (localNutritionDiary.size() != 0) {
                    int count = 0;
                    for (NutritionDiaryVO nutritionDiaryVO : localNutritionDiary) {
                        // Each dirty row gets its own POST. A row is removed locally only when its
                        // own response reports code 0, so rows that fail stay dirty for the next
                        // sync.
                        mRequestQueue.add(logFoodRequest(patientId, nutritionDiaryVO));
                        count++;
                        if (count == localNutritionDiary.size()) {
                            mRequestQueue.add(createAppSyncRequest(action));
                            break;
                        }
                    }
                } else {
                    mRequestQueue.add(createAppSyncRequest(action));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private StringRequest createAppSyncRequest(final String action) {
        // A GET with no query parameters; only the app headers go with it. responseHandler applies
        // the patient data from the reply according to the action this request was built with.
        return new StringRequest(Request.Method.GET, "https://api.nutrition-sync.example/patientNutritionWebservices/verifyLogin",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            Gson gson = AppUtil.getGson();

                            ResponseVO responseVO = null;
                            // A parse failure is logged and leaves responseVO null, so a body that
                            // is not valid JSON never reaches the database.
                            Type type = new TypeToken<ResponseVO>() {
                            }.getType();
                            try {
                                responseVO = gson.fromJson(response, type);
                            } catch (JsonParseException e) {
                                Log.e(TAG, "Exception Parsing Response VO : " + e.getMessage());
                            }
                            if (responseVO != null) {
                                responseHandler(responseVO, action);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.d(TAG, "Json response : " + volleyError.getMessage());
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Starts from Volley's default headers and returns whatever map
                // AppUtil.addHeadersForApp gives back, so the app headers are attached each time
                // the request is sent.
                Map<String, String> headers = super.getHeaders();
                headers = AppUtil.addHeadersForApp(getApplicationContext(), headers);
                return headers;
            }
        };
    }

    private void responseHandler(ResponseVO responseVO, String action) {
        // Only code 0 changes anything, and other codes are ignored without logging. FOOD updates
        // the nutrition diary from the returned patient user. The full-app action inserts that
        // user data and then broadcasts a refresh. No other action arrives here, because only the
        // food sync builds this request, and it passes only these two actions.
        int statusCode = (int) responseVO.getCode();
        if (statusCode == 0) {
            DatabaseHandler db = DatabaseHandler.dbInit(getApplicationContext());
            try {
                if (action.equals("com.fentadex.nutrifi.services.action.FOOD")) {
                    db.updateNutritionDiary(responseVO.getPatientUserVO());
                } else if (action.equals("com.fentadex.nutrifi.services.action.app")) {
                    db.insertUsers(responseVO.getPatientUserVO());
                    // The broadcast is sent only after insertUsers returns; if insertUsers throws,
                    // the catch skips the refresh.
                    sendUpdateRefershRequest();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one POST for a single diary row. The listener and getParams capture the row and
     * patientId, and Volley calls getParams when it sends the request, so the row's fields are
     * read at send time, not when the request is queued.
     */
    private StringRequest logFoodRequest(final long patientId, final NutritionDiaryVO nutritionDiaries) {
        return new StringRequest(Request.Method.POST, "https://api.nutrition-sync.example/patientNutritionWebservices/logAMeal",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "logFoodRequest response : " + response);
                        if (response != null) {
                            Gson gson = AppUtil.getGson();
                            ResponseVO responseVO = null;
                            Type type = new TypeToken<ResponseVO>() {
                            }.getType();
                            try {
                                responseVO = gson.fromJson(response, type);
                            } catch (JsonParseException e) {
                                Log.e(TAG, "Exception Parsing Response VO : " + e.getMessage());
                            }
                            if (responseVO != null) {
                                int statusCode = (int) responseVO.getCode();
                                // On code 0 the exact row that was sent is removed from the dirty
                                // set. Any other code, a parse failure or a network error leaves
                                // it to be sent again on the next sync.
                                if (statusCode == 0) {

                                    Log.d(TAG, "Updated Successfully on server (food : " + nutritionDiaries.getFoodName() + ")");
                                    DatabaseHandler db = DatabaseHandler.dbInit(getApplication());
                                    try {
                                        Log.d(TAG, "food deleted status : A");
                                        db.removeDirtyEntryFromNutritionDiary(nutritionDiaries);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.d(TAG, "Json response : " + volleyError.getMessage());
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Formats the consumed date as a two-digit day, a two-digit month and a four-digit
                // year, separated by slashes. The "" + prefix here and below turns each value into
                // text, so a null field is sent as the text null.
                params.put("dateConsumed", "" + DateFormat.format("dd/MM/yyyy", nutritionDiaries.getDateConsumed()));
                params.put("orgId", "" + nutritionDiaries.getOrgId());
                params.put("planId", "" + nutritionDiaries.getPlanId());
                // dayPlanId and timeKey are already strings and are passed on unchanged.
                params.put("dayPlanId", nutritionDiaries.getDayPlanId());
                params.put("timeKey", nutritionDiaries.getTimeKey());
                params.put("foodId", "" + nutritionDiaries.getFoodId());
                params.put("noOfServings", "" + nutritionDiaries.getNoOfServings());

                // Only the serving size's id is sent, not the whole serving size object.
                params.put("servingSizeId", "" + nutritionDiaries.getServingSize().getServingSizeId());
                params.put("patientId", "" + patientId);
                params.put("timeConsumed", "" + nutritionDiaries.getTimeConsumed());

                Log.d(TAG, "Food params : " + params);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                headers = AppUtil.addHeadersForApp(getApplicationContext(), headers);
                return headers;
            }
        };
    }

    /**
     * Unlike food, all dirty exercise rows go to the server in one batched POST.
     */
    private void uploadExerciseLog() {
        Log.d(TAG, "uploadExerciseLog");
        DatabaseHandler db = DatabaseHandler.dbInit(getApplicationContext());
        // Stays null if the read throws; the check below treats that the same as an empty log, so
        // nothing is sent.
        ArrayList allExercises = null;
        try {
            allExercises = db.getDirtyExerciseLog();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (allExercises != null && allExercises.size() != 0) {
            ExerciseDiariesVO exerciseDiariesVO = new ExerciseDiariesVO();
            exerciseDiariesVO.setExerciseDiaryVOs(allExercises);
            Log.d(TAG, "Total exrcise to log : " + allExercises.size());
            // Date fields are written with this explicit pattern instead of Gson's default:
            // weekday, month name, day, time, zone offset and year. The medication upload uses the
            // same pattern.
            Gson gson = new GsonBuilder().setDateFormat("EEE MMM d HH:mm:ss Z yyyy").create();
            String eDiaries = gson.toJson(exerciseDiariesVO);
            Log.d(TAG, "All exercise to send " + eDiaries);

            // The same list object is passed on, so the response handler removes exactly the rows
            // serialized into this JSON and not rows logged later.
            StringRequest logAnExerciseRequest = createLogAnExerciseRequest(eDiaries, allExercises);
            mRequestQueue.add(logAnExerciseRequest);
        }
    }

    /**
     * The JSON batch and the patient id are sent as form fields. getParams reads currentUserID
     * when the request is sent, so it uses the field's value at that moment.
     */
    private StringRequest createLogAnExerciseRequest(final String eDiarieVOs, final ArrayList<ExerciseDiaryVO> sent) {

        return new StringRequest(Request.Method.POST, "https://api.nutrition-sync.example/patientExerciseWebservices/logExercises",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {

                            Log.e(TAG, "Exercise log response : " + response);

                            Gson gson = AppUtil.getGson();

                            ResponseVO responseVO = null;
                            Type type = new TypeToken<ResponseVO>() {
                            }.getType();
                            try {
                                responseVO = gson.fromJson(response, type);
                            } catch (JsonParseException e) {
                                Log.e(TAG, "Exception Parsing Response VO : " + e.getMessage());
                            }
                            if (responseVO != null) {
                                // A parse failure or a network error skips this call, so every
                                // sent row stays dirty.
                                exerciseResponseHandler(responseVO, sent);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.d(TAG, "Json response : " + volleyError.getMessage());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("eDiaries", eDiarieVOs);
                params.put("patientId", String.valueOf(currentUserID));

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                headers = AppUtil.addHeadersForApp(getApplicationContext(), headers);
                return headers;
            }
        };
    }

    /**
     * On success the exercise rows this request sent are cleared first (one logged meanwhile stays
     * dirty), then the server copy is applied, then screens are told to refresh. One try covers
     * all three, so a failure skips the steps after it.
     */
    private void exerciseResponseHandler(ResponseVO responseVO, ArrayList<ExerciseDiaryVO> sent) {
        int statusCode = (int) responseVO.getCode();
        if (statusCode == 0) {
            DatabaseHandler db = DatabaseHandler.dbInit(getApplicationContext());
            try {
                db.removeAllDirtyEntryFromExerciseDiary(sent);
                db.updateExerciseDiary(responseVO.getPatientUserVO());
                sendUpdateRefershRequest();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void sendUpdateRefershRequest() {
        // LocalBroadcastManager delivers this only inside the app's process, to receivers
        // registered with it for this action string.
        Intent updateRefreshIntent = new Intent("com.fentadex.nutrifi.services.action.app.refresh");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(updateRefreshIntent);
    }

    private StringRequest getChallenges() {
        // The patient id comes from AppUtil rather than currentUserID and is sent in the query
        // string.
        String url = "https://api.nutrition-sync.example/groupChallenge/getPatientChallenges?patientId="
                + AppUtil.getLoggedInPatientId(getApplicationContext());
        // This StringRequest constructor sends a GET.
        return new StringRequest(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            // Uses a plain Gson rather than AppUtil.getGson, so no settings from
                            // that helper apply to this parse.
                            Gson gson = new Gson();
                            PatientChallengeVo patientChallengeVo;

                            try {
                                patientChallengeVo = gson.fromJson(response, PatientChallengeVo.class);
                                if (patientChallengeVo != null && patientChallengeVo.getPatientChallenges() != null) {
                                    Log.d(TAG, "--->" + patientChallengeVo.getPatientChallenges().size());
                                    // An empty or missing challenge list stores nothing, so any
                                    // challenges stored earlier are left as they are.
                                    if (patientChallengeVo.getPatientChallenges().size() != 0) {
                                        ChallengesDbUtil.storeAllDailyChallenges(patientChallengeVo, getApplicationContext());
                                    }
                                }
                            } catch (JsonParseException e) {
                                Log.e(TAG, "Exception Parsing Response VO : " + e.getMessage());
                            }
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.d(TAG, "Json response : " + volleyError.getMessage());
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                headers = AppUtil.addHeadersForApp(getApplicationContext(), headers);
                return headers;
            }
        };

    }

    private void uploadMedicationLogs() {
        DatabaseHandler db = DatabaseHandler.dbInit(getApplicationContext());
        MedicationDiariesVO medicationDiariesVO = new MedicationDiariesVO();
        try {
            // All dirty medication rows go in one batch. The list placed in the VO is the same one
            // the response handler later removes on success.
            ArrayList medicationEnteries = db.getDirtyMedicationEnteries();
            medicationDiariesVO.setMedicationDiaryVOs(medicationEnteries);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Nothing is queued when there are no dirty entries.
        if (medicationDiariesVO.getMedicationDiaryVOs().size() != 0) {
            Gson gson = new GsonBuilder().setDateFormat("EEE MMM d HH:mm:ss Z yyyy").create();
            String medicationDiariesJson = gson.toJson(medicationDiariesVO);
            Log.d(TAG, "MedicationDiariesVO json : " + medicationDiariesJson);

            // Passing the VO's own list ties the later removal to exactly the rows in this JSON.
            StringRequest logMedicationRequest = createLogMedicineRequest(medicationDiariesJson, medicationDiariesVO.getMedicationDiaryVOs());
            mRequestQueue.add(logMedicationRequest);
        }
    }

    /**
     * Works like the exercise request: one POST with the JSON batch under medicationDiariesVO plus
     * patientId, and medicationResponseHandler handles a parsed reply.
     */
    private StringRequest createLogMedicineRequest(final String medicationDiariesJson, final ArrayList<MedicationVO> sent) {

        return new StringRequest(Request.Method.POST, "https://api.nutrition-sync.example/patientExerciseWebservices/logMedication",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "response : " + response);
                        if (response != null) {
                            Gson gson = AppUtil.getGson();

                            ResponseVO responseVO = null;
                            Type type = new TypeToken<ResponseVO>() {
                            }.getType();
                            try {
                                responseVO = gson.fromJson(response, type);
                            } catch (JsonParseException e) {
                                Log.e(TAG, "Exception Parsing Response VO : " + e.getMessage());
                            }
                            if (responseVO != null) {
                                medicationResponseHandler(responseVO, sent);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.d(TAG, "Json response : " + volleyError.getMessage());
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("medicationDiariesVO", medicationDiariesJson);
                // Read when the request is sent, like the exercise upload, so it reflects the
                // field as set by the latest onHandleWork.
                params.put("patientId", "" + currentUserID);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                headers = AppUtil.addHeadersForApp(getApplicationContext(), headers);
                return headers;
            }
        };

    }

    /**
     * 501 is dropped without any notice. 0 clears the dirty rows this request sent and applies the
     * server copy. Every other code shows the network error toast.
     */
    private void medicationResponseHandler(ResponseVO responseVO, ArrayList<MedicationVO> sent) {
        int statusCode = (int) responseVO.getCode();
        switch (statusCode) {
            case 501:
                break;
            case 0:
                DatabaseHandler db = DatabaseHandler.dbInit(getApplicationContext());
                try {
                    db.removeAllDirtyEntryFromMedicationDiaryDiary(sent);
                    db.updateMedicationDiary(responseVO.getPatientUserVO());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                AppUtil.showToast(getApplicationContext(), getString(R.string.networkError));
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
