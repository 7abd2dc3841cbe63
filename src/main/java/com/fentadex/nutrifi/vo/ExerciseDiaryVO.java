/*
 * Records one exercise performed by a patient on a given date: the exercise details sit in a
 * nested ExerciseVO, and the entry also carries its own id, an organisation id, and the plan and
 * day-plan ids it belongs to. A boolean flag marks whether the entry is picked for an update.
 * Every field is reached through a getter and setter pair.
 */
package com.fentadex.nutrifi.vo;

import java.util.Date;

public class ExerciseDiaryVO {

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * patientId is a String here, while other diary objects in this package use a long.
     */
    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public ExerciseVO getExerciseVO() {
        return exerciseVO;
    }

    public void setExerciseVO(ExerciseVO exerciseVO) {
        this.exerciseVO = exerciseVO;
    }

    public Date getDateOfExercise() {
        return dateOfExercise;
    }

    public void setDateOfExercise(Date dateOfExercise) {
        this.dateOfExercise = dateOfExercise;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getDayPlanId() {
        return dayPlanId;
    }

    public void setDayPlanId(String dayPlanId) {
        this.dayPlanId = dayPlanId;
    }

    /**
     * The setter is named setIsSelectedForUpdate, while the getter is isSelectedForUpdate. Both
     * read and write the same flag, which is false until set.
     */
    public void setIsSelectedForUpdate(boolean selectedForUpdate) {
        isSelectedForUpdate = selectedForUpdate;
    }

    public boolean isSelectedForUpdate() {
        return isSelectedForUpdate;
    }

    long id;
    String patientId;
    long orgId;
    /**
     * All exercise details, including planned and actual values, come from this object, and it is
     * null until set.
     */
    ExerciseVO exerciseVO;
    Date dateOfExercise;
    String planId;
    String dayPlanId;
    boolean isSelectedForUpdate;
}
