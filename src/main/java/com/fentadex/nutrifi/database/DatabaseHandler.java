package com.fentadex.nutrifi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fentadex.nutrifi.vo.AppointmentQueueVO;
import com.fentadex.nutrifi.vo.FirebaseTopics;
import com.fentadex.nutrifi.vo.PatientUserVO;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Database handler class for the app's local data: the signed-in account's patients, the push
 * topics and the patient's appointments.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "nutrition.db";
	private static final int DATABASE_VERSION = 1;
	private static DatabaseHandler dbHandler = null;

	private DatabaseHandler(Context context) {
		super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Initializes the database handler. Should be called first.
	 */
	public static synchronized DatabaseHandler dbInit(Context context) {
		if (dbHandler == null) {
			dbHandler = new DatabaseHandler(context);
		}
		return dbHandler;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE patient_tbl (patient_id INTEGER PRIMARY KEY, user_profile_id INTEGER,"
				+ " patient_json TEXT)");
		db.execSQL("CREATE TABLE fcm_topics_tbl (topic_id INTEGER PRIMARY KEY, topic_name TEXT,"
				+ " is_mandatory INTEGER, status INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE appointment_tbl (appointment_id INTEGER PRIMARY KEY, appointment_json TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS patient_tbl");
		db.execSQL("DROP TABLE IF EXISTS fcm_topics_tbl");
		db.execSQL("DROP TABLE IF EXISTS appointment_tbl");
		onCreate(db);
	}

	/**
	 * Replaces the stored patients with those of the signed-in account.
	 */
	public void insertUsers(ArrayList<PatientUserVO> patients) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("patient_tbl", null, null);
			Gson gson = new Gson();
			for (PatientUserVO patient : patients) {
				ContentValues values = new ContentValues();
				values.put("patient_id", patient.getPatientId());
				values.put("user_profile_id", patient.getUserProfileId());
				values.put("patient_json", gson.toJson(patient));
				db.insert("patient_tbl", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The first stored patient's id; throws when nobody is signed in.
	 */
	public long getLoggedInPatientId() {
		return firstPatientColumn("patient_id");
	}

	/**
	 * The first stored patient's user profile id; throws when nobody is signed in.
	 */
	public long getLoggedInUserId() {
		return firstPatientColumn("user_profile_id");
	}

	private long firstPatientColumn(String column) {
		try (Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT " + column + " FROM patient_tbl ORDER BY rowid LIMIT 1", null)) {
			if (!cursor.moveToFirst()) {
				throw new IllegalStateException("No patient is signed in");
			}
			return cursor.getLong(0);
		}
	}

	/**
	 * The stored patient with this id, or null.
	 */
	public PatientUserVO getProfile(long patientId) {
		try (Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT patient_json FROM patient_tbl WHERE patient_id=?",
				new String[]{String.valueOf(patientId)})) {
			return cursor.moveToFirst() ? new Gson().fromJson(cursor.getString(0), PatientUserVO.class) : null;
		}
	}

	public void insertFCMTopics(ArrayList<FirebaseTopics> topics) {
		SQLiteDatabase db = getWritableDatabase();
		for (FirebaseTopics topic : topics) {
			ContentValues values = new ContentValues();
			values.put("topic_id", topic.getId());
			values.put("topic_name", topic.getTopicName());
			values.put("is_mandatory", topic.isMandatory());
			db.insertWithOnConflict("fcm_topics_tbl", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	public void updateFCMTopicSubscriptionStatus(int topicId, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		getWritableDatabase().update("fcm_topics_tbl", values, "topic_id=?",
				new String[]{String.valueOf(topicId)});
	}

	/**
	 * Replaces the stored appointments with the patient's current list.
	 */
	public void insertAppointmentDetails(List<AppointmentQueueVO> appointments) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("appointment_tbl", null, null);
			Gson gson = new Gson();
			for (AppointmentQueueVO appointment : appointments) {
				ContentValues values = new ContentValues();
				values.put("appointment_id", appointment.getAppointmentId());
				values.put("appointment_json", gson.toJson(appointment));
				db.insertWithOnConflict("appointment_tbl", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public List<AppointmentQueueVO> getAppointmentDetails() {
		List<AppointmentQueueVO> appointments = new ArrayList<>();
		Gson gson = new Gson();
		try (Cursor cursor = getReadableDatabase().rawQuery("SELECT appointment_json FROM appointment_tbl", null)) {
			while (cursor.moveToNext()) {
				appointments.add(gson.fromJson(cursor.getString(0), AppointmentQueueVO.class));
			}
		}
		return appointments;
	}

	public void removeAppointment(long appointmentId) {
		getWritableDatabase().delete("appointment_tbl", "appointment_id=?",
				new String[]{String.valueOf(appointmentId)});
	}
}
