/*
 * Holds the name of one appointment type, readable but not settable here.
 */
package com.fentadex.nutrifi.vo;

public class AppointmentTypeConfig {
    String appointmentType;

    public String getAppointmentType() {
        return appointmentType;
    }
}
