// Backend stand-in module (see Backend.java): what the app's background sync and push registration
// call. Meal and dose uploads go to the patient record part seed/patient-diaries.json (sent back by
// verifyLogin and patientCompleteRecord); push topics (seed/firebase-topics.json) and the patient's
// subscriptions; group challenges (seed/challenges.json) and their status.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

final class Sync {

  private Sync() {
  }

  static void register() {
    Backend.route("POST", "/patientNutritionWebservices/logAMeal", Sync::logAMeal);
    Backend.route("POST", "/patientExerciseWebservices/logMedication", Sync::logMedication);
    Backend.route("GET", "/firebaseTopics/getFirebaseTopicsList", Sync::topics);
    Backend.route("POST", "/FirebaseSubscribedTopics/save", Sync::saveSubscriptions);
    Backend.route("GET", "/groupChallenge/getPatientChallenges", Sync::challenges);
    Backend.route("PUT", "/groupChallenge/updateStatus", Sync::updateStatus);
  }

  /** Null when the logged-in account is patient PATIENTID, else the refusal. */
  private static Reply refuse(Request r, long patientId) {
    if (r.account == null) {
      return Reply.json(401, Backend.json("code", 202, "response", "Not logged in"));
    }
    return r.patientId() == patientId ? null : Accounts.denied("Access denied to patient " + patientId);
  }

  /** The diary list NAME of the patient's record part patient-diaries, made if missing. */
  private static JsonArray diary(long patientId, String name) {
    JsonObject all = Backend.object("patient-diaries");
    String id = String.valueOf(patientId);
    if (!all.has(id)) {
      all.add(id, new JsonObject());
    }
    JsonObject part = all.getAsJsonObject(id);
    if (!part.has(name)) {
      part.add(name, new JsonArray());
    }
    return part.getAsJsonArray(name);
  }

  /** Code 0 with the patient record, as verifyLogin sends it. */
  private static Reply record(Request r, String response) {
    JsonArray patients = new JsonArray();
    patients.add(Backend.patientRecord(r.patient()));
    return Reply.ok(Backend.json("code", 0, "response", response, "patientUserVO", patients));
  }

  /** Adds a meal (a food of foods.json and one of its serving sizes) to the patient's nutrition diary. */
  private static Reply logAMeal(Request r) throws ParseException {
    long patientId = r.longParam("patientId");
    Reply no = refuse(r, patientId);
    if (no != null) {
      return no;
    }
    long foodId = r.longParam("foodId");
    JsonObject food = null;
    for (JsonElement e : Backend.array("foods")) {
      food = Backend.num(e.getAsJsonObject(), "foodId", -1) == foodId ? e.getAsJsonObject() : food;
    }
    JsonObject size = null;
    for (JsonElement e : food == null ? new JsonArray() : food.getAsJsonArray("servingSizes")) {
      size = String.valueOf(r.param("servingSizeId")).equals(Backend.str(e.getAsJsonObject(), "servingSizeId"))
          ? e.getAsJsonObject() : size;
    }
    if (size == null) {
      return Reply.json(400, Backend.json("code", 400, "response", "No such food or serving size"));
    }
    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    String time = r.param("timeConsumed");
    JsonArray meals = diary(patientId, "nutritionDiaries");
    long id = 1;
    for (JsonElement e : meals) {
      id = Math.max(id, Backend.num(e.getAsJsonObject(), "id", 0) + 1);
    }
    meals.add(Backend.json("id", id, "patientId", patientId, "foodId", foodId, "foodName", Backend.str(food, "foodName"),
        "noOfServings", r.param("noOfServings"), "servingSize", size,
        "dateConsumed", Backend.iso(format.parse(r.param("dateConsumed") + " " + time)), "timeConsumed", time,
        "orgId", r.longParam("orgId"), "planId", r.longParam("planId"), "dayPlanId", r.param("dayPlanId"),
        "timeKey", r.param("timeKey")));
    return record(r, "Meal logged");
  }

