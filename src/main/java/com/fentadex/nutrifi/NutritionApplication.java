/*
 * Sets up the app once per process: the database and request queue first, then a local receiver.
 * That receiver turns each diary broadcast into a queued sync. getTracker lazily creates and
 * caches one analytics tracker per name.
 */
package com.fentadex.nutrifi;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fentadex.nutrifi.services.MyJobSyncIntentService;
import com.fentadex.nutrifi.util.AppVolley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.HashMap;

/**
 * The app: starts the local database, the request queue and the diaries' sync, and hands out
 * analytics trackers.
 */
public class NutritionApplication extends Application {

    public enum TrackerName {
        APP_TRACKER
    }

    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any screen or service can touch the database.
        FlowManager.init(this);
        AppVolley.init(this);
        // A diary's local broadcast starts the background sync of that diary.
        IntentFilter diaries = new IntentFilter("com.fentadex.nutrifi.services.action.FOOD");
        diaries.addAction("com.fentadex.nutrifi.services.action.MEDICATION");
        diaries.addAction("com.fentadex.nutrifi.services.action.EXERCISE");
        // Registered for the whole process lifetime and never unregistered.
        LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the action is forwarded; any extras of the broadcast are dropped.
                MyJobSyncIntentService.enqueueWork(context, new Intent(intent.getAction()));
            }
        }, diaries);
    }

    /**
     * Synchronized so two threads cannot each create a tracker for the same name; every name uses
     * the same tracking id.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(getString(com.fentadex.pnataraj.R.string.ga_tracking_id)));
        }
        return mTrackers.get(trackerId);
    }
}
