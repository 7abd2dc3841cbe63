/*
 * Registers the device's Firebase messaging token with the backend and subscribes it to the topics
 * the backend marks mandatory. Control runs as a chain of callbacks: the token fetch, then the
 * saveGCMInfo POST unless a stored flag says the token was already accepted, then the topic list
 * GET for the current patient, then local storage of the topics, Firebase subscriptions and a POST
 * recording the chosen topic ids. The worker thread waits on a one-count latch that each path
 * counts down where it stops. The "Nutrition" preferences field must be set before any callback
 * reads the patient id from it.
 */
package com.fentadex.nutrifi.fcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fentadex.nutrifi.database.DatabaseHandler;
import com.fentadex.nutrifi.firebase.BaseLogAnalyticsEvents;
import com.fentadex.nutrifi.firebase.FireBaseEvents;
import com.fentadex.nutrifi.util.AppUtil;
import com.fentadex.nutrifi.util.AppVolley;
import com.fentadex.nutrifi.util.TaskListner;
import com.fentadex.nutrifi.util.VolleyRequester;
import com.fentadex.nutrifi.vo.FirebaseSubscribedTopics;
import com.fentadex.nutrifi.vo.FirebaseTopics;
import com.fentadex.nutrifi.vo.ResponseVO;
import com.fentadex.pnataraj.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * onHandleIntent starts the asynchronous token fetch, then waits until the Firebase and Volley
 * callbacks that follow it have ended, so the service is not destroyed under them.
 */
public class FCMRegisterService extends IntentService implements TaskListner {

    private static final String TAG = FCMRegisterService.class.getSimpleName();
    /**
     * Opened on the "Nutrition" file in onHandleIntent and read for K_CURRENT_PATIENT_ID in
     * getTopicList and onTaskFinished; the token-sent flag lives in the separate store returned by
     * AppUtil.getGcmPreferences.
     */
    SharedPreferences sharedPreferences;
    /**
     * Set only when a topic list is stored, and reused by both save handlers to update the
     * subscription status.
     */
    private DatabaseHandler mDatabaseHandler;
    /**
     * Stays null when the token was already sent, since only sendRegistrationToServer creates it.
     */
    RequestQueue mRequestQueue;
    /** Counted down where the registration's chain of callbacks ends. */
    private CountDownLatch finished;

