package com.fentadex.nutrifi.vo;

/**
 * A nutritionist of the patient, stored as JSON in the "PRIMARY_NUTRITIONIST" preferences.
 */
public class PatientNutritionistVO {

    long patientNutritionistId;
    long nutritionistProfileId;
    String firstName;
    String lastName;
    boolean isPrimary;
}
