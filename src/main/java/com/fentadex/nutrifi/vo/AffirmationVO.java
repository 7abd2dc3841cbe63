package com.fentadex.nutrifi.vo;

import java.util.ArrayList;

/**
 * A planned affirmation of the patient record: the text to affirm against a problem, at a time of
 * day ("HH:mm"), on the weekdays listed ("Monday" ...).
 */
public class AffirmationVO {

    long actualAffirmationId;
    String affirmationId;
    String affirmationDesc;
    String affirmationTime;
    String problemCode;
    String problemCause;
    ArrayList<String> planDayWeek;

    public String getAffirmationDesc() {
        return affirmationDesc;
    }

    public String getAffirmationTime() {
        return affirmationTime;
    }

    public ArrayList<String> getPlanDayWeek() {
        return planDayWeek;
    }
}
