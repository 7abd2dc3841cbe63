package com.fentadex.nutrifi.vo;

/**
 * One slot: its start as milliseconds from midnight (read as GMT), its text and how many
 * appointments it still takes.
 */
public class AppointmentSlotsVO {

    long slotTime;
    String slotTiming;
    int noOfApptsAvailable;

    public long getSlotTime() {
        return slotTime;
    }

    public String getSlotTiming() {
        return slotTiming;
    }

    public int getNoOfApptsAvailable() {
        return noOfApptsAvailable;
    }
}
