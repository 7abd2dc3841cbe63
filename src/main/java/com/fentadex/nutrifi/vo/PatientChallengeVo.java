package com.fentadex.nutrifi.vo;

import java.util.ArrayList;

/**
 * The getPatientChallenges reply: the group challenges the patient takes part in.
 */
public class PatientChallengeVo {

    ArrayList<Challenge> patientChallenges;

    public ArrayList<Challenge> getPatientChallenges() {
        return patientChallenges;
    }

    /** A group challenge; status 1 = invited, 2 = accepted (see R.array.challenge_status). */
    public static class Challenge {
        long challengeLogId;
        String challengeName;
        String ownerName;
        int status;

        public long getChallengeLogId() {
            return challengeLogId;
        }

        public String getChallengeName() {
            return challengeName;
        }

        public String getOwnerName() {
            return ownerName;
        }

        public int getStatus() {
            return status;
        }
    }
}
