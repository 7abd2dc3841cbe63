package com.fentadex.nutrifi;

import android.app.Application;

import com.fentadex.nutrifi.util.AppVolley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.HashMap;

/**
 * The app: starts the local database and the request queue, and hands out analytics trackers.
 */
public class NutritionApplication extends Application {

    public enum TrackerName {
        APP_TRACKER
    }

    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        FlowManager.init(this);
        AppVolley.init(this);
    }

    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(getString(com.fentadex.pnataraj.R.string.ga_tracking_id)));
        }
        return mTrackers.get(trackerId);
    }
}
