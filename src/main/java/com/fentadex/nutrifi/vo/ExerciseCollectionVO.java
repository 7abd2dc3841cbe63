package com.fentadex.nutrifi.vo;

/**
 * An exercise of the catalogue, with its how-to video.
 */
public class ExerciseCollectionVO {

    long exerciseId;
    String exerciseName;
    String youTubeVideoUrl;

    public long getExerciseId() {
        return exerciseId;
    }

    public String getExerciseName() {
        return exerciseName;
    }

    public String getYouTubeVideoUrl() {
        return youTubeVideoUrl;
    }
}
