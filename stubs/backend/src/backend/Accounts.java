// Backend stand-in module (see Backend.java): sign-in. Login with an access token, verifyLogin,
// organisation access, the vitals schema, the patient record, the patient's nutritionists and the
// push registration. State: seed/accounts.json, seed/orgs.json, seed/vitals-schema.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Date;

public final class Accounts {
  /** Account states (accounts.json "state"); anything else is a normal account. */
  public static final String MUST_CHANGE_PASSWORD = "mustChangePassword";
  public static final String UPDATE_PASSWORD = "updatePassword";
  public static final String PROFILE_INCOMPLETE = "profileIncomplete";

  private Accounts() {
  }

  static void register() {
    Backend.route("POST", "/api/login", Accounts::login);
    Backend.route("POST", "/patientNutritionWebservices/verifyLogin", Accounts::verifyLogin);
    Backend.route("POST", "/patientAccess/checkOrgAccess", Accounts::checkOrgAccess);
    Backend.route("POST", "/patientAccess/addOrgAccess", Accounts::addOrgAccess);
    Backend.route("POST", "/webservices/getSchemaKeys", Accounts::schemaKeys);
    Backend.route("GET", "/patientWebservices/patientCompleteRecord", Accounts::completeRecord);
    Backend.route("GET", "/webservices/getPatientNutritionistsList", Accounts::nutritionists);
    Backend.route("POST", "/webservices/saveGCMInfo", Accounts::saveGcmInfo);
  }

  /** All accounts (accounts.json); add or change elements to register or update accounts. */
  public static JsonArray all() {
    return Backend.array("accounts");
  }

  /** The account of a user name: its e-mail (any case) or the 10 last digits of its phone. */
  public static JsonObject byUsername(String username) {
    if (username == null || username.trim().isEmpty()) {
      return null;
    }
    String u = username.trim();
    for (JsonElement e : all()) {
      JsonObject a = e.getAsJsonObject();
      String phone = Backend.str(a.getAsJsonObject("patient"), "phoneNumber");
      String digits = phone == null ? "" : phone.replaceAll("\\D", "");
      if (u.equalsIgnoreCase(Backend.str(a, "username"))
          || (u.matches("\\d{10}") && digits.endsWith(u))) {
        return a;
      }
    }
    return null;
  }

  public static JsonObject byPatientId(long patientId) {
    for (JsonElement e : all()) {
      if (Backend.num(e.getAsJsonObject().getAsJsonObject("patient"), "patientId", -1) == patientId) {
        return e.getAsJsonObject();
      }
    }
    return null;
  }

  /** HTTP 403 with code 400, the app's "access denied". */
  public static Reply denied(String why) {
    return Reply.json(403, Backend.json("code", 400, "response", why));
  }

  /** The version date of the schema of RECORDTYPE, as sent (ISO 8601), or null. */
  static String schemaVersion(String recordType) {
    JsonObject schema = Backend.object("vitals-schema").getAsJsonObject(recordType);
    return Backend.str(schema, "version");
  }

  private static Reply login(Request r) {
    JsonObject a = byUsername(r.param("username"));
    String password = r.param("password");
    if (a == null || password == null || !password.equals(Backend.str(a, "password"))) {
      return Reply.json(401, Backend.json("error", "invalid_grant", "error_description", "Bad credentials"));
    }
    if (MUST_CHANGE_PASSWORD.equals(Backend.str(a, "state"))) {
      return Reply.json(461, Backend.json("error", "password_expired",
          "error_description", "The password has expired and must be changed"));
    }
    return Reply.ok(Backend.json("access_token", Backend.newToken(a), "token_type", "bearer",
        "expires_in", 43199, "scope", "read write"));
  }

  private static Reply verifyLogin(Request r) {
    if (r.account == null) {
      return Reply.code(202, "Wrong email id or password");
    }
    String state = Backend.str(r.account, "state");
    if (UPDATE_PASSWORD.equals(state)) {
      return Reply.code(206, "Please update your password");
    }
    if (PROFILE_INCOMPLETE.equals(state)) {
      return Reply.code(207, "Please complete your profile");
    }
    if (MUST_CHANGE_PASSWORD.equals(state)) {
      return Reply.code(202, "Wrong email id or password");
    }
    JsonArray patients = new JsonArray();
    patients.add(Backend.patientRecord(r.patient()));
    String regId = Backend.str(r.account, "defaultRegId");
    return Reply.ok(Backend.json("code", 0, "response", "Success", "patientUserVO", patients,
        "version", schemaVersion("FitnessVitals"),
        "defaultRegId", regId != null ? regId : String.valueOf(r.patientId())));
  }

  /** Null when the logged-in account is patient PATIENTID, else the refusal. */
  private static Reply notThePatient(Request r, long patientId) {
    if (r.account == null) {
      return denied("Not logged in");
    }
    return r.patientId() == patientId ? null : denied("Access denied to patient " + patientId);
  }

  private static Reply checkOrgAccess(Request r) {
    long patientId = r.longParam("patientId");
    long orgId = r.longParam("orgId");
    Reply no = notThePatient(r, patientId);
    if (no != null) {
      return no;
    }
    for (JsonElement e : orgAccess(r.account)) {
      if (Backend.num(e.getAsJsonObject(), "orgId", -1) == orgId) {
        return Reply.ok(Backend.json("code", 0, "response", "Access granted", "orgId", orgId));
      }
    }
    return denied("Patient " + patientId + " has no access to organisation " + orgId);
  }

