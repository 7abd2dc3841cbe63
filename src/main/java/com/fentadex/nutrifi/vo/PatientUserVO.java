/*
 * Gathers one patient's profile fields with the plans and diaries of their record; every field has
 * a getter and none has a setter. No list here is initialised, so each is null rather than empty
 * unless set, unlike MedicationVO's times.
 */
package com.fentadex.nutrifi.vo;

import java.util.ArrayList;

/**
 * A patient of the signed-in account, as verifyLogin and patientCompleteRecord send it.
 */
public class PatientUserVO {

    long patientId;
    long userProfileId;
    String firstName;
    String lastName;
    String phoneNumber;
    String emailId;
    long gender;
    /**
     * The record also holds a UserInfoVO, so name, gender, phone and email can appear both here
     * and in recordVO.getUserInfoVO(), and nothing here keeps the two copies equal.
     */
    HealthRecordVO recordVO;
    /**
     * Each plan entry carries dose times from its startDate to its endDate; the diaries list below
     * uses the same type for single taken doses.
     */
    ArrayList<MedicationVO> medicationPlans;
    NutritionVitalsVO nutritionVitalsVO;
    ArrayList<ExercisePlanVO> exercisePlans;
    ArrayList<ExerciseDiaryVO> exerciseDiaries;
    ArrayList<AffirmationVO> affirmationPlans;
    ArrayList<NutritionDiaryVO> nutritionDiaries;
    /** The taken doses, each as a dose whose start date is when it was taken. */
    ArrayList<MedicationVO> medicationDiaries;

    public long getPatientId() {
        return patientId;
    }

    public long getUserProfileId() {
        return userProfileId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmailId() {
        return emailId;
    }

    public long getGender() {
        return gender;
    }

    public HealthRecordVO getRecordVO() {
        return recordVO;
    }

    public ArrayList<MedicationVO> getMedicationPlans() {
        return medicationPlans;
    }

    public NutritionVitalsVO getNutritionVitalsVO() {
        return nutritionVitalsVO;
    }

    public ArrayList<ExercisePlanVO> getExercisePlans() {
        return exercisePlans;
    }

    public ArrayList<ExerciseDiaryVO> getExerciseDiaries() {
        return exerciseDiaries;
    }

    public ArrayList<AffirmationVO> getAffirmationPlans() {
        return affirmationPlans;
    }

    public ArrayList<NutritionDiaryVO> getNutritionDiaries() {
        return nutritionDiaries;
    }

    public ArrayList<MedicationVO> getMedicationDiaries() {
        return medicationDiaries;
    }
}
