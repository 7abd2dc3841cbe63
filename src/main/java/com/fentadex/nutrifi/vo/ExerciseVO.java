/*
 * Pairs one exercise's planned values (duration, sets, repetition, weight, distance) with the
 * matching actual values a user records. It also holds ids linking it to an exercise, an object
 * and an ExerciseCollectionVO. Planned values have getters and setters, while the actual values
 * other than the id can only be written. Weights are doubles and all other counts and measures are
 * ints.
 */
package com.fentadex.nutrifi.vo;

public class ExerciseVO {

    /**
     * actualExerciseId is a long, while exerciseId and objectId are ints.
     */
    public long getActualExerciseId() {
        return actualExerciseId;
    }

    public void setActualDuration(int actualDuration) {
        this.actualDuration = actualDuration;
    }

    public void setActualWeight(double actualWeight) {
        this.actualWeight = actualWeight;
    }

    public void setActualSets(int actualSets) {
        this.actualSets = actualSets;
    }

    public void setActualRepetition(int actualRepetition) {
        this.actualRepetition = actualRepetition;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setActualExerciseId(long actualExerciseId) {
        this.actualExerciseId = actualExerciseId;
    }

    /**
     * objectId has a getter only, so it keeps its default 0 unless set from outside these methods.
     */
    public int getObjectId() {
        return objectId;
    }

    public int getExerciseId() {
        return exerciseId;
    }

    public void setExerciseId(int exerciseId) {
        this.exerciseId = exerciseId;
    }

    public ExerciseCollectionVO getExerciseCollectionVO() {
        return exerciseCollectionVO;
    }

    public void setExerciseCollectionVO(ExerciseCollectionVO exerciseCollectionVO) {
        this.exerciseCollectionVO = exerciseCollectionVO;
    }

    /**
     * These fields hold the planned values, and each defaults to 0 until set.
     */
    int exerciseId;
    int objectId;
    int duration;
    int sets;
    int repetition;
    ExerciseCollectionVO exerciseCollectionVO;
    double weight;
    int distance;

    long actualExerciseId;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public int getSets() {
        return sets;
    }

    public void setSets(int sets) {
        this.sets = sets;
    }

    public int getRepetition() {
        return repetition;
    }

    public void setRepetition(int repetition) {
        this.repetition = repetition;
    }

    /**
     * These fields hold the recorded actual values. They default to 0, so an unset value cannot be
     * told apart from a recorded zero.
     */
    int actualDuration;
    int actualSets;
    int actualRepetition;
    double actualWeight;
    int actualDistance;

    public void setActualDistance(int actualDistance) {
        this.actualDistance = actualDistance;
    }
}
