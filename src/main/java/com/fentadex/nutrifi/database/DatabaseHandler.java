package com.fentadex.nutrifi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fentadex.nutrifi.vo.AffirmationDiaryVO;
import com.fentadex.nutrifi.vo.AffirmationVO;
import com.fentadex.nutrifi.vo.ExerciseDiaryVO;
import com.fentadex.nutrifi.vo.ExercisePlanVO;
import com.fentadex.nutrifi.vo.ExerciseVO;
import com.fentadex.nutrifi.vo.AppointmentQueueVO;
import com.fentadex.nutrifi.vo.FirebaseTopics;
import com.fentadex.nutrifi.vo.MedicationVO;
import com.fentadex.nutrifi.vo.NutritionVitalsVO;
import com.fentadex.nutrifi.vo.NutritionDiaryVO;
import com.fentadex.nutrifi.vo.PatientUserVO;
import com.fentadex.nutrifi.vo.ServingSizeVO;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Database handler class for the app's local data: the signed-in account's patients with their
 * plans and diaries, the push topics and the patient's appointments.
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
		// One row a dose time of a plan; time_of_day in minutes after midnight, dates yyyy-MM-dd.
		db.execSQL("CREATE TABLE medication_plan_tbl (medication_id INTEGER, patient_id INTEGER,"
				+ " medicine_name TEXT, dosage TEXT, dose_time INTEGER, time_of_day INTEGER,"
				+ " start_date TEXT, end_date TEXT, is_local INTEGER DEFAULT 0)");
		// Doses taken; is_dirty until the sync has uploaded them (logMedication).
		db.execSQL("CREATE TABLE medication_diary_tbl (diary_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " medication_id INTEGER, patient_id INTEGER, medicine_name TEXT, dosage TEXT,"
				+ " date_consumed TEXT, time_of_day INTEGER, time_consumed INTEGER, is_dirty INTEGER DEFAULT 1)");
		// Exercise plans: one row a planned exercise, one row a weekday's preferred time (epoch ms).
		db.execSQL("CREATE TABLE exercise_plan_tbl (plan_id INTEGER, patient_id INTEGER, exercise_id INTEGER,"
				+ " exercise_json TEXT)");
		db.execSQL("CREATE TABLE exercise_time_tbl (plan_id INTEGER, plan_day_week TEXT, preffered_time INTEGER)");
		// Exercise diary: is_dirty 1 = logged on this device and not yet in the patient record.
		db.execSQL("CREATE TABLE exercise_diary_tbl (id INTEGER PRIMARY KEY, plan_id INTEGER, patient_id INTEGER,"
				+ " exercise_id INTEGER, date_of_exercise TEXT, diary_json TEXT, is_dirty INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE affirmation_plan_tbl (patient_id INTEGER, plan_day_week TEXT,"
				+ " affirmation_time TEXT, affirmation_json TEXT)");
		db.execSQL("CREATE TABLE nutrition_diary_tbl (id INTEGER PRIMARY KEY AUTOINCREMENT, patient_id INTEGER,"
				+ " food_id INTEGER, food_name TEXT, no_of_servings TEXT, serving_size_id TEXT, serving_size_name TEXT,"
				+ " date_consumed INTEGER, time_consumed TEXT, org_id INTEGER, plan_id INTEGER, day_plan_id TEXT,"
				+ " time_key TEXT, is_dirty INTEGER DEFAULT 1)");
		db.execSQL("CREATE TABLE appointment_tbl (appointment_id INTEGER PRIMARY KEY, appointment_json TEXT)");
		// The patient's challenges as the sync last fetched them (ChallengesDbUtil).
		db.execSQL("CREATE TABLE challenges_tbl (challenge_log_id INTEGER PRIMARY KEY, challenge_json TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS patient_tbl");
		db.execSQL("DROP TABLE IF EXISTS fcm_topics_tbl");
		db.execSQL("DROP TABLE IF EXISTS medication_plan_tbl");
		db.execSQL("DROP TABLE IF EXISTS medication_diary_tbl");
		db.execSQL("DROP TABLE IF EXISTS exercise_plan_tbl");
		db.execSQL("DROP TABLE IF EXISTS exercise_time_tbl");
		db.execSQL("DROP TABLE IF EXISTS exercise_diary_tbl");
		db.execSQL("DROP TABLE IF EXISTS affirmation_plan_tbl");
		db.execSQL("DROP TABLE IF EXISTS nutrition_diary_tbl");
		db.execSQL("DROP TABLE IF EXISTS appointment_tbl");
		db.execSQL("DROP TABLE IF EXISTS challenges_tbl");
		onCreate(db);
	}

	/**
	 * Replaces the stored patients with those of the signed-in account, and their medication plans
	 * (the medicines the patient added here stay).
	 * Replaces the stored patients with those of the signed-in account, with their exercise and
	 * affirmation plans and exercise diary (entries not yet sent stay).
	 */
	public void insertUsers(ArrayList<PatientUserVO> patients) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("patient_tbl", null, null);
			db.delete("medication_plan_tbl", "is_local=0", null);
			db.delete("exercise_plan_tbl", null, null);
			db.delete("exercise_time_tbl", null, null);
			db.delete("exercise_diary_tbl", "is_dirty=0", null);
			db.delete("affirmation_plan_tbl", null, null);
			Gson gson = new Gson();
			for (PatientUserVO patient : patients) {
				ContentValues values = new ContentValues();
				values.put("patient_id", patient.getPatientId());
				values.put("user_profile_id", patient.getUserProfileId());
				values.put("patient_json", gson.toJson(patient));
				db.insert("patient_tbl", null, values);
				if (patient.getMedicationPlans() != null) {
					for (MedicationVO plan : patient.getMedicationPlans()) {
						insertMedicationPlan(db, plan, patient.getPatientId(), 0);
					}
				}
				insertPlans(db, patient, gson);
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

	/**
	 * The current vitals of the stored patient with this id (kept in its patient record), or null.
	 */
	public NutritionVitalsVO getNutritionVitalsVO(long patientId) {
		PatientUserVO patient = getProfile(patientId);
		return patient == null ? null : patient.getNutritionVitalsVO();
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
	 * Adds a medicine the patient entered to the local plan.
	 */
	public void insertMedicationPlan(MedicationVO plan) {
		insertMedicationPlan(getWritableDatabase(), plan, plan.getPatientId(), 1);
	}

	private void insertMedicationPlan(SQLiteDatabase db, MedicationVO plan, long patientId, int isLocal) {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		for (Long time : plan.getTimes()) {
			ContentValues values = new ContentValues();
			values.put("medication_id", plan.getMedicationId());
			values.put("patient_id", patientId);
			values.put("medicine_name", plan.getMedicineName());
			values.put("dosage", plan.getDosage());
			values.put("dose_time", time);
			values.put("time_of_day", timeOfDay(time));
			values.put("start_date", plan.getStartDate() == null ? null : day.format(plan.getStartDate()));
			values.put("end_date", plan.getEndDate() == null ? null : day.format(plan.getEndDate()));
			values.put("is_local", isLocal);
			db.insert("medication_plan_tbl", null, values);
		}
	}

	/** Minutes after local midnight of an epoch millis time. */
	private static int timeOfDay(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
	}

	/**
	 * Every dose of the stored patients' plans on the day of dateString ("yyyy-MM-dd ..."), one
	 * MedicationVO a dose, by time.
	 */
	public ArrayList<MedicationVO> getCurrentMedicationPlans(String dateString) throws ParseException {
		return getMedicationDoses(dateString, "", new String[0]);
	}

	/**
	 * The doses of one patient on the day of dateString at the clock time of timeConsumed.
	 */
	public ArrayList<MedicationVO> getCurrentTimeMedicationPlan(String dateString, long patientId,
			long timeConsumed) throws ParseException {
		return getMedicationDoses(dateString, " AND p.patient_id=? AND p.time_of_day=?",
				new String[]{String.valueOf(patientId), String.valueOf(timeOfDay(timeConsumed))});
	}

	/**
	 * Doses on a day; each gets as start date its time on that day, and whether it is taken.
	 */
	private ArrayList<MedicationVO> getMedicationDoses(String dateString, String where, String[] whereArgs)
			throws ParseException {
		String day = dateString.substring(0, 10);
		Date dayStart = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(day);
		String[] args = new String[2 + whereArgs.length];
		args[0] = day;
		args[1] = day;
		System.arraycopy(whereArgs, 0, args, 2, whereArgs.length);
		ArrayList<MedicationVO> doses = new ArrayList<>();
		try (Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT p.medication_id, p.patient_id, p.medicine_name, p.dosage, p.dose_time, p.time_of_day,"
						+ " EXISTS(SELECT 1 FROM medication_diary_tbl d WHERE d.patient_id=p.patient_id"
						+ " AND d.medicine_name=p.medicine_name AND d.time_of_day=p.time_of_day"
						+ " AND d.date_consumed=?) FROM medication_plan_tbl p"
						+ " WHERE ? BETWEEN IFNULL(p.start_date,'0000-00-00') AND IFNULL(p.end_date,'9999-12-31')"
						+ where + " ORDER BY p.time_of_day", args)) {
			while (cursor.moveToNext()) {
				MedicationVO dose = new MedicationVO(cursor.getLong(0), cursor.getLong(1),
						cursor.getString(2), cursor.getString(3));
				dose.getTimes().add(cursor.getLong(4));
				Calendar at = Calendar.getInstance();
				at.setTime(dayStart);
				at.add(Calendar.MINUTE, cursor.getInt(5));
				dose.setStartDate(at.getTime());
				dose.setTaken(cursor.getInt(6) == 1);
				doses.add(dose);
			}
		}
		return doses;
	}

	/**
	 * Logs a dose (from getCurrentTimeMedicationPlan) as taken, dirty until uploaded.
	 */
	public void insertMedicationTaken(MedicationVO dose) {
		getWritableDatabase().insert("medication_diary_tbl", null, takenValues(dose, 1));
		dose.setTaken(true);
	}

	private ContentValues takenValues(MedicationVO dose, int dirty) {
		ContentValues values = new ContentValues();
		values.put("medication_id", dose.getMedicationId());
		values.put("patient_id", dose.getPatientId());
		values.put("medicine_name", dose.getMedicineName());
		values.put("dosage", dose.getDosage());
		values.put("date_consumed", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(dose.getStartDate()));
		values.put("time_of_day", timeOfDay(dose.getStartDate().getTime()));
		values.put("time_consumed", dose.getStartDate().getTime());
		values.put("is_dirty", dirty);
		return values;
	}

	private void insertPlans(SQLiteDatabase db, PatientUserVO patient, Gson gson) {
		if (patient.getExercisePlans() != null) {
			for (ExercisePlanVO plan : patient.getExercisePlans()) {
				for (ExerciseVO exercise : plan.getExercises()) {
					ContentValues values = new ContentValues();
					values.put("plan_id", plan.getPlanId());
					values.put("patient_id", patient.getPatientId());
					values.put("exercise_id", exercise.getExerciseId());
					values.put("exercise_json", gson.toJson(exercise));
					db.insert("exercise_plan_tbl", null, values);
				}
				for (Map.Entry<String, Long> time : plan.getTimes().entrySet()) {
					ContentValues values = new ContentValues();
					values.put("plan_id", plan.getPlanId());
					values.put("plan_day_week", time.getKey());
					values.put("preffered_time", time.getValue());
					db.insert("exercise_time_tbl", null, values);
				}
			}
		}
		if (patient.getExerciseDiaries() != null) {
			for (ExerciseDiaryVO diary : patient.getExerciseDiaries()) {
				// The record's copy of an entry sent from here (same id) replaces the unsent one.
				db.insertWithOnConflict("exercise_diary_tbl", null, diaryValues(diary, 0),
						SQLiteDatabase.CONFLICT_REPLACE);
			}
		}
		if (patient.getAffirmationPlans() != null) {
			for (AffirmationVO affirmation : patient.getAffirmationPlans()) {
				for (String day : affirmation.getPlanDayWeek()) {
					ContentValues values = new ContentValues();
					values.put("patient_id", patient.getPatientId());
					values.put("plan_day_week", day);
					values.put("affirmation_time", affirmation.getAffirmationTime());
					values.put("affirmation_json", gson.toJson(affirmation));
					db.insert("affirmation_plan_tbl", null, values);
				}
			}
		}
	}

	private ContentValues diaryValues(ExerciseDiaryVO diary, int dirty) {
		ContentValues values = new ContentValues();
		values.put("id", diary.getId());
		values.put("plan_id", diary.getPlanId());
		values.put("patient_id", diary.getPatientId());
		values.put("exercise_id", diary.getExerciseVO().getExerciseId());
		values.put("date_of_exercise", android.text.format.DateFormat.format("yyyy-MM-dd HH:mm:ss",
				diary.getDateOfExercise()).toString());
		values.put("diary_json", new Gson().toJson(diary));
		values.put("is_dirty", dirty);
		return values;
	}

	/**
	 * Stores an exercise logged on this device, as not yet sent.
	 */
	public void insertExerciseLocally(ExerciseDiaryVO diary) {
		getWritableDatabase().insert("exercise_diary_tbl", null, diaryValues(diary, 1));
	}

	/**
	 * The number a "select count(*) ..." query gives.
	 */
	public int getCount(String sql) {
		try (Cursor cursor = getReadableDatabase().rawQuery(sql, null)) {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		}
	}

	/**
	 * Plan id and preferred time of the patient's earliest exercise time on the weekday, or null.
	 */
	public long[] getExerciseTimeSlot(long patientId, String day) {
		try (Cursor cursor = getReadableDatabase().rawQuery("SELECT plan_id, preffered_time FROM exercise_time_tbl"
				+ " WHERE plan_day_week=? AND plan_id IN (SELECT plan_id FROM exercise_plan_tbl WHERE patient_id=?)"
				+ " ORDER BY preffered_time LIMIT 1", new String[]{day, String.valueOf(patientId)})) {
			return cursor.moveToFirst() ? new long[]{cursor.getLong(0), cursor.getLong(1)} : null;
		}
	}

	/**
	 * The plan's exercises, if the plan has a time on the weekday, each as a diary entry: the one
	 * logged on the date (its id and actual exercise id set), else a new one (id 0).
	 */
	public ArrayList<ExerciseDiaryVO> getExerciseListForSpecifiedTime(long patientId, long planId, String day,
			String date) {
		ArrayList<ExerciseDiaryVO> list = new ArrayList<>();
		Gson gson = new Gson();
		try (Cursor cursor = getReadableDatabase().rawQuery("SELECT a.exercise_json, MAX(d.id), d.diary_json"
				+ " FROM exercise_plan_tbl a LEFT JOIN exercise_diary_tbl d ON d.plan_id=a.plan_id"
				+ " AND d.patient_id=a.patient_id AND d.exercise_id=a.exercise_id"
				+ " AND date(d.date_of_exercise)=date(?) WHERE a.patient_id=? AND a.plan_id=?"
				+ " AND a.plan_id IN (SELECT plan_id FROM exercise_time_tbl WHERE plan_day_week=?)"
				+ " GROUP BY a.rowid ORDER BY a.rowid",
				new String[]{date, String.valueOf(patientId), String.valueOf(planId), day})) {
			while (cursor.moveToNext()) {
				ExerciseDiaryVO vo;
				if (cursor.isNull(1)) {
					vo = new ExerciseDiaryVO();
					vo.setPatientId(String.valueOf(patientId));
					vo.setPlanId(String.valueOf(planId));
					vo.setExerciseVO(gson.fromJson(cursor.getString(0), ExerciseVO.class));
				} else {
					vo = gson.fromJson(cursor.getString(2), ExerciseDiaryVO.class);
					vo.setIsSelectedForUpdate(false);
					if (vo.getExerciseVO().getActualExerciseId() == 0) {
						vo.getExerciseVO().setActualExerciseId(vo.getId());
					}
				}
				list.add(vo);
			}
		}
		return list;
	}

	/**
	 * The patient's affirmations planned on the weekday of the date ("yyyy-MM-dd ..."), by time.
	 */
	public ArrayList<AffirmationVO> getAffirmationPlansForTheDay(long patientId, String date) throws ParseException {
		ArrayList<AffirmationVO> list = new ArrayList<>();
		for (String json : affirmations(patientId, date, null)) {
			list.add(new Gson().fromJson(json, AffirmationVO.class));
		}
		return list;
	}

	/**
	 * The patient's affirmations planned at the time ("HH:mm") on the weekday of the date.
	 */
	public ArrayList<AffirmationDiaryVO> getActualAffirmationListForTheSpecifiedTime(long patientId,
			String affirmationTime, String date) throws ParseException {
		ArrayList<AffirmationDiaryVO> list = new ArrayList<>();
		for (String json : affirmations(patientId, date, affirmationTime)) {
			AffirmationDiaryVO vo = new Gson().fromJson(json, AffirmationDiaryVO.class);
			vo.setPatientId(patientId);
			list.add(vo);
		}
		return list;
	}

	private ArrayList<String> affirmations(long patientId, String date, String time) throws ParseException {
		String day = new SimpleDateFormat("EEEE", Locale.ENGLISH)
				.format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
		ArrayList<String> args = new ArrayList<>();
		args.add(String.valueOf(patientId));
		args.add(day);
		if (time != null) {
			args.add(time);
		}
		ArrayList<String> list = new ArrayList<>();
		try (Cursor cursor = getReadableDatabase().rawQuery("SELECT affirmation_json FROM affirmation_plan_tbl"
				+ " WHERE patient_id=? AND plan_day_week=?" + (time != null ? " AND affirmation_time=?" : "")
				+ " ORDER BY affirmation_time, rowid", args.toArray(new String[0]))) {
			while (cursor.moveToNext()) {
				list.add(cursor.getString(0));
			}
		}
		return list;
	}

	/**
	 * Stores a meal the user logged as a dirty entry of the nutrition diary (is_dirty 1), for the
	 * background sync to upload with logAMeal.
	 */
	public void insertNutritionDiary(NutritionDiaryVO meal) {
		getWritableDatabase().insert("nutrition_diary_tbl", null, mealValues(meal, 1));
	}

	private ContentValues mealValues(NutritionDiaryVO meal, int dirty) {
		ContentValues values = new ContentValues();
		values.put("patient_id", meal.getPatientId());
		values.put("food_id", meal.getFoodId());
		values.put("food_name", meal.getFoodName());
		values.put("no_of_servings", meal.getNoOfServings());
		values.put("serving_size_id", meal.getServingSize().getServingSizeId());
		values.put("serving_size_name", meal.getServingSize().getServingSizeName());
		values.put("date_consumed", meal.getDateConsumed().getTime());
		values.put("time_consumed", meal.getTimeConsumed());
		values.put("org_id", meal.getOrgId());
		values.put("plan_id", meal.getPlanId());
		values.put("day_plan_id", meal.getDayPlanId());
		values.put("time_key", meal.getTimeKey());
		values.put("is_dirty", dirty);
		return values;
	}

	/**
	 * The meals not yet uploaded (is_dirty 1).
	 */
	public ArrayList<NutritionDiaryVO> getLocalNutritionDiary() {
		ArrayList<NutritionDiaryVO> list = new ArrayList<>();
		try (Cursor c = getReadableDatabase().rawQuery("SELECT id, patient_id, food_id, food_name, no_of_servings,"
				+ " serving_size_id, serving_size_name, date_consumed, time_consumed, org_id, plan_id, day_plan_id,"
				+ " time_key FROM nutrition_diary_tbl WHERE is_dirty=1", null)) {
			while (c.moveToNext()) {
				list.add(new NutritionDiaryVO(c.getLong(0), c.getLong(1), c.getLong(2), c.getString(3), c.getString(4),
						new ServingSizeVO(c.getString(5), c.getString(6)), new Date(c.getLong(7)), c.getString(8),
						c.getLong(9), c.getLong(10), c.getString(11), c.getString(12)));
			}
		}
		return list;
	}

	/**
	 * The taken doses not yet uploaded, each as a dose whose start date is when it was taken.
	 */
	public ArrayList<MedicationVO> getDirtyMedicationEnteries() {
		ArrayList<MedicationVO> list = new ArrayList<>();
		try (Cursor c = getReadableDatabase().rawQuery("SELECT medication_id, patient_id, medicine_name, dosage,"
				+ " time_consumed FROM medication_diary_tbl WHERE is_dirty=1", null)) {
			while (c.moveToNext()) {
				MedicationVO dose = new MedicationVO(c.getLong(0), c.getLong(1), c.getString(2), c.getString(3));
				dose.setStartDate(new Date(c.getLong(4)));
				dose.setTaken(true);
				list.add(dose);
			}
		}
		return list;
	}

	/**
	 * The exercises logged here and not yet in the patient record.
	 */
	public ArrayList<ExerciseDiaryVO> getDirtyExerciseLog() {
		ArrayList<ExerciseDiaryVO> list = new ArrayList<>();
		try (Cursor c = getReadableDatabase().rawQuery(
				"SELECT diary_json FROM exercise_diary_tbl WHERE is_dirty=1", null)) {
			while (c.moveToNext()) {
				list.add(new Gson().fromJson(c.getString(0), ExerciseDiaryVO.class));
			}
		}
		return list;
	}

	/** Marks the meal as uploaded. */
	public void removeDirtyEntryFromNutritionDiary(NutritionDiaryVO meal) {
		markSent("nutrition_diary_tbl", "id=?", new String[]{String.valueOf(meal.getId())});
	}

	/** Marks the taken doses that were uploaded (as getDirtyMedicationEnteries gave them). */
	public void removeAllDirtyEntryFromMedicationDiaryDiary(ArrayList<MedicationVO> sent) {
		for (MedicationVO dose : sent) {
			markSent("medication_diary_tbl", "is_dirty=1 AND medication_id=? AND time_consumed=?",
					new String[]{String.valueOf(dose.getMedicationId()), String.valueOf(dose.getStartDate().getTime())});
		}
	}

	/** Marks the logged exercises that were uploaded. */
	public void removeAllDirtyEntryFromExerciseDiary(ArrayList<ExerciseDiaryVO> sent) {
		for (ExerciseDiaryVO diary : sent) {
			markSent("exercise_diary_tbl", "is_dirty=1 AND id=?", new String[]{String.valueOf(diary.getId())});
		}
	}

	private void markSent(String table, String where, String[] args) {
		ContentValues values = new ContentValues();
		values.put("is_dirty", 0);
		getWritableDatabase().update(table, values, where, args);
	}

	/**
	 * The uploaded meals of the patients become the copies in their records.
	 */
	public void updateNutritionDiary(ArrayList<PatientUserVO> patients) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (PatientUserVO patient : patients) {
				db.delete("nutrition_diary_tbl", "patient_id=? AND is_dirty=0", new String[]{String.valueOf(patient.getPatientId())});
				if (patient.getNutritionDiaries() != null) {
					for (NutritionDiaryVO meal : patient.getNutritionDiaries()) {
						db.insert("nutrition_diary_tbl", null, mealValues(meal, 0));
					}
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The uploaded doses of the patients become the copies in their records.
	 */
	public void updateMedicationDiary(ArrayList<PatientUserVO> patients) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (PatientUserVO patient : patients) {
				db.delete("medication_diary_tbl", "patient_id=? AND is_dirty=0", new String[]{String.valueOf(patient.getPatientId())});
				if (patient.getMedicationDiaries() != null) {
					for (MedicationVO dose : patient.getMedicationDiaries()) {
						db.insert("medication_diary_tbl", null, takenValues(dose, 0));
					}
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The uploaded exercises of the patients become the copies in their records.
	 */
	public void updateExerciseDiary(ArrayList<PatientUserVO> patients) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (PatientUserVO patient : patients) {
				db.delete("exercise_diary_tbl", "patient_id=? AND is_dirty=0", new String[]{String.valueOf(patient.getPatientId())});
				if (patient.getExerciseDiaries() != null) {
					for (ExerciseDiaryVO diary : patient.getExerciseDiaries()) {
						db.insertWithOnConflict("exercise_diary_tbl", null, diaryValues(diary, 0),
								SQLiteDatabase.CONFLICT_REPLACE);
					}
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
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
