/*
 * Holds one Volley RequestQueue and the application Context in static fields; init must run before
 * getRequestQueue, which otherwise throws IllegalStateException.
 */
package com.fentadex.nutrifi.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley queue, made by NutritionApplication.
 */
public final class AppVolley {

    private static RequestQueue mRequestQueue;
    private static Context mContext;

    private AppVolley() {
    }

    public static void init(Context context) {
        // Keeping the application context means the static field does not hold an Activity alive.
        mContext = context.getApplicationContext();
        mRequestQueue = Volley.newRequestQueue(mContext);
    }

    public static Context getContext() {
        return mContext;
    }

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            throw new IllegalStateException("AppVolley not initialized");
        }
        return mRequestQueue;
    }
}
