/*
 * Built once through the all-argument constructor and read through getters; with no setters, a
 * changed meal needs a new object.
 */
package com.fentadex.nutrifi.vo;

import java.util.Date;

/**
 * A meal of the local nutrition diary (nutrition_diary_tbl), as logAMeal uploads it: the food,
 * servings and serving size, when it was eaten, and the plan slot it belongs to.
 */
public class NutritionDiaryVO {

    long id;
    long patientId;
    long foodId;
    String foodName;
    /**
     * Held as text, so any arithmetic with the serving count needs a parse first.
     */
    String noOfServings;
    ServingSizeVO servingSize;
    Date dateConsumed;
    /** Time of day eaten, "HH:mm". */
    String timeConsumed;
    long orgId;
    long planId;
    /**
     * Text, while planId beside it is a long; the two are separate identifiers.
     */
    String dayPlanId;
    String timeKey;

    /**
     * Stores each argument as given, with no checks, so nulls pass straight through. Several
     * neighbouring parameters share a type (id, patientId, foodId; foodName, noOfServings; orgId,
     * planId; dayPlanId, timeKey), so a swapped argument still compiles and only shows up in the
     * stored data.
     */
    public NutritionDiaryVO(long id, long patientId, long foodId, String foodName, String noOfServings,
                            ServingSizeVO servingSize, Date dateConsumed, String timeConsumed, long orgId,
                            long planId, String dayPlanId, String timeKey) {
        this.id = id;
        this.patientId = patientId;
        this.foodId = foodId;
        this.foodName = foodName;
        this.noOfServings = noOfServings;
        this.servingSize = servingSize;
        this.dateConsumed = dateConsumed;
        this.timeConsumed = timeConsumed;
        this.orgId = orgId;
        this.planId = planId;
        this.dayPlanId = dayPlanId;
        this.timeKey = timeKey;
    }

    public long getId() {
        return id;
    }

    public long getPatientId() {
        return patientId;
    }

    public long getFoodId() {
        return foodId;
    }

    public String getFoodName() {
        return foodName;
    }

    public String getNoOfServings() {
        return noOfServings;
    }

    public ServingSizeVO getServingSize() {
        return servingSize;
    }

    public Date getDateConsumed() {
        return dateConsumed;
    }

    public String getTimeConsumed() {
        return timeConsumed;
    }

    public long getOrgId() {
        return orgId;
    }

    public long getPlanId() {
        return planId;
    }

    public String getDayPlanId() {
        return dayPlanId;
    }

    public String getTimeKey() {
        return timeKey;
    }
}