  private static Reply addOrgAccess(Request r) {
    long patientId = r.longParam("patientId");
    long orgId = r.longParam("orgId");
    long profileId = r.longParam("profileId");
    Reply no = notThePatient(r, patientId);
    if (no != null) {
      return no;
    }
    if (profile(orgId, profileId) == null) {
      return Reply.json(404, Backend.json("code", 400,
          "response", "No doctor profile " + profileId + " in organisation " + orgId));
    }
    JsonArray access = orgAccess(r.account);
    boolean hasPrimary = false;
    for (JsonElement e : access) {
      JsonObject o = e.getAsJsonObject();
      if (Backend.num(o, "orgId", -1) == orgId && Backend.num(o, "profileId", -1) == profileId) {
        return Reply.ok(Backend.json("code", 0, "response", "Access already granted"));
      }
      hasPrimary |= o.has("isPrimary") && o.get("isPrimary").getAsBoolean();
    }
    access.add(Backend.json("orgId", orgId, "profileId", profileId,
        "patientNutritionistId", nextPatientNutritionistId(), "isPrimary", !hasPrimary));
    return Reply.ok(Backend.json("code", 0, "response", "Access granted", "orgId", orgId));
  }

  private static Reply schemaKeys(Request r) {
    String recordType = r.param("recordType");
    JsonObject schema = recordType == null ? null : Backend.object("vitals-schema").getAsJsonObject(recordType);
    if (schema == null) {
      return Reply.code(400, "Unknown record type " + recordType);
    }
    JsonArray attributes = new JsonArray();
    JsonObject labels = new JsonObject();
    for (JsonElement e : schema.getAsJsonArray("attributes")) {
      JsonObject a = e.getAsJsonObject().deepCopy();
      JsonElement label = a.remove("label");
      labels.add(Backend.str(a, "attributeKey"), label);
      attributes.add(a);
    }
    return Reply.ok(Backend.json("code", 0, "response", "Success", "schemaAttributeList", attributes,
        "labelDictionary", labels, "version", Backend.str(schema, "version")));
  }

  private static Reply completeRecord(Request r) {
    long patientId = r.longParam("patientId");
    Reply no = notThePatient(r, patientId);
    if (no != null) {
      return no;
    }
    JsonArray patients = new JsonArray();
    patients.add(Backend.patientRecord(r.patient()));
    return Reply.ok(Backend.json("code", 0, "response", "Success", "patientUserVO", patients));
  }

  private static Reply nutritionists(Request r) {
    long patientId = r.longParam("patientId");
    Reply no = notThePatient(r, patientId);
    if (no != null) {
      return no;
    }
    JsonArray list = new JsonArray();
    for (JsonElement e : orgAccess(r.account)) {
      JsonObject access = e.getAsJsonObject();
      JsonObject p = profile(Backend.num(access, "orgId", -1), Backend.num(access, "profileId", -1));
      if (p != null) {
        list.add(Backend.json("patientNutritionistId", Backend.num(access, "patientNutritionistId", 0),
            "nutritionistProfileId", Backend.num(p, "profileId", 0), "orgId", Backend.num(access, "orgId", 0),
            "firstName", Backend.str(p, "firstName"), "lastName", Backend.str(p, "lastName"),
            "isPrimary", access.has("isPrimary") && access.get("isPrimary").getAsBoolean()));
      }
    }
    return Reply.ok(Backend.json("code", 0, "response", "Success", "patientNutritionistsList", list));
  }

  private static Reply saveGcmInfo(Request r) {
    if (r.account == null) {
      return Reply.json(401, Backend.json("code", 202, "response", "Not logged in"));
    }
    String token = r.param("registrationId");
    if (token == null || token.isEmpty()) {
      return Reply.json(400, Backend.json("code", 400, "response", "registrationId is required"));
    }
    String deviceId = r.param("deviceId") == null ? "" : r.param("deviceId");
    long userProfileId = Backend.num(r.patient(), "userProfileId", 0);
    JsonArray registrations = Backend.array("push-registrations");
    for (int i = registrations.size() - 1; i >= 0; i--) {
      JsonObject o = registrations.get(i).getAsJsonObject();
      if (token.equals(Backend.str(o, "registrationId"))
          || (deviceId.equals(Backend.str(o, "deviceId")) && Backend.num(o, "userProfileId", 0) == userProfileId)) {
        registrations.remove(i);
      }
    }
    registrations.add(Backend.json("registrationId", token, "apiKey", r.param("apiKey"),
        "isFcmEnabled", Boolean.parseBoolean(r.param("isFcmEnabled")), "appPackageName", r.param("appPackageName"),
        "userProfileId", userProfileId, "patientId", r.patientId(), "deviceId", deviceId,
        "savedAt", Backend.iso(new Date())));
    return Reply.code(0, "Success");
  }

  /** The account's organisation access list (accounts.json "orgAccess"), made if missing. */
  public static JsonArray orgAccess(JsonObject account) {
    if (!account.has("orgAccess")) {
      account.add("orgAccess", new JsonArray());
    }
    return account.getAsJsonArray("orgAccess");
  }

  /** The doctor profile PROFILEID of organisation ORGID (orgs.json), or null. */
  public static JsonObject profile(long orgId, long profileId) {
    for (JsonElement o : Backend.array("orgs")) {
      if (Backend.num(o.getAsJsonObject(), "orgId", -1) == orgId) {
        for (JsonElement p : o.getAsJsonObject().getAsJsonArray("profiles")) {
          if (Backend.num(p.getAsJsonObject(), "profileId", -1) == profileId) {
            return p.getAsJsonObject();
          }
        }
      }
    }
    return null;
  }

  private static long nextPatientNutritionistId() {
    long max = 5000;
    for (JsonElement a : all()) {
      for (JsonElement e : orgAccess(a.getAsJsonObject())) {
        max = Math.max(max, Backend.num(e.getAsJsonObject(), "patientNutritionistId", 0));
      }
    }
    return max + 1;
  }
}
