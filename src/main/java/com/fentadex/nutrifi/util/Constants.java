package com.fentadex.nutrifi.util;

public final class Constants {

    /** Record type of the vitals schema and records. */
    public static final String RECORD_TYPE_FITNESS_VITALS = "FitnessVitals";
    /** Key of the vitals schema version in the "vitalsSchemaKeysPrefFileName" preferences. */
    public static final String KEY_VERSION = "KEY_VERSION";
    public static final String ROLE_PATIENT = "PATIENT";
    public static final String TAG_FRAGMENT_EXERCISE_LOGGING = "TAG_FRAGMENT_EXERCISE_LOGGING";
    /** Notification channel. */
    public static final String CHANNEL_ID = "com.fentadex.nutrifi.notifications";
    public static final String name = "Notifications";

    private Constants() {
    }
}
