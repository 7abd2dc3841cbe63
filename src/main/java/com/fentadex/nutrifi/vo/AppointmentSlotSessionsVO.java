package com.fentadex.nutrifi.vo;

import java.util.ArrayList;

/**
 * One session of a clinic day (e.g. morning) with its slots.
 */
public class AppointmentSlotSessionsVO {

    String sessionName;
    String sessionTiming;
    ArrayList<AppointmentSlotsVO> slotsVOList;

    public String getSessionName() {
        return sessionName;
    }

    public String getSessionTiming() {
        return sessionTiming;
    }

    public ArrayList<AppointmentSlotsVO> getSlotsVOList() {
        return slotsVOList;
    }
}
