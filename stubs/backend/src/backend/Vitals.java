// Backend stand-in module (see Backend.java): vitals records. addRecord checks a record against its
// schema (seed/vitals-schema.json), keeps it in the patient's history and updates the patient's
// current vitals (seed/patient-vitals.json, sent in the patient record as nutritionVitalsVO) with
// the values derived from them; healthRecordCollection/get pages through the history.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class Vitals {

  /** The date format of the app's record JSON (TypeVitalFragment.getHealthRecordJson). */
  private static final String RECORD_DATE = "EEE MMM d HH:mm:ss Z yyyy";
  private static final String[] DERIVED = {"bodyMassIndex", "fatPercentage", "idealBodyWeight",
      "baseMetabolismRate", "dailyCalorieRequirement"};

  private Vitals() {
  }

  static void register() {
    Backend.route("POST", "/webservices/addRecord", Vitals::addRecord);
    Backend.route("GET", "/healthRecordCollection/get", Vitals::records);
  }

  private static Reply addRecord(Request r) {
    if (r.account == null) {
      return Reply.code(500, "Not logged in");
    }
    long patientId = r.longParam("patientId");
    if (patientId != r.patientId()) {
      return Accounts.denied("Access denied to patient " + patientId);
    }
    JsonObject record;
    try {
      record = JsonParser.parseString(String.valueOf(r.param("record"))).getAsJsonObject();
    } catch (JsonParseException | IllegalStateException e) {
      return Reply.code(-1, "The record is not a JSON object");
    }
    String recordType = Backend.str(record, "recordType");
    JsonObject schema = recordType == null ? null : Backend.object("vitals-schema").getAsJsonObject(recordType);
    JsonElement values = record.get("healthRecord");
    if (schema == null || values == null || !values.isJsonObject()) {
      return Reply.code(-1, "No " + recordType + " readings in the record");
    }
    JsonObject readings = values.getAsJsonObject();
    for (JsonElement e : schema.getAsJsonArray("attributes")) {
      JsonObject a = e.getAsJsonObject();
      String v = reading(readings, Backend.str(a, "attributeKey"));
      if (!v.isEmpty() && !v.matches(Backend.str(a, "regEx"))) {
        return Reply.code(-1, "Invalid " + Backend.str(a, "label") + ": " + v);
      }
    }
    JsonObject vitals = currentVitals(patientId);
    for (JsonElement e : schema.getAsJsonArray("attributes")) {
      JsonObject a = e.getAsJsonObject();
      String key = Backend.str(a, "attributeKey");
      if (readings.has(key)) {
        String v = reading(readings, key);
        vitals.remove(key);
        if (!v.isEmpty()) {
          String kind = Backend.str(a, "regExDescription");
          vitals.add(key, "Decimal".equals(kind) ? new JsonPrimitive(Double.parseDouble(v))
              : "Numeric".equals(kind) ? new JsonPrimitive(Long.parseLong(v)) : new JsonPrimitive(v));
        }
      }
    }
    derive(vitals, r.patient());
    JsonArray history = Backend.array("health-records");
    long id = history.size() + 1;
    Date now = new Date();
    history.add(Backend.json("id", id, "patientId", patientId, "recordType", recordType,
        "role", Backend.str(record, "role"), "startDate", Backend.iso(recordDate(record, now)),
        "lastUpdated", Backend.iso(now), "healthRecord", readings));
    return Reply.ok(Backend.json("code", 0, "response", "Record saved", "id", id));
  }

  /** The newest MAX records (from OFFSET) of a patient and record type, oldest first. */
  private static Reply records(Request r) {
    if (r.account == null) {
      return Accounts.denied("Not logged in");
    }
    long patientId = r.longParam("patientId");
    if (patientId != r.patientId()) {
      return Accounts.denied("Access denied to patient " + patientId);
    }
    String recordType = r.param("recordType");
    long max = r.param("max") == null ? 20 : r.longParam("max");
    long offset = r.param("offset") == null ? 0 : r.longParam("offset");
    List<JsonObject> found = new ArrayList<>();
    for (JsonElement e : Backend.array("health-records")) {
      JsonObject o = e.getAsJsonObject();
      if (Backend.num(o, "patientId", -1) == patientId && Backend.str(o, "recordType").equals(recordType)) {
        found.add(0, o);
      }
    }
    found.sort(Comparator.comparing((JsonObject o) -> Instant.parse(Backend.str(o, "startDate"))).reversed());
    JsonArray page = new JsonArray();
    for (int i = (int) Math.min(found.size(), offset + max) - 1; i >= offset; i--) {
      JsonObject o = found.get(i);
      page.add(Backend.json("id", o.get("id"), "recordType", o.get("recordType"), "startDate", o.get("startDate"),
          "lastUpdated", o.get("lastUpdated"), "healthRecord", o.get("healthRecord")));
    }
    if (page.size() == 0) {
      return Reply.bytes(200, "No Records found".getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
    }
    return Reply.ok(page);
  }

  /** The reading of KEY as sent, "" when absent or null. */
  private static String reading(JsonObject readings, String key) {
    JsonElement v = readings.get(key);
    return v == null || v.isJsonNull() ? "" : v.getAsString().trim();
  }

  /** The patient's current vitals (patient-vitals.json), made empty if missing. */
  private static JsonObject currentVitals(long patientId) {
    JsonObject all = Backend.object("patient-vitals");
    String id = String.valueOf(patientId);
    if (!all.has(id)) {
      all.add(id, Backend.json("nutritionVitalsVO", new JsonObject()));
    }
    return all.getAsJsonObject(id).getAsJsonObject("nutritionVitalsVO");
  }

  private static Date recordDate(JsonObject record, Date def) {
    String s = Backend.str(record, "startDate");
    try {
      return s == null ? def : new SimpleDateFormat(RECORD_DATE, Locale.US).parse(s);
    } catch (ParseException e) {
      return def;
    }
  }

  /**
   * Recomputes the derived values from height (cm), weight (kg), gender (1 male, 2 female) and
   * age: BMI; ideal body weight (Devine); fat % (Deurenberg: 1.2 BMI + 0.23 age - 10.8 male - 5.4);
   * BMR (Mifflin-St Jeor) and the daily calorie requirement at a sedentary 1.2 x BMR.
   */
  static void derive(JsonObject vitals, JsonObject patient) {
    for (String k : DERIVED) {
      vitals.remove(k);
    }
    double height = vitals.has("height") ? vitals.get("height").getAsDouble() : 0;
    double weight = vitals.has("weight") ? vitals.get("weight").getAsDouble() : 0;
    if (height <= 0 || weight <= 0) {
      return;
    }
    double bmi = weight / Math.pow(height / 100, 2);
    vitals.addProperty("bodyMassIndex", round(bmi, 10));
    long gender = Backend.num(patient, "gender", 0);
    if (gender != 1 && gender != 2) {
      return;
    }
    int male = gender == 1 ? 1 : 0;
    vitals.addProperty("idealBodyWeight", round((male == 1 ? 50 : 45.5) + 2.3 * (height / 2.54 - 60), 10));
    JsonObject record = patient.getAsJsonObject("recordVO");
    String dob = record == null ? null : Backend.str(record.getAsJsonObject("userInfoVO"), "dateOfBirth");
    if (dob == null) {
      return;
    }
    int age = Period.between(Instant.parse(dob).atZone(ZoneOffset.UTC).toLocalDate(), LocalDate.now()).getYears();
    double bmr = 10 * weight + 6.25 * height - 5 * age + (male == 1 ? 5 : -161);
    vitals.addProperty("fatPercentage", round(1.2 * bmi + 0.23 * age - 10.8 * male - 5.4, 10));
    vitals.addProperty("baseMetabolismRate", round(bmr, 1));
    vitals.addProperty("dailyCalorieRequirement", round(bmr * 1.2, 1));
  }

  private static double round(double value, int scale) {
    return Math.round(value * scale) / (double) scale;
  }
}
