// Backend stand-in module (see Backend.java): the patient's records (uploaded reports and
// prescriptions). Comments on a record (list, add), a record's thumbnail and its file. Seed:
// seed/records.json; the files it names lie in stubs/backend/ (beside the seed folder). Added
// comments are kept in memory.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;

public final class Records {

  private Records() {
  }

  static void register() {
    Backend.route("GET", "/recordComments/list", Records::comments);
    Backend.route("POST", "/recordComments/add", Records::addComment);
    Backend.route("GET", "/patientWebservices/getImageThumbnail", r -> file(r, "thumbnail"));
    Backend.route("GET", "/webservices/getPatientAttachment", r -> file(r, "file"));
  }

  private static JsonObject seed() {
    return Backend.object("records");
  }

  /** The record of the patient whose FIELD (patientFileCollectionId or fileId) is ID, or null. */
  private static JsonObject record(String field, long id, long patientId) {
    for (JsonElement e : seed().getAsJsonArray("files")) {
      JsonObject f = e.getAsJsonObject();
      if (Backend.num(f, field, -1) == id && Backend.num(f, "patientId", -1) == patientId) {
        return f;
      }
    }
    return null;
  }

  private static Reply text(String text) {
    return Reply.bytes(200, text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
  }

  /** Null when the logged-in account is the patient of the request, else the refusal. */
  private static Reply notThePatient(Request r) {
    if (r.account == null) {
      return Accounts.denied("Not logged in");
    }
    long patientId = r.longParam("patientId");
    return r.patientId() == patientId ? null : Accounts.denied("Access denied to patient " + patientId);
  }

  private static Reply comments(Request r) {
    Reply refused = notThePatient(r);
    if (refused != null) {
      return refused;
    }
    long collectionId = r.longParam("patientFileCollectionId");
    JsonArray list = new JsonArray();
    if (record("patientFileCollectionId", collectionId, r.patientId()) != null) {
      for (JsonElement e : seed().getAsJsonArray("comments")) {
        if (Backend.num(e.getAsJsonObject(), "patientFileCollectionId", -1) == collectionId) {
          list.add(e);
        }
      }
    }
    return list.size() == 0 ? text("Comments not found") : Reply.ok(list);
  }

  private static Reply addComment(Request r) {
    Reply refused = notThePatient(r);
    if (refused != null) {
      return refused;
    }
    long collectionId = r.longParam("patientFileCollectionId");
    String comment = r.param("recordComment");
    if (comment == null || comment.trim().isEmpty()
        || record("patientFileCollectionId", collectionId, r.patientId()) == null) {
      return text("Error in saving comment");
    }
    JsonArray comments = seed().getAsJsonArray("comments");
    long id = 0;
    for (JsonElement e : comments) {
      id = Math.max(id, Backend.num(e.getAsJsonObject(), "id", 0));
    }
    JsonObject patient = r.patient();
    JsonObject saved = Backend.json("id", id + 1, "patientFileCollectionId", collectionId,
        "recordComment", comment.trim(),
        "commentedBy", Backend.str(patient, "firstName") + " " + Backend.str(patient, "lastName"),
        "commentedDate", Backend.iso(new Date()));
    comments.add(saved);
    return Reply.ok(saved);
  }

  /** The file of KIND ("file" or "thumbnail") of record file id, sent without an access token. */
  private static Reply file(Request r, String kind) throws Exception {
    JsonObject f = record("fileId", r.longParam("id"), r.longParam("patientId"));
    String name = Backend.str(f, kind);
    if (name == null) {
      return Reply.json(404, Backend.json("code", 404, "response", "No " + kind + " " + r.param("id")));
    }
    Path dir = Paths.get(System.getProperty("backend.seed", "stubs/backend/seed")).toAbsolutePath().getParent();
    String type = kind.equals("thumbnail") ? "image/png" : Backend.str(f, "contentType");
    return Reply.bytes(200, Files.readAllBytes(dir.resolve(name)), type);
  }
}
