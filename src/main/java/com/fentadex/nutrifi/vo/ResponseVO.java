/*
 * Wraps a server reply: a response string and numeric code, and several optional payload lists or
 * values. These include patients, medicine search results, foods, nutritionists, appointments and
 * record schema attributes, plus a label dictionary, a version date, a default registration id and
 * a blocked appointment id. All fields are read-only here, and any payload that was not filled
 * stays null.
 */
package com.fentadex.nutrifi.vo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ResponseVO  {

    String response;
    long code;
    ArrayList<PatientUserVO> patientUserVO;
    ArrayList<MedicineSearchListVO> medicineSearchList;
    List<FoodVO> foods;
    String defaultRegId;
    long apptBlockedId;
    ArrayList<PatientNutritionistVO> patientNutritionistsList;
    ArrayList<AppointmentQueueVO> appointments;
    ArrayList<RecordSchemaAttributes> schemaAttributeList;
    /**
     * version is a Date, so it is compared as a point in time rather than as a number or string.
     */
    Date version;
    /**
     * The getter returns the stored map itself, so changes made by a caller show through this
     * object.
     */
    HashMap<String,String> labelDictionary;

    public HashMap<String, String> getLabelDictionary() {
        return labelDictionary;
    }

    public ArrayList<RecordSchemaAttributes> getSchemaAttributeList() {
        return schemaAttributeList;
    }

    public Date getVersion() {
        return version;
    }

    public long getCode() {
        return code;
    }

    public String getResponse() {
        return response;
    }

    public ArrayList<PatientUserVO> getPatientUserVO() {
        return patientUserVO;
    }

    public List<FoodVO> getFoods() {
        return foods;
    }

    public ArrayList<MedicineSearchListVO> getMedicineSearchList() {
        return medicineSearchList;
    }

    public String getDefaultRegId() {
        return defaultRegId;
    }

    public ArrayList<PatientNutritionistVO> getPatientNutritionistsList() {
        return patientNutritionistsList;
    }

    public ArrayList<AppointmentQueueVO> getAppointments() {
        return appointments;
    }

    public long getApptBlockedId() {
        return apptBlockedId;
    }
}