    /**
     * The worker thread gets an empty name.
     */
    public FCMRegisterService() {
        super("");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        sharedPreferences = getSharedPreferences("Nutrition", Context.MODE_PRIVATE);
        // A fresh latch for each intent, since a latch that reached zero can't be reset; every
        // later countDown targets this one.
        finished = new CountDownLatch(1);
        registerFcmToken();
        try {
            // Blocks only this worker thread. Firebase task listeners and Volley responses are
            // delivered on the main thread, so the callbacks that count down can still run. An
            // interrupt ends the wait early and the callbacks go on without a waiter.
            finished.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks Firebase for the instance id asynchronously; the listener ends the run on failure, or
     * hands the token to the save step or the topic step, which from then on must count down.
     */
    private void registerFcmToken() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Log.e(TAG, "getInstanceId failed", task.getException());
                    finished.countDown();
                } else {
                    String token = task.getResult().getToken();
                    // The flag is set only after a save reply with code 0, so a failed, refused or
                    // unparsable save leaves it false and the next run sends the token again. Once
                    // it is true, only the topic list is fetched.
                    if (!isTokenAlreadySentToServer()) {
                        sendRegistrationToServer(token);
                        Log.e(TAG, "TOKEN====> received");
                    } else {
                        getTopicList();
                    }
                }
            }
        });
    }

    /**
     * Reads the flag that storeRegistrationId writes; an absent key reads as false, so a first run
     * always sends the token.
     */
    private boolean isTokenAlreadySentToServer() {
        final SharedPreferences mPreferences = AppUtil.getGcmPreferences(getApplicationContext());
        return mPreferences.getBoolean("FCM_TOKEN_SENT_TO_SERVER", false);
    }

    /**
     * Gathers the API key string resource and the logged-in user id, logs an analytics event, then
     * queues the save request; the outcome arrives in that request's listeners.
     */
    private void sendRegistrationToServer(final String registrationToken) {
        com.fentadex.nutrifi.util.Log.d(TAG, "sendRegistrationIdToBackend");

        final String apiKey = getString(R.string.google_api_key);
        DatabaseHandler db = DatabaseHandler.dbInit(this);
        // Zero stays as the profile id if the lookup throws, and is sent as "0".
        long userProfileID = 0;
        try {
            userProfileID = db.getLoggedInUserId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The event is logged when the request is queued, whatever the server later replies.
        BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.GCM_INFO_SAVED);

        // A new queue is created for each registration; onDestroy cancels whatever it still holds
        // and stops it.
        mRequestQueue = Volley.newRequestQueue(this);


        mRequestQueue.add(createRegistrationRequest(userProfileID,registrationToken,apiKey));

    }

    /**
     * Builds the form POST to saveGCMInfo. Its listener counts down on a null reply, a JSON parse
     * error or any other exception, and otherwise passes control to getTopicList, which either
     * counts down or starts the next request.
     */
    private StringRequest createRegistrationRequest(long userProfileID, final String token, final String apiKey){
        StringRequest registerRequest = new StringRequest(Request.Method.POST, "https://www.app-backend.example/webservices/saveGCMInfo",new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    com.fentadex.nutrifi.util.Log.d(TAG, "login response : "+response);
                    if(response != null){

                        Gson gson = AppUtil.getGson();
                        Type type = new TypeToken<ResponseVO>() {}.getType();
                        ResponseVO responseVO = null;
                        try {
                            // Gson returns null for an empty reply; that case skips the flag but
                            // still reaches getTopicList below.
                            responseVO = gson.fromJson(response, type);
                            // Only a reply with code 0 marks the token as sent; another leaves
                            // it to be sent again by the next run. The topic list is fetched
                            // after any parsed reply.
                            if (responseVO != null && responseVO.getCode() == 0) {
                                storeRegistrationId(FCMRegisterService.this, token);
                            }
                            //Subscribe to topic list
                            getTopicList();
                        }catch (JsonParseException e) {
                            com.fentadex.nutrifi.util.Log.e(TAG, "Exception Parsing Response VO : "+ e.getMessage());
                            finished.countDown();
                        }

                    } else {
                        finished.countDown();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    finished.countDown();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                com.fentadex.nutrifi.util.Log.d(TAG, "Json response : "+ error.getMessage());
                // Network failures and HTTP error statuses end the run here, with the sent flag
                // left false.
                finished.countDown();

            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() {
                // Volley encodes these as the form body. The profile id is joined as text, so 42
                // becomes "42".
                Map<String, String> params = new HashMap<String, String>();
                params.put("registrationId", token);
                params.put("apiKey", apiKey);
                params.put("isFcmEnabled","true");
                params.put("appPackageName","com.example.clinicapp");
                params.put("userProfileId", userProfileID+"");
                params.put("deviceId", AppUtil.getMacAddr());
                // Only the parameter names are logged.
                Log.e(TAG, "Params==> "+params.keySet());

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley's default headers are passed to AppUtil.addHeadersForApp, and its result
                // is what gets sent.
                return AppUtil.addHeadersForApp(FCMRegisterService.this, super.getHeaders());
            }
        };
        return registerRequest;
    }

    private void getTopicList(){
        // Fetches the patient's topic list through VolleyRequester. onTaskFinished switches on
        // this same path string, so the two must stay equal. Being offline or having no current
        // patient (id 0) ends the run here.
        if (AppUtil.isOnline(getApplicationContext())) {
            String getTopics = "/firebaseTopics/getFirebaseTopicsList";
            HashMap<String,String> requestEntity = new HashMap<>();
            long patientId = sharedPreferences.getLong("K_CURRENT_PATIENT_ID",0);
            requestEntity.put("patientId",String.valueOf(patientId));
            requestEntity.put("appPackageName","com.example.clinicapp");

            HashMap<String, String> header = null;
            // The cast requires addHeadersForApp to return a HashMap when it is given null.
            header = (HashMap<String, String>) AppUtil.addHeadersForApp(this, header);
            if(patientId!=0) {
                // No countDown on this branch; the latch is left to the reply handling in
                // onTaskFinished.
                new VolleyRequester(this).StringRequester(getTopics, 0, requestEntity, header, Request.Method.GET, false);
            } else {
                finished.countDown();
            }
        } else {
            Log.d("FCM_TOPICS_LIST", "INTERNET ISSUE");
            finished.countDown();
        }
    }

    /**
     * Records the token, the sent flag and the literal version string "1.0.4" in one edit. apply
     * updates memory at once and writes the file in the background, so the next
     * isTokenAlreadySentToServer call already sees true.
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = AppUtil.getGcmPreferences(context);
        String appVersion = "1.0.4";
        com.fentadex.nutrifi.util.Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putBoolean("FCM_TOKEN_SENT_TO_SERVER", true);
        editor.putString("appVersion", appVersion);
        editor.apply();
    }

    @Override
    public void onTaskFinished(String url, String jsonRespose, int responseCode) {
        // Handles replies by request path. The topics branch counts down unless it queued the
        // subscription save, whose listeners count down instead; the save branch only updates the
        // local subscription status.
        switch (url) {
            case "/firebaseTopics/getFirebaseTopicsList":
                Log.e(TAG, "TOPICS==> "+jsonRespose);
                boolean saving = false;
                try {
                    // A reply carrying the "not available" message is treated like an empty list.
                    // Text that is not a JSON array throws JSONException, which is caught with
                    // saving still false.
                    if(jsonRespose!=null && !jsonRespose.contains("Firebase Topics List not available")){
                        JSONArray jsonArray = new JSONArray(jsonRespose);
                        if(jsonRespose!=null && jsonArray.length()>0){
                            ArrayList<FirebaseTopics> firebaseTopicsArrayList = new Gson().fromJson(jsonRespose, new TypeToken<ArrayList<FirebaseTopics>>() {}.getType());
                            mDatabaseHandler = DatabaseHandler.dbInit(getApplicationContext());
                            // Every listed topic is stored locally, mandatory or not, before any
                            // subscription.
                            mDatabaseHandler.insertFCMTopics(firebaseTopicsArrayList);
                            //Subscribe to topic
                            final ArrayList<String> topicsIds = new ArrayList<>();
                            // Read again here; a zero id ends the run at the first topic, after
                            // the insert but before any subscription or save request.
                            long fentadexProfileID = sharedPreferences.getLong("K_CURRENT_PATIENT_ID", 0);
                            for(final FirebaseTopics topic : firebaseTopicsArrayList){
                                if(fentadexProfileID != 0){
                                    if(topic.isMandatory()){
                                        // Ids of mandatory topics are collected as text. With
                                        // topics 3 and 8 mandatory and 5 not, topicsList becomes
                                        // "3,8"; with none mandatory it is an empty string and is
                                        // still sent.
                                        topicsIds.add(Integer.toString(topic.getId()));
                                        // Subscriptions are not awaited: their results are only
                                        // logged, and the save request goes out whatever they
                                        // return.
                                        FirebaseMessaging.getInstance().subscribeToTopic(topic.getTopicName())
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        String msg =  topic.getTopicName() +" "+ getString(R.string.msg_subscribed);
                                                        Log.e(TAG, "SUBSCRIBED==> "+msg);
                                                        if (!task.isSuccessful()) {
                                                            msg =  topic.getTopicName() +" "+ getString(R.string.msg_subscribe_failed);
                                                            Log.e(TAG, "SUBSCRIBED==> "+msg);
                                                        }
                                                    }
                                                });
                                    }
                                } else {
                                    //FENTADEX PATIENT DETAILS IS ZERO SO RETURN THIS REQUEST
                                    finished.countDown();
                                    return;
                                }
                            }
                            HashMap<String,String> subscribeParams = new HashMap<>();
                            subscribeParams.put("topicsList", TextUtils.join(",", topicsIds));
                            subscribeParams.put("orgId", getString(R.string.doc_org_id));
                            subscribeParams.put("patientId", String.valueOf(sharedPreferences.getLong("K_CURRENT_PATIENT_ID", 0)));
                            subscribeParams.put("status","1");
                            Log.d(TAG, "REQUEST DATA=" +subscribeParams.entrySet());
                            AppVolley.getRequestQueue().add(subscribeToTopics(subscribeParams));
                            // From here the save request's listeners must count down, which is why
                            // the flag is set.
                            saving = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Covers the empty list, the "not available" reply, a null reply and a
                // JSONException.
                if (!saving) {
                    finished.countDown();
                }
                break;
            case "/FirebaseSubscribedTopics/save":
                Log.e(TAG, "SAVE==> "+jsonRespose);
                if(jsonRespose!=null){
                    try {
                        // Expects a saved subscription with its topic; a parse failure or a
                        // missing topic is caught and printed.
                        FirebaseSubscribedTopics firebaseSubscribedTopics = new Gson().fromJson(jsonRespose, new TypeToken<FirebaseSubscribedTopics>() {}.getType());
                        Log.d("TOPIC_ID",""+firebaseSubscribedTopics.getTopic().getId());
                        Log.d("TOPIC_SUBSCRIBED",""+firebaseSubscribedTopics.getStatus());
                        mDatabaseHandler.updateFCMTopicSubscriptionStatus(firebaseSubscribedTopics.getTopic().getId(), firebaseSubscribedTopics.getStatus());
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the form POST that records the subscribed topic ids. Both of its listeners count
     * down, so the run ends when this request completes, whatever the reply.
     */
    private StringRequest subscribeToTopics(final HashMap<String, String> params){
        String url = "https://www.app-backend.example/FirebaseSubscribedTopics/save";
        com.fentadex.nutrifi.util.Log.d(TAG, "url : "+ url);

        StringRequest subscribeTopicsRequest = new StringRequest(Request.Method.POST, url,new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                com.fentadex.nutrifi.util.Log.d(TAG, "SAVE_SUBSCRIBE_RESPONSE : "+response);
                Log.e(TAG, "SAVE==> "+response);
                if(response != null){
                    // A reply that is not a saved subscription with its topic is only printed.
                    try {
                        FirebaseSubscribedTopics firebaseSubscribedTopics = new Gson().fromJson(response, new TypeToken<FirebaseSubscribedTopics>() {}.getType());
                        mDatabaseHandler.updateFCMTopicSubscriptionStatus(firebaseSubscribedTopics.getTopic().getId(), firebaseSubscribedTopics.getStatus());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Counted down after any reply, including null or unparsable ones.
                finished.countDown();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                com.fentadex.nutrifi.util.Log.d(TAG, "onErrorResponse");
                finished.countDown();
            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() {
                // The map built in onTaskFinished is sent as the form body unchanged.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }
        };
        // A 10000 ms timeout, one retry and multiplier 1: the retry's timeout becomes 10000 +
        // 10000 × 1 = 20000 ms, so at most two attempts are made before the error listener runs.
        subscribeTopicsRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));

        return subscribeTopicsRequest;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mRequestQueue!=null) {
            // A filter that always returns true cancels every request still in the queue, which is
            // the one this service created (the topic save goes to the shared AppVolley queue).
            mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            mRequestQueue.stop();
        }
    }
}
