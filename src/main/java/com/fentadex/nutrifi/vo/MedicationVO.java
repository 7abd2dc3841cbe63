package com.fentadex.nutrifi.vo;

import java.util.ArrayList;
import java.util.Date;

/**
 * A medicine of the patient's medication plan: its dose times (epoch millis; only the clock time
 * counts) from startDate until endDate (open when null). Read back from the local plan, it is one
 * dose: times holds that dose's time, taken tells whether it is logged for the day asked.
 */
public class MedicationVO {

    long medicationId;
    long patientId;
    String medicineName;
    String dosage;
    ArrayList<Long> times = new ArrayList<>();
    Date startDate;
    Date endDate;
    boolean taken;

    public MedicationVO() {
    }

    public MedicationVO(long medicationId, long patientId, String medicineName, String dosage) {
        this.medicationId = medicationId;
        this.patientId = patientId;
        this.medicineName = medicineName;
        this.dosage = dosage;
    }

    public long getMedicationId() {
        return medicationId;
    }

    public long getPatientId() {
        return patientId;
    }

    public String getMedicineName() {
        return medicineName;
    }

    public String getDosage() {
        return dosage;
    }

    public ArrayList<Long> getTimes() {
        return times;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public boolean isTaken() {
        return taken;
    }

    public void setTaken(boolean taken) {
        this.taken = taken;
    }
}