  /**
   * Adds the taken doses of medicationDiariesVO ({"medicationDiaryVOs": [...]}, each with the time
   * taken as startDate) to the patient's medication diary; a dose sent again replaces its copy.
   */
  private static Reply logMedication(Request r) throws ParseException {
    long patientId = r.longParam("patientId");
    Reply no = refuse(r, patientId);
    if (no != null) {
      return no;
    }
    SimpleDateFormat format = new SimpleDateFormat("EEE MMM d HH:mm:ss Z yyyy", Locale.US);
    JsonArray doses = diary(patientId, "medicationDiaries");
    for (JsonElement e : JsonParser.parseString(r.param("medicationDiariesVO")).getAsJsonObject()
        .getAsJsonArray("medicationDiaryVOs")) {
      JsonObject dose = e.getAsJsonObject().deepCopy();
      dose.addProperty("patientId", patientId);
      dose.addProperty("startDate", Backend.iso(format.parse(Backend.str(dose, "startDate"))));
      for (int i = doses.size() - 1; i >= 0; i--) {
        JsonObject d = doses.get(i).getAsJsonObject();
        if (Backend.num(d, "medicationId", 0) == Backend.num(dose, "medicationId", 0)
            && Backend.str(d, "startDate").equals(Backend.str(dose, "startDate"))) {
          doses.remove(i);
        }
      }
      doses.add(dose);
    }
    return record(r, "Medication logged");
  }

  /** The push topics (a JSON array), or the app's "not available" text when there are none. */
  private static Reply topics(Request r) {
    Reply no = refuse(r, r.longParam("patientId"));
    if (no != null) {
      return no;
    }
    JsonArray topics = Backend.array("firebase-topics");
    return topics.size() == 0
        ? Reply.bytes(200, "Firebase Topics List not available".getBytes(StandardCharsets.UTF_8), "text/plain")
        : Reply.ok(topics);
  }

  /**
   * Subscribes the patient's registered devices (saveGCMInfo) to the topics of topicsList (ids,
   * comma separated) with status; answers the subscription of the last topic.
   */
  private static Reply saveSubscriptions(Request r) {
    long patientId = r.longParam("patientId");
    Reply no = refuse(r, patientId);
    if (no != null) {
      return no;
    }
    JsonArray tokens = new JsonArray();
    for (JsonElement e : Backend.array("push-registrations")) {
      if (Backend.num(e.getAsJsonObject(), "patientId", 0) == patientId) {
        tokens.add(e.getAsJsonObject().get("registrationId"));
      }
    }
    if (tokens.size() == 0) {
      return Reply.json(409, Backend.json("code", 400, "response", "No device of patient " + patientId + " is registered"));
    }
    JsonArray subscriptions = Backend.array("topic-subscriptions");
    JsonObject saved = null;
    for (String topicId : String.valueOf(r.param("topicsList")).split(",")) {
      JsonObject topic = null;
      for (JsonElement e : Backend.array("firebase-topics")) {
        topic = String.valueOf(Backend.num(e.getAsJsonObject(), "id", -1)).equals(topicId.trim()) ? e.getAsJsonObject() : topic;
      }
      if (topic == null) {
        return Reply.json(400, Backend.json("code", 400, "response", "No topic " + topicId));
      }
      for (int i = subscriptions.size() - 1; i >= 0; i--) {
        JsonObject s = subscriptions.get(i).getAsJsonObject();
        if (Backend.num(s, "patientId", 0) == patientId && Backend.num(s.getAsJsonObject("topic"), "id", -1) == Backend.num(topic, "id", -2)) {
          subscriptions.remove(i);
        }
      }
      saved = Backend.json("topic", topic, "patientId", patientId, "orgId", r.longParam("orgId"),
          "status", r.longParam("status"), "registrationIds", tokens);
      subscriptions.add(saved);
    }
    return Reply.ok(saved);
  }

  /** The group challenges of the patient. */
  private static Reply challenges(Request r) {
    long patientId = r.longParam("patientId");
    Reply no = refuse(r, patientId);
    if (no != null) {
      return no;
    }
    JsonArray list = new JsonArray();
    for (JsonElement e : Backend.array("challenges")) {
      if (Backend.num(e.getAsJsonObject(), "patientId", 0) == patientId) {
        list.add(e);
      }
    }
    return Reply.ok(Backend.json("code", 0, "response", "Success", "patientChallenges", list));
  }

  /** Sets the status of the patient's challenge challengeLogId of group groupId. */
  private static Reply updateStatus(Request r) {
    long patientId = r.longParam("patientId");
    Reply no = refuse(r, patientId);
    if (no != null) {
      return no;
    }
    for (JsonElement e : Backend.array("challenges")) {
      JsonObject c = e.getAsJsonObject();
      if (Backend.num(c, "patientId", 0) == patientId && Backend.num(c, "challengeLogId", 0) == r.longParam("challengeLogId")
          && Backend.num(c, "groupId", 0) == r.longParam("groupId")) {
        c.addProperty("status", r.longParam("status"));
        return Reply.code(0, "Status updated");
      }
    }
    return Reply.json(404, Backend.json("code", 404, "response", "No such challenge"));
  }
}
