package com.fentadex.nutrifi.firebase;

import com.fentadex.nutrifi.util.Log;

/**
 * Logs the app's custom analytics events (FireBaseEvents).
 */
public final class BaseLogAnalyticsEvents {

    private BaseLogAnalyticsEvents() {
    }

    public static void createCustomEvent(String eventName) {
        Log.d("AnalyticsEvent", eventName);
    }
}
