// Backend stand-in module (see Backend.java): food search over seed/foods.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import java.util.Locale;

public final class Foods {

  private Foods() {
  }

  static void register() {
    Backend.route("GET", "/patientNutritionWebservices/searchFood", Foods::searchFood);
  }

  /** The foods whose name contains every word of foodName (any case); none for a blank name. */
  private static Reply searchFood(Request r) {
    if (r.account == null) {
      return Reply.json(401, Backend.json("code", 202, "response", "Not logged in"));
    }
    String term = r.param("foodName") == null ? "" : r.param("foodName").trim().toLowerCase(Locale.ROOT);
    JsonArray foods = new JsonArray();
    for (JsonElement e : Backend.array("foods")) {
      String name = Backend.str(e.getAsJsonObject(), "foodName").toLowerCase(Locale.ROOT);
      boolean match = !term.isEmpty();
      for (String word : term.split("\\s+")) {
        match &= name.contains(word);
      }
      if (match) {
        foods.add(e);
      }
    }
    return Reply.ok(Backend.json("code", 0, "response", "Success", "foods", foods));
  }
}
