// Backend stand-in module (see Backend.java): the medicine catalogue search. State: seed/medicines.json.
// The patients' medication plans are part of the patient record (seed/patient-medication.json).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import java.util.Locale;

public final class Medicines {

  private Medicines() {
  }

  static void register() {
    Backend.route("GET", "/patientExerciseWebservices/searchMedicine", Medicines::search);
  }

  /** The medicines whose name holds searchTerm (any case). */
  private static Reply search(Request r) {
    if (r.account == null) {
      return Accounts.denied("Not logged in");
    }
    String term = r.param("searchTerm");
    if (term == null || term.trim().isEmpty()) {
      return Reply.code(400, "Enter a medicine name");
    }
    String t = term.trim().toLowerCase(Locale.ROOT);
    JsonArray found = new JsonArray();
    for (JsonElement e : Backend.array("medicines")) {
      if (Backend.str(e.getAsJsonObject(), "medicineName").toLowerCase(Locale.ROOT).contains(t)) {
        found.add(e.deepCopy());
      }
    }
    return Reply.ok(Backend.json("code", 0, "response", "Success", "medicineSearchList", found));
  }
}
