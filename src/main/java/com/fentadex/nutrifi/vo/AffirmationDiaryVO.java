/*
 * Carries one affirmation diary entry for a patient: the affirmation text, when it was made, two
 * affirmation ids and a problem code and cause.
 */
package com.fentadex.nutrifi.vo;

public class AffirmationDiaryVO {
    /**
     * patientId and actualAffirmationId are numeric, while affirmationId is a String, so the two
     * ids hold values of different types.
     */
    long patientId;
    long actualAffirmationId;
    String affirmationDesc;
    String affirmationTime;
    String affirmationId;
    String problemCode;
    String problemCause;

    /**
     * The description is the only field with a getter here; every other field can only be written
     * through these methods.
     */
    public String getAffirmationDesc() {
        return affirmationDesc;
    }

    public void setAffirmationDesc(String affirmationDesc) {
        this.affirmationDesc = affirmationDesc;
    }

    public void setActualAffirmationId(long actualAffirmationId) {
        this.actualAffirmationId = actualAffirmationId;
    }

    public void setAffirmationTime(String affirmationTime) {
        this.affirmationTime = affirmationTime;
    }

    public void setPatientId(long patientId) {
        this.patientId = patientId;
    }

    public void setAffirmationId(String affirmationId) {
        this.affirmationId = affirmationId;
    }

    public void setProblemCode(String problemCode) {
        this.problemCode = problemCode;
    }

    public void setProblemCause(String problemCause) {
        this.problemCause = problemCause;
    }
}
