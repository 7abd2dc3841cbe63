/*
 * Builds the day labels of the appointment screens by comparing a date with today, yesterday and
 * tomorrow in the device's default calendar.
 */
package com.fentadex.nutrifi.util;

import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * Date texts of the appointment screens.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /**
     * "Today ", "Yesterday " or "Tomorrow " for those days, else e.g. "Friday | 18 Dec 2026".
     */
    public static String formatToYesterdayOrToday(Calendar calendar) {
        Calendar day = Calendar.getInstance();
        if (sameDay(calendar, day)) {
            return "Today ";
        }
        // day is moved in place, back one day for yesterday and then forward two for tomorrow, so
        // these steps must stay in this order.
        day.add(Calendar.DATE, -1);
        if (sameDay(calendar, day)) {
            return "Yesterday ";
        }
        day.add(Calendar.DATE, 2);
        if (sameDay(calendar, day)) {
            return "Tomorrow ";
        }
        return (String) DateFormat.format("EEEE | dd MMM yyyy", calendar.getTime());
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        // Comparing year and day of year ignores the time of day.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
            && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
