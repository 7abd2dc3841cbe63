package com.fentadex.nutrifi.vo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An exercise plan of the patient record: its exercises (planned values) and, per weekday
 * ("Monday" ...), the preferred time of day as epoch milliseconds.
 */
public class ExercisePlanVO {

    long planId;
    ArrayList<ExerciseVO> exercises;
    HashMap<String, Long> times;

    public long getPlanId() {
        return planId;
    }

    public ArrayList<ExerciseVO> getExercises() {
        return exercises;
    }

    public HashMap<String, Long> getTimes() {
        return times;
    }
}
