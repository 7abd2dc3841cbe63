// A reply of the backend stand-in (see Backend.java): HTTP status, body and content type.
package backend;

import com.google.gson.JsonElement;
import java.nio.charset.StandardCharsets;

public final class Reply {
  public final int status;
  public final byte[] body;
  public final String contentType;

  private Reply(int status, byte[] body, String contentType) {
    this.status = status;
    this.body = body;
    this.contentType = contentType;
  }

  public static Reply json(int status, JsonElement json) {
    return new Reply(status, Backend.GSON.toJson(json).getBytes(StandardCharsets.UTF_8),
        "application/json; charset=utf-8");
  }

  /** HTTP 200 with JSON. */
  public static Reply ok(JsonElement json) {
    return json(200, json);
  }

  /** HTTP 200 with the app's usual {"code":CODE,"response":RESPONSE}. */
  public static Reply code(long code, String response) {
    return ok(Backend.json("code", code, "response", response));
  }

  public static Reply bytes(int status, byte[] body, String contentType) {
    return new Reply(status, body, contentType);
  }
}
