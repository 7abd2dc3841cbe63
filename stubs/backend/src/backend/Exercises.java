// Backend stand-in module (see Backend.java): exercise logging. The patient's exercise plans and
// exercise diary are the patient record part seed/patient-exercise.json; logExercises adds to the
// diary, so verifyLogin and patientCompleteRecord send the entries back.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

final class Exercises {

  private Exercises() {
  }

  static void register() {
    Backend.route("POST", "/patientExerciseWebservices/logExercises", Exercises::logExercises);
  }

  /**
   * Stores the diary entries of eDiaries ({"exerciseDiaryVOs": [...]}, dates as the app sends them)
   * for patientId. An entry keeps the id the app gave it (a new one when 0), so sending it again
   * replaces it; its exercise must be in its plan.
   */
  private static Reply logExercises(Request r) throws ParseException {
    if (r.account == null) {
      return Reply.json(401, Backend.json("code", 202, "response", "Not logged in"));
    }
    long patientId = r.longParam("patientId");
    if (patientId != r.patientId()) {
      return Accounts.denied("Access denied to patient " + patientId);
    }
    JsonObject record = Backend.object("patient-exercise").getAsJsonObject(String.valueOf(patientId));
    String sent = r.param("eDiaries");
    if (record == null || sent == null) {
      return Reply.code(400, record == null ? "No exercise plan" : "eDiaries is required");
    }
    JsonArray entries = JsonParser.parseString(sent).getAsJsonObject().getAsJsonArray("exerciseDiaryVOs");
    for (JsonElement e : entries) {
      JsonObject entry = e.getAsJsonObject();
      if (!planned(record, Backend.str(entry, "planId"), Backend.num(entry.getAsJsonObject("exerciseVO"), "exerciseId", -1))) {
        return Reply.code(400, "Exercise not in plan " + Backend.str(entry, "planId"));
      }
    }
    JsonArray diary = record.getAsJsonArray("exerciseDiaries");
    SimpleDateFormat format = new SimpleDateFormat("EEE MMM d HH:mm:ss Z yyyy", Locale.US);
    for (JsonElement e : entries) {
      JsonObject entry = e.getAsJsonObject().deepCopy();
      long id = Backend.num(entry, "id", 0);
      for (int i = diary.size() - 1; i >= 0; i--) {
        if (Backend.num(diary.get(i).getAsJsonObject(), "id", 0) == id) {
          diary.remove(i);
        }
      }
      if (id == 0) {
        id = 1;
        for (JsonElement d : diary) {
          id = Math.max(id, Backend.num(d.getAsJsonObject(), "id", 0) + 1);
        }
      }
      entry.addProperty("id", id);
      entry.addProperty("patientId", String.valueOf(patientId));
      entry.addProperty("dateOfExercise", Backend.iso(format.parse(Backend.str(entry, "dateOfExercise"))));
      entry.getAsJsonObject("exerciseVO").addProperty("actualExerciseId", id);
      entry.remove("isSelectedForUpdate");
      diary.add(entry);
    }
    JsonArray patients = new JsonArray();
    patients.add(Backend.patientRecord(r.patient()));
    return Reply.ok(Backend.json("code", 0, "response", "Exercise logged", "patientUserVO", patients));
  }

  private static boolean planned(JsonObject record, String planId, long exerciseId) {
    for (JsonElement p : record.getAsJsonArray("exercisePlans")) {
      if (String.valueOf(Backend.num(p.getAsJsonObject(), "planId", -1)).equals(planId)) {
        for (JsonElement x : p.getAsJsonObject().getAsJsonArray("exercises")) {
          if (Backend.num(x.getAsJsonObject(), "exerciseId", -2) == exerciseId) {
            return true;
          }
        }
      }
    }
    return false;
  }
}
