// Stand-in for Google Analytics (play-services-analytics cannot load here): only the members this app calls; sends nothing.
package com.google.android.gms.analytics;

import android.content.Context;

/** Hands out trackers that keep their hits in memory. */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A tracker for a property id such as "UA-XXXX-Y"; the id is not used. */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }

    /** A tracker described by an XML resource; the resource is not read. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
