/*
 * Stores each challenge of a PatientChallengeVo as Gson JSON keyed by its log id and reads them
 * back as Challenge objects. The write is a full replace inside one transaction, so a failure
 * part-way through leaves the old set in place.
 */
package com.fentadex.nutrifi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fentadex.nutrifi.vo.PatientChallengeVo;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The patient's challenges kept on the device (challenges_tbl of DatabaseHandler).
 */
public final class ChallengesDbUtil {

    private ChallengesDbUtil() {
    }

    /** Replaces the stored challenges by those of the reply. */
    public static void storeAllDailyChallenges(PatientChallengeVo patientChallengeVo, Context context) {
        SQLiteDatabase db = DatabaseHandler.dbInit(context).getWritableDatabase();
        db.beginTransaction();
        try {
            // Clearing first makes the write a replace. The log id is the primary key, so a
            // duplicate id in one reply makes that insert return -1 and the row is skipped instead
            // of throwing.
            db.delete("challenges_tbl", null, null);
            for (PatientChallengeVo.Challenge challenge : patientChallengeVo.getPatientChallenges()) {
                ContentValues values = new ContentValues();
                values.put("challenge_log_id", challenge.getChallengeLogId());
                values.put("challenge_json", new Gson().toJson(challenge));
                db.insert("challenges_tbl", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The stored challenges, in the order the reply gave them. */
    public static ArrayList<PatientChallengeVo.Challenge> getAllChallenges(Context context) {
        ArrayList<PatientChallengeVo.Challenge> list = new ArrayList<>();
        try (Cursor c = DatabaseHandler.dbInit(context).getReadableDatabase()
                .rawQuery("SELECT challenge_json FROM challenges_tbl ORDER BY rowid", null)) {
            while (c.moveToNext()) {
                list.add(new Gson().fromJson(c.getString(0), PatientChallengeVo.Challenge.class));
            }
        }
        return list;
    }
}
