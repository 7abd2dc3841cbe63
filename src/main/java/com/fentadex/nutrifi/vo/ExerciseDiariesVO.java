package com.fentadex.nutrifi.vo;

import java.util.ArrayList;

/**
 * The exercise diary entries sent together to logExercises, as its eDiaries parameter.
 */
public class ExerciseDiariesVO {

    ArrayList<ExerciseDiaryVO> exerciseDiaryVOs;

    public void setExerciseDiaryVOs(ArrayList<ExerciseDiaryVO> exerciseDiaryVOs) {
        this.exerciseDiaryVOs = exerciseDiaryVOs;
    }
}
