/*
 * Carries one appointment read-only: every field has a getter and none has a setter or constructor
 * argument, so values arrive only through direct field writes, such as reflection-based JSON
 * parsing or code in this package.
 */
package com.fentadex.nutrifi.vo;

import java.util.Date;

/**
 * One appointment of the patient, as the appointment list sends it.
 */
public class AppointmentQueueVO {

    long appointmentId;
    long patientId;
    long orgId;
    /**
     * The nested branch gives the name, the telephone and an AddressVO holding the latitude and
     * longitude used for a map link; it stays null unless set.
     */
    OrgBranchVO orgBranch;
    String location;
    Date timeOfAppointment;
    int status;
    String appointmentWithDisplayName;
    String slotTiming;
    String meetingUniqueName;
    int meetingType;
    int appointmentType;
    int orderStatus;
    /**
     * A whole number, unlike the double price held by FoodOrderVO.
     */
    int price;

    public long getAppointmentId() {
        return appointmentId;
    }

    public long getPatientId() {
        return patientId;
    }

    public long getOrgId() {
        return orgId;
    }

    public OrgBranchVO getOrgBranch() {
        return orgBranch;
    }

    public String getLocation() {
        return location;
    }

    public Date getTimeOfAppointment() {
        return timeOfAppointment;
    }

    public int getStatus() {
        return status;
    }

    public String getAppointmentWithDisplayName() {
        return appointmentWithDisplayName;
    }

    public String getSlotTiming() {
        return slotTiming;
    }

    public String getMeetingUniqueName() {
        return meetingUniqueName;
    }

    public int getMeetingType() {
        return meetingType;
    }

    public int getAppointmentType() {
        return appointmentType;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public int getPrice() {
        return price;
    }
}
