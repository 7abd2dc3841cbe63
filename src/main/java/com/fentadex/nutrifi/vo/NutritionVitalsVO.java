/*
 * A read-only set of vitals: every field has a getter and none has a setter, and each getter
 * returns its field exactly as stored, with no unit change or rounding.
 */
package com.fentadex.nutrifi.vo;

/**
 * The patient's current vitals as the backend sends them in patientUserVO[].nutritionVitalsVO:
 * one field per vitals schema key (decimal readings as double, whole-number readings as int, times
 * and the ECG reading as text; 0 or null when not recorded) and the values the backend derives
 * from them.
 */
public class NutritionVitalsVO {

    /**
     * This class does no arithmetic: bodyMassIndex and the other derived fields keep whatever
     * values were set, even if they no longer fit the height and weight held here.
     */
    double height;
    double weight;
    double headCircumference;
    int metabolicAge;
    double waistCircumference;
    double hipCircumference;
    double neckCircumference;
    /**
     * The times stay text, so this class neither parses nor checks them.
     */
    String sleepTime;
    String wakeUpTime;
    /**
     * Because an unrecorded reading is 0, a stored 0 and a missing reading cannot be told apart in
     * these int fields.
     */
    int BPSystolic;
    /**
     * The getter keeps this spelling as it stands, getBPDiostolic, as getSPO2 and getECGReading
     * keep their capitals.
     */
    int BPDiostolic;
    int heartRate;
    int respiratoryRate;
    int SPO2;
    int fastingBloodSugar;
    int randomBloodSugar;
    double temperature;
    /**
     * Text, so no numeric check or range applies to it here.
     */
    String ECGReading;
    double bodyMassIndex;
    double fatPercentage;
    double idealBodyWeight;
    double baseMetabolismRate;
    double dailyCalorieRequirement;

    public double getHeight() {
        return height;
    }

    public double getWeight() {
        return weight;
    }

    public double getHeadCircumference() {
        return headCircumference;
    }

    public int getMetabolicAge() {
        return metabolicAge;
    }

    public double getWaistCircumference() {
        return waistCircumference;
    }

    public double getHipCircumference() {
        return hipCircumference;
    }

    public double getNeckCircumference() {
        return neckCircumference;
    }

    public String getSleepTime() {
        return sleepTime;
    }

    public String getWakeUpTime() {
        return wakeUpTime;
    }

    public int getBPSystolic() {
        return BPSystolic;
    }

    public int getBPDiostolic() {
        return BPDiostolic;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public int getRespiratoryRate() {
        return respiratoryRate;
    }

    public int getSPO2() {
        return SPO2;
    }

    public int getFastingBloodSugar() {
        return fastingBloodSugar;
    }

    public int getRandomBloodSugar() {
        return randomBloodSugar;
    }

    public double getTemperature() {
        return temperature;
    }

    public String getECGReading() {
        return ECGReading;
    }

    public double getBodyMassIndex() {
        return bodyMassIndex;
    }

    public double getFatPercentage() {
        return fatPercentage;
    }

    public double getIdealBodyWeight() {
        return idealBodyWeight;
    }

    public double getBaseMetabolismRate() {
        return baseMetabolismRate;
    }

    public double getDailyCalorieRequirement() {
        return dailyCalorieRequirement;
    }
}
