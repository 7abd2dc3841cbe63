// Stand-in for Google Analytics (play-services-analytics cannot load here): only the members this app calls; sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

/** Takes the app's screen names and hits and sends nothing. */
public class Tracker {

    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
