/*
 * Forwards debug, info and error messages to android.util.Log under the given tag; String.valueOf
 * turns a null message into the text "null", so the platform call always gets a string.
 */
package com.fentadex.nutrifi.util;

/**
 * The app's logger: hands on to android.util.Log, and takes null messages.
 */
public final class Log {

    private Log() {
    }

    public static int d(String tag, String msg) {
        return android.util.Log.d(tag, String.valueOf(msg));
    }

    public static int i(String tag, String msg) {
        return android.util.Log.i(tag, String.valueOf(msg));
    }

    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, String.valueOf(msg));
    }

    public static int e(String tag, String msg, Throwable tr) {
        return android.util.Log.e(tag, String.valueOf(msg), tr);
    }
}
