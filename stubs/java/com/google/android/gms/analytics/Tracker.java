// Stand-in for Google Analytics (play-services-analytics cannot load here): only the members this app calls; sends nothing.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Records each hit, with the current screen name added, in memory instead of sending it. */
public class Tracker {

    private String screenName;
    private final List<Map<String, String>> sentHits = new ArrayList<>();

    Tracker() {
    }

    /** Sent with every later hit as "&cd". */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        sentHits.add(hit);
    }
}
