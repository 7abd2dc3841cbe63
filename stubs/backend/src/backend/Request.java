// One request to the backend stand-in (see Backend.java), as a handler sees it.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Request {
  public final String method;
  /** The path without the query, e.g. "/webservices/getUploadedImage/7". */
  public final String path;
  /** For a route ending in "/", the rest of the path after it (e.g. "7"); otherwise "". */
  public final String tail;
  public final Map<String, String> query;
  /** The application/x-www-form-urlencoded body (empty for other bodies). */
  public final Map<String, String> form;
  public final byte[] body;
  public final Headers headers;
  /** The logged-in account (element of accounts.json) of the Authorization header, or null. */
  public final JsonObject account;
  private JsonObject json;

  Request(String method, String path, String tail, String rawQuery, Headers headers, byte[] body,
      JsonObject account) {
    this.method = method;
    this.path = path;
    this.tail = tail;
    this.headers = headers;
    this.body = body;
    this.account = account;
    this.query = decode(rawQuery);
    String type = headers.getFirst("Content-Type");
    this.form = type != null && type.toLowerCase().contains("x-www-form-urlencoded")
        ? decode(text()) : Collections.emptyMap();
  }

  public String header(String name) {
    return headers.getFirst(name);
  }

  public String text() {
    return new String(body, StandardCharsets.UTF_8);
  }

  /** The body as a JSON object, or null when it is not one. */
  public JsonObject json() {
    if (json == null && body.length > 0) {
      try {
        JsonElement e = JsonParser.parseString(text());
        json = e.isJsonObject() ? e.getAsJsonObject() : null;
      } catch (RuntimeException e) {
        json = null;
      }
    }
    return json;
  }

  /** A parameter from the query, else the form, else the JSON body; null when absent. */
  public String param(String name) {
    String v = query.get(name);
    if (v == null) {
      v = form.get(name);
    }
    if (v == null && json() != null) {
      v = Backend.str(json, name);
    }
    return v;
  }

  /** A number parameter; a missing or non-numeric value is a bad request (HTTP 400). */
  public long longParam(String name) {
    String v = param(name);
    if (v == null || v.trim().isEmpty()) {
      throw new IllegalArgumentException("missing parameter " + name);
    }
    return Long.parseLong(v.trim());
  }

  /** The logged-in account's patient record (its "patient" object), or null. */
  public JsonObject patient() {
    return account == null ? null : account.getAsJsonObject("patient");
  }

  /** The logged-in patient's id, or 0 when nobody is logged in. */
  public long patientId() {
    return Backend.num(patient(), "patientId", 0);
  }

  private static Map<String, String> decode(String s) {
    Map<String, String> m = new LinkedHashMap<>();
    if (s == null || s.isEmpty()) {
      return m;
    }
    for (String pair : s.split("&")) {
      if (pair.isEmpty()) {
        continue;
      }
      int eq = pair.indexOf('=');
      String k = eq < 0 ? pair : pair.substring(0, eq);
      String v = eq < 0 ? "" : pair.substring(eq + 1);
      m.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
    }
    return m;
  }
}
