// Backend stand-in module (see Backend.java): sign-in. Login with an access token, verifyLogin,
// organisation access, the vitals schema, the patient record, the patient's nutritionists and the
// push registration; registration, forgotten and changed passwords and the basic profile.
// State: seed/accounts.json, seed/orgs.json, seed/vitals-schema.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class Accounts {
  private static final SecureRandom RANDOM = new SecureRandom();
  /** Account states (accounts.json "state"); anything else is a normal account. */
  public static final String MUST_CHANGE_PASSWORD = "mustChangePassword";
  public static final String UPDATE_PASSWORD = "updatePassword";
  public static final String PROFILE_INCOMPLETE = "profileIncomplete";

  private Accounts() {
  }

  static void register() {
    Backend.route("POST", "/api/login", Accounts::login);
    Backend.route("POST", "/patientNutritionWebservices/verifyLogin", Accounts::verifyLogin);
    Backend.route("GET", "/patientNutritionWebservices/verifyLogin", Accounts::verifyLogin);
    Backend.route("POST", "/patientAccess/checkOrgAccess", Accounts::checkOrgAccess);
    Backend.route("POST", "/patientAccess/addOrgAccess", Accounts::addOrgAccess);
    Backend.route("POST", "/webservices/getSchemaKeys", Accounts::schemaKeys);
    Backend.route("GET", "/patientWebservices/patientCompleteRecord", Accounts::completeRecord);
    Backend.route("GET", "/webservices/getPatientNutritionistsList", Accounts::nutritionists);
    Backend.route("POST", "/webservices/saveGCMInfo", Accounts::saveGcmInfo);
    Backend.route("POST", "/webservices/saveSimplePatientRegistration", Accounts::registerPatient);
    Backend.route("POST", "/webservices/forgotPassword", Accounts::forgotPassword);
    Backend.route("POST", "/webservices/saveUpdatePassword", Accounts::saveUpdatePassword);
    Backend.route("POST", "/webservices/resumeSaveSimplePatientRegistration", Accounts::saveBasicProfile);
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

  /**
   * A new account of USERNAME (an e-mail or a 10-digit mobile number) and PASSWORD, whose basic
   * profile is still to be given (verifyLogin code 207 until resumeSaveSimplePatientRegistration).
   */
  private static Reply registerPatient(Request r) {
    String username = r.param("username") == null ? "" : r.param("username").trim();
    String password = r.param("password");
    boolean mobile = username.matches("\\d{10}");
    if (!mobile && !username.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
      return Reply.code(400, "Enter an e-mail address or a 10 digit mobile number");
    }
    if (password == null || password.length() < 4) {
      return Reply.code(400, "The password must have at least 4 characters");
    }
    if (byUsername(username) != null) {
      return Reply.code(203, username + " is already registered");
    }
    long patientId = 100;
    long userProfileId = 1000;
    for (JsonElement e : all()) {
      JsonObject p = e.getAsJsonObject().getAsJsonObject("patient");
      patientId = Math.max(patientId, Backend.num(p, "patientId", 0));
      userProfileId = Math.max(userProfileId, Backend.num(p, "userProfileId", 0));
    }
    patientId++;
    JsonObject info = Backend.json("patientId", patientId, "firstName", "", "lastName", "", "gender", 0,
        "phoneNumber", mobile ? "+91-" + username : "", "emailId", mobile ? "" : username);
    JsonObject patient = info.deepCopy();
    patient.addProperty("userProfileId", userProfileId + 1);
    patient.add("recordVO", Backend.json("userInfoVO", info));
    all().add(Backend.json("username", username, "password", password, "state", PROFILE_INCOMPLETE,
        "defaultRegId", "REG-" + patientId, "orgAccess", new JsonArray(), "patient", patient));
    return Reply.code(0, "Registration successful");
  }

  /**
   * Replaces the password of USERNAME by a temporary one, to be changed at the next sign-in
   * (verifyLogin code 206), and mails it: the mail service is out of reach, so the stand-in writes
   * the mail to its log.
   */
  private static Reply forgotPassword(Request r) {
    JsonObject a = byUsername(r.param("username"));
    if (a == null) {
      return Reply.code(204, "No account with the user name " + r.param("username"));
    }
    StringBuilder temporary = new StringBuilder();
    for (int i = 0; i < 8; i++) {
      temporary.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(RANDOM.nextInt(31)));
    }
    a.addProperty("password", temporary.toString());
    if (!PROFILE_INCOMPLETE.equals(Backend.str(a, "state"))) {
      a.addProperty("state", UPDATE_PASSWORD);
    }
    JsonObject p = a.getAsJsonObject("patient");
    String to = Backend.str(p, "emailId");
    to = to == null || to.isEmpty() ? Backend.str(p, "phoneNumber") : to;
    System.err.println("backend: mail to " + to + ": your temporary password is " + temporary);
    return Reply.code(0, "A temporary password has been sent to " + to);
  }

  /**
   * Changes the password of USERNAME from OLDPASSWORD to PASSWORD (= CONFIRM); answers 214, or 207
   * when the account's basic profile is still to be given.
   */
  private static Reply saveUpdatePassword(Request r) {
    JsonObject a = byUsername(r.param("username"));
    String password = r.param("password");
    if (a == null || !Backend.str(a, "password").equals(r.param("oldPassword"))) {
      return Reply.code(202, "Wrong old password");
    }
    if (password == null || password.length() < 4 || !password.equals(r.param("confirm"))) {
      return Reply.code(400, "The new password is too short or does not match its confirmation");
    }
    a.addProperty("password", password);
    if (PROFILE_INCOMPLETE.equals(Backend.str(a, "state"))) {
      return Reply.code(207, "Password updated, please complete your profile");
    }
    a.addProperty("state", "active");
    return Reply.code(214, "Password updated");
  }

  /** The logged-in patient's basic profile (name, gender, birth date, mobile), which completes the account. */
  private static Reply saveBasicProfile(Request r) {
    if (r.account == null) {
      return Reply.json(401, Backend.json("code", 202, "response", "Not logged in"));
    }
    String phone = r.param("phoneNumber");
    JsonObject other = byUsername(phone == null ? null : phone.replaceAll("\\D", "").replaceFirst("^91(?=\\d{10}$)", ""));
    if (other != null && other != r.account) {
      return Reply.code(203, "The mobile number " + phone + " is already registered");
    }
    SimpleDateFormat format = new SimpleDateFormat("EEE, MMM dd, yyyy", Locale.ENGLISH);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    Date dob;
    try {
      dob = format.parse(String.valueOf(r.param("dateOfBirth")));
    } catch (ParseException e) {
      throw new IllegalArgumentException("dateOfBirth: " + e.getMessage());
    }
    JsonObject patient = r.patient();
    JsonObject info = patient.getAsJsonObject("recordVO").getAsJsonObject("userInfoVO");
    for (JsonObject o : new JsonObject[] {patient, info}) {
      o.addProperty("firstName", r.param("firstName"));
      o.addProperty("lastName", r.param("lastName"));
      o.addProperty("gender", r.longParam("gender"));
      o.addProperty("phoneNumber", phone);
    }
    info.addProperty("dateOfBirth", Backend.iso(dob));
    r.account.addProperty("state", "active");
    return Reply.code(0, "Profile saved");
  }
}
