// Stand-in for the app's backend, which cannot be had: a small HTTPS server (JDK HttpsServer + Gson)
// that serves the endpoints the app calls, for real, from in-memory state loaded from the JSON seed
// files in stubs/backend/seed/. Mutations are kept for the life of the process. The app reaches it
// through -Djdk.net.hosts.file and -Djavax.net.ssl.trustStore, set in the surefire argLine of pom.xml
// (see also certificate.sh).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

  /** Answers one request; runs under the backend's lock, so handlers need no locking of their own. */
  public interface Handler {
    Reply handle(Request request) throws Exception;
  }

  public static final Gson GSON = new Gson();
  private static final Map<String, Handler> ROUTES = new LinkedHashMap<>();
  private static final Map<String, JsonElement> DATA = new HashMap<>();
  private static final Map<String, JsonObject> TOKENS = new HashMap<>();
  private static final SecureRandom RANDOM = new SecureRandom();
  private static HttpsServer server;

  private Backend() {
  }

  /** Every module registers its routes here. */
  private static void registerModules() {
    Accounts.register();
    Medicines.register();
    Vitals.register();
    Exercises.register();
    Foods.register();
    Appointments.register();
    RazorPay.register();
    Records.register();
    Sync.register();
  }

  /**
   * Starts the server once (later calls do nothing): HTTPS on backend.address (127.0.0.1) and
   * backend.port (443), key store backend.keystore (PKCS12, changeit), seed from backend.seed.
   */
  public static synchronized void start() {
    if (server != null) {
      return;
    }
    try {
      loadSeed(Paths.get(System.getProperty("backend.seed", "stubs/backend/seed")));
      registerModules();
      String keystore = System.getProperty("backend.keystore");
      if (keystore == null) {
        throw new IllegalStateException("backend.keystore is not set (see stubs/backend/certificate.sh)");
      }
      char[] pw = "changeit".toCharArray();
      KeyStore ks = KeyStore.getInstance("PKCS12");
      try (InputStream in = new FileInputStream(keystore)) {
        ks.load(in, pw);
      }
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(ks, pw);
      SSLContext ssl = SSLContext.getInstance("TLS");
      ssl.init(kmf.getKeyManagers(), null, null);
      InetAddress address = InetAddress.getByName(System.getProperty("backend.address", "127.0.0.1"));
      int port = Integer.getInteger("backend.port", 443);
      HttpsServer s = HttpsServer.create(new InetSocketAddress(address, port), 0);
      s.setHttpsConfigurator(new HttpsConfigurator(ssl));
      s.createContext("/", Backend::serve);
      s.setExecutor(Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
      }));
      s.start();
      server = s;
      System.err.println("backend: listening on https://" + address.getHostAddress() + ":" + port);
    } catch (Exception e) {
      throw new IllegalStateException("backend: cannot start: " + e, e);
    }
  }

  /** Starts the backend and waits, for running by hand (see the README). */
  public static void main(String[] args) throws InterruptedException {
    start();
    Thread.currentThread().join();
  }

  /**
   * Adds a route. A path ending in "/" matches every path under it (the rest is Request.tail),
   * e.g. route("GET", "/webservices/getUploadedImage/", h).
   */
  public static synchronized void route(String method, String path, Handler handler) {
    ROUTES.put(method.toUpperCase() + " " + path, handler);
  }

  /** The seed file NAME.json as loaded (and since changed); null if there is no such file. */
  public static synchronized JsonElement data(String name) {
    return DATA.get(name);
  }

  /** The seed array NAME.json, made empty if there is no such file. */
  public static synchronized JsonArray array(String name) {
    JsonElement e = DATA.get(name);
    if (e == null) {
      e = new JsonArray();
      DATA.put(name, e);
    }
    return e.getAsJsonArray();
  }

  /** The seed object NAME.json, made empty if there is no such file. */
  public static synchronized JsonObject object(String name) {
    JsonElement e = DATA.get(name);
    if (e == null) {
      e = new JsonObject();
      DATA.put(name, e);
    }
    return e.getAsJsonObject();
  }

  /**
   * The patient record as the backend sends it: the account's patient plus, from every seed file
   * patient-*.json (an object keyed by patient id), the fields kept there for that patient.
   */
  public static synchronized JsonObject patientRecord(JsonObject patient) {
    JsonObject record = patient.deepCopy();
    String id = String.valueOf(num(patient, "patientId", 0));
    for (Map.Entry<String, JsonElement> file : DATA.entrySet()) {
      JsonElement part = file.getKey().startsWith("patient-") ? file.getValue().getAsJsonObject().get(id) : null;
      if (part != null) {
        for (Map.Entry<String, JsonElement> field : part.getAsJsonObject().entrySet()) {
          record.add(field.getKey(), field.getValue());
        }
      }
    }
    return record;
  }

  /** A new random access token for ACCOUNT (an element of accounts.json). */
  public static synchronized String newToken(JsonObject account) {
    byte[] b = new byte[24];
    RANDOM.nextBytes(b);
    String token = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    TOKENS.put(token, account);
    return token;
  }

  /** The account an "Authorization: bearer TOKEN" header belongs to, or null. */
  static synchronized JsonObject accountOf(String authorization) {
    if (authorization == null) {
      return null;
    }
    String[] parts = authorization.trim().split("\\s+");
    if (parts.length != 2 || !parts[0].equalsIgnoreCase("bearer")) {
      return null;
    }
    return TOKENS.get(parts[1]);
  }

  /** A JSON object from key/value pairs: json("code", 0, "response", "Success"). */
  public static JsonObject json(Object... keyValues) {
    JsonObject o = new JsonObject();
    for (int i = 0; i < keyValues.length; i += 2) {
      Object v = keyValues[i + 1];
      o.add((String) keyValues[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
    }
    return o;
  }

  /** A date as the app's Gson reads it: ISO 8601 in UTC, e.g. "2020-01-06T10:00:00Z". */
  public static String iso(Date date) {
    return Instant.ofEpochMilli(date.getTime()).toString();
  }

  /** Long value of FIELD of O, or DEF when absent. */
  public static long num(JsonObject o, String field, long def) {
    JsonElement e = o == null ? null : o.get(field);
    return e == null || e.isJsonNull() ? def : e.getAsLong();
  }

  /** String value of FIELD of O, or null when absent. */
  public static String str(JsonObject o, String field) {
    JsonElement e = o == null ? null : o.get(field);
    return e == null || e.isJsonNull() ? null : e.getAsString();
  }

  private static synchronized void loadSeed(Path dir) throws Exception {
    DATA.clear();
    TOKENS.clear();
    try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.json")) {
      for (Path f : files) {
        try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
          String name = f.getFileName().toString();
          DATA.put(name.substring(0, name.length() - 5), JsonParser.parseReader(r));
        }
      }
    }
  }

  private static Handler find(String method, String path, String[] tail) {
    Handler h = ROUTES.get(method + " " + path);
    if (h != null) {
      return h;
    }
    String best = null;
    for (String key : ROUTES.keySet()) {
      String p = key.substring(key.indexOf(' ') + 1);
      if (key.startsWith(method + " ") && p.endsWith("/") && path.startsWith(p)
          && (best == null || p.length() > best.length())) {
        best = p;
      }
    }
    if (best == null) {
      return null;
    }
    tail[0] = path.substring(best.length());
    return ROUTES.get(method + " " + best);
  }

  private static void serve(HttpExchange ex) {
    Reply reply;
    String method = ex.getRequestMethod().toUpperCase();
    String path = ex.getRequestURI().getPath();
    try {
      byte[] body = ex.getRequestBody().readAllBytes();
      synchronized (Backend.class) {
        String[] tail = {""};
        Handler h = find(method, path, tail);
        if (h == null) {
          reply = Reply.json(404, json("code", 404, "response", "No such endpoint: " + method + " " + path));
        } else {
          Request request = new Request(method, path, tail[0], ex.getRequestURI().getRawQuery(),
              ex.getRequestHeaders(), body, accountOf(ex.getRequestHeaders().getFirst("Authorization")));
          reply = h.handle(request);
        }
      }
    } catch (IllegalArgumentException | IllegalStateException e) {
      reply = Reply.json(400, json("code", 400, "response", "Bad request: " + e.getMessage()));
    } catch (Exception e) {
      e.printStackTrace();
      reply = Reply.json(500, json("code", 501, "response", "Internal error: " + e));
    }
    System.err.println("backend: " + method + " " + ex.getRequestURI() + " -> " + reply.status);
    try {
      ex.getResponseHeaders().set("Content-Type", reply.contentType);
      if (reply.status == 401) {
        ex.getResponseHeaders().set("WWW-Authenticate", "Bearer realm=\"backend\"");
      }
      ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
      try (OutputStream os = ex.getResponseBody()) {
        os.write(reply.body);
      }
    } catch (Exception e) {
      System.err.println("backend: reply failed: " + e);
    } finally {
      ex.close();
    }
  }
}
