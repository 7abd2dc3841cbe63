// Backend stand-in module (see Backend.java): doctors and appointments. The doctors of an
// organisation, their clinics (practice locations), the days a clinic is closed, the free slots of a
// day computed from the clinic's weekly schedule and the slots already blocked or booked, visit-type
// prices, slot blocking, booking, the patient's appointment list, status changes and the doctors'
// photos. Seed: seed/appointments.json; blocks and bookings are kept in memory.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

public final class Appointments {
  /** Appointment statuses as the app reads them (AppUtil.getAppointmentStatus). */
  static final int SCHEDULED = 0;
  static final int CANCELLED = 4;
  /** How long a blocked slot is held for its patient before it is free again. */
  static final long BLOCK_MILLIS = 10 * 60 * 1000;
  /** Days ahead for which the closed weekdays are listed as unavailable. */
  static final int DAYS_AHEAD = 60;
  private static final DateTimeFormatter TIMING = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);

  private Appointments() {
  }

  static void register() {
    Backend.route("GET", "/webservices/getOrgMemberList", Appointments::members);
    Backend.route("GET", "/webservices/getUploadedImage/", Appointments::image);
    Backend.route("GET", "/rest/userPracticeLocation/list", Appointments::locations);
    Backend.route("POST", "/userPracticeLocation/getUnAvailableDays", Appointments::unavailableDays);
    Backend.route("POST", "/userPracticeLocation/getAvailableSlots", Appointments::slots);
    Backend.route("GET", "/appointmentPriceConfig/getAppointmentPriceTypeList", Appointments::prices);
    Backend.route("POST", "/rest/AppointmentSlotBlocking/blockAppointmentSlot", Appointments::block);
    Backend.route("POST", "/rest/AppointmentSlotBlocking/updateStatus", Appointments::releaseBlock);
    Backend.route("POST", "/patientWebservices/saveAppointmentFromMobile", Appointments::save);
    Backend.route("GET", "/patientWebservices/getPatientAppointmentsList", Appointments::list);
    Backend.route("POST", "/patientWebservices/updateAppointmentStatus", Appointments::updateStatus);
  }

  private static JsonObject seed() {
    return Backend.object("appointments");
  }

  /** Blocks in memory: apptBlockedId, patientId, profileId, branchId, date, slotTime, state, at. */
  private static JsonArray blocks() {
    return Backend.array("appointment-blocks");
  }

  /** Bookings in memory, each as the appointment list sends it plus profileId, branchId, date. */
  private static JsonArray bookings() {
    return Backend.array("appointment-bookings");
  }

  /** Whether O has each of the key/value pairs (compared as text). */
  private static boolean matches(JsonObject o, Object... keyValues) {
    for (int i = 0; i < keyValues.length; i += 2) {
      if (!String.valueOf(keyValues[i + 1]).equals(Backend.str(o, (String) keyValues[i]))) {
        return false;
      }
    }
    return true;
  }

  /** The first element of ARRAY that matches the key/value pairs, or null. */
  private static JsonObject find(JsonArray array, Object... keyValues) {
    for (JsonElement e : array) {
      if (matches(e.getAsJsonObject(), keyValues)) {
        return e.getAsJsonObject();
      }
    }
    return null;
  }

  private static JsonObject location(long profileId, long branchId) {
    return find(seed().getAsJsonArray("practiceLocations"), "profileId", profileId, "branchId", branchId);
  }

  private static JsonObject branch(long branchId) {
    return find(seed().getAsJsonArray("branches"), "id", branchId);
  }

  /** Null when the logged-in account is patient PATIENTID, else the refusal. */
  private static Reply notThePatient(Request r, long patientId) {
    if (r.account == null) {
      return Accounts.denied("Not logged in");
    }
    return r.patientId() == patientId ? null : Accounts.denied("Access denied to patient " + patientId);
  }

  private static Reply members(Request r) {
    JsonArray list = new JsonArray();
    for (JsonElement e : seed().getAsJsonArray("members")) {
      if (Backend.num(e.getAsJsonObject(), "orgId", -1) == r.longParam("orgId")) {
        list.add(e);
      }
    }
    return Reply.ok(list);
  }

  private static Reply image(Request r) {
    String png = Backend.str(seed().getAsJsonObject("images"), r.tail);
    return png == null ? Reply.json(404, Backend.json("code", 404, "response", "No image " + r.tail))
        : Reply.bytes(200, Base64.getDecoder().decode(png), "image/png");
  }

  private static Reply locations(Request r) {
    long profileId = r.longParam("profileId");
    JsonArray list = new JsonArray();
    for (JsonElement e : seed().getAsJsonArray("practiceLocations")) {
      JsonObject l = e.getAsJsonObject();
      JsonObject b = branch(Backend.num(l, "branchId", -1));
      if (Backend.num(l, "profileId", -1) == profileId && b != null) {
        list.add(Backend.json("id", Backend.num(l, "id", 0), "orgBranch", Backend.json("id", Backend.num(b, "id", 0),
            "displayName", Backend.str(b, "displayName"), "organization", Backend.json("id", Backend.num(b, "orgId", 0)))));
      }
    }
    return Reply.ok(list);
  }

  private static boolean closed(JsonObject location, LocalDate day) {
    for (JsonElement leave : location.getAsJsonArray("leaves")) {
      if (leave.getAsString().equals(day.toString())) {
        return true;
      }
    }
    for (JsonElement weekday : location.getAsJsonArray("weekdays")) {
      if (weekday.getAsInt() == day.getDayOfWeek().getValue()) {
        return false;
      }
    }
    return true;
  }

  /** A day as the app's Gson reads it: noon of that day here, so any zone near ours keeps the date. */
  private static String day(LocalDate day) {
    return Backend.iso(Date.from(day.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant()));
  }

  private static Reply unavailableDays(Request r) {
    JsonObject location = location(r.longParam("profileId"), r.longParam("orgBranchId"));
    if (location == null) {
      return Reply.bytes(200, "No Practice Location Found for the given details".getBytes(), "text/plain");
    }
    JsonArray days = new JsonArray();
    LocalDate last = LocalDate.now().plusDays(DAYS_AHEAD);
    for (LocalDate d = LocalDate.now(); !d.isAfter(last); d = d.plusDays(1)) {
      if (closed(location, d)) {
        days.add(day(d));
      }
    }
    for (JsonElement leave : location.getAsJsonArray("leaves")) {
      if (LocalDate.parse(leave.getAsString()).isAfter(last)) {
        days.add(day(LocalDate.parse(leave.getAsString())));
      }
    }
    return Reply.ok(Backend.json("dateOfLeaves", days));
  }

  /** Appointments still open for the slot: its capacity less live blocks and bookings. */
  private static int free(JsonObject location, LocalDate day, long slotTime) {
    long now = System.currentTimeMillis();
    Object[] slot = {"profileId", Backend.num(location, "profileId", 0), "branchId", Backend.num(location, "branchId", 0),
        "date", day, "slotTime", slotTime};
    int taken = 0;
    for (JsonElement e : blocks()) {
      JsonObject b = e.getAsJsonObject();
      taken += matches(b, slot) && "blocked".equals(Backend.str(b, "state"))
          && now - Backend.num(b, "at", 0) < BLOCK_MILLIS ? 1 : 0;
    }
    for (JsonElement e : bookings()) {
      JsonObject b = e.getAsJsonObject();
      taken += matches(b, slot) && Backend.num(b, "status", 0) != CANCELLED ? 1 : 0;
    }
    return (int) Backend.num(location, "perSlot", 1) - taken;
  }

  /** The sessions of a day with their slots; empty when the clinic is closed. */
  private static JsonArray sessions(JsonObject location, LocalDate day) {
    JsonArray sessions = new JsonArray();
    if (closed(location, day)) {
      return sessions;
    }
    long step = Backend.num(location, "slotMinutes", 30);
    for (JsonElement e : location.getAsJsonArray("sessions")) {
      JsonObject s = e.getAsJsonObject();
      LocalTime start = LocalTime.parse(Backend.str(s, "start"));
      LocalTime end = LocalTime.parse(Backend.str(s, "end"));
      JsonArray slots = new JsonArray();
      for (LocalTime t = start; t.isBefore(end); t = t.plusMinutes(step)) {
        long slotTime = t.toSecondOfDay() * 1000L;
        slots.add(Backend.json("slotTime", slotTime, "slotTiming", TIMING.format(t),
            "noOfApptsAvailable", Math.max(0, free(location, day, slotTime))));
      }
      sessions.add(Backend.json("sessionName", Backend.str(s, "sessionName"),
          "sessionTiming", TIMING.format(start) + " - " + TIMING.format(end), "slotsVOList", slots));
    }
    return sessions;
  }

  private static Reply slots(Request r) {
    JsonObject location = location(r.longParam("profileId"), r.longParam("orgBranchId"));
    LocalDate day = LocalDate.parse(r.param("appointmentDate"), DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    return Reply.ok(location == null ? new JsonArray() : sessions(location, day));
  }

  private static Reply prices(Request r) {
    JsonArray list = new JsonArray();
    for (JsonElement e : seed().getAsJsonArray("prices")) {
      JsonObject p = e.getAsJsonObject();
      if (Backend.num(p, "profileId", -1) == r.longParam("userProfileId")
          && Backend.num(p, "branchId", -1) == r.longParam("orgBranchId")) {
        list.add(Backend.json("id", Backend.num(p, "id", 0), "price", Backend.num(p, "price", 0),
            "appointmentType", Backend.json("appointmentType", Backend.str(p, "appointmentType"))));
      }
    }
    return Reply.ok(list);
  }

  /** The day of timeOfAppointment, Date.toString() text ("Fri Dec 18 08:15:35 IST 2026") of the phone's day. */
  private static LocalDate dayOf(String timeOfAppointment) {
    String[] parts = timeOfAppointment.trim().split("\\s+");
    return LocalDate.parse(parts[1] + " " + parts[2] + " " + parts[parts.length - 1],
        DateTimeFormatter.ofPattern("MMM dd yyyy", Locale.US));
  }

  /** True when SLOTTIME is a slot of the location's schedule on DAY that has not started yet. */
  private static boolean bookable(JsonObject location, LocalDate day, long slotTime) {
    for (JsonElement s : sessions(location, day)) {
      for (JsonElement slot : s.getAsJsonObject().getAsJsonArray("slotsVOList")) {
        if (Backend.num(slot.getAsJsonObject(), "slotTime", -1) == slotTime) {
          return day.atStartOfDay().plusSeconds(slotTime / 1000).isAfter(LocalDateTime.now());
        }
      }
    }
    return false;
  }

  private static Reply block(Request r) {
    long patientId = r.longParam("patientId");
    Reply no = notThePatient(r, patientId);
    if (no != null) {
      return no;
    }
    long profileId = r.longParam("appointmentWith.id");
    long slotTime = r.longParam("slotTime");
    LocalDate day = dayOf(r.param("timeOfAppointment"));
    JsonObject location = location(profileId, r.longParam("orgLocationId"));
    if (location == null || !bookable(location, day, slotTime)) {
      return Reply.code(501, "No such slot to book");
    }
    if (free(location, day, slotTime) <= 0) {
      return Reply.code(9116, "Appointment slot already booked");
    }
    long id = 7001 + blocks().size();
    blocks().add(Backend.json("apptBlockedId", id, "patientId", patientId, "profileId", profileId,
        "branchId", Backend.num(location, "branchId", 0), "date", day.toString(), "slotTime", slotTime,
        "state", "blocked", "at", System.currentTimeMillis()));
    return Reply.ok(Backend.json("code", 0, "response", "Slot blocked", "apptBlockedId", id));
  }

  private static Reply releaseBlock(Request r) {
    JsonObject block = find(blocks(), "apptBlockedId", r.longParam("apptBlockedId"));
    if (block == null || notThePatient(r, Backend.num(block, "patientId", 0)) != null) {
      return Reply.code(1, "No such blocked slot");
    }
    if ("blocked".equals(Backend.str(block, "state"))) {
      block.addProperty("state", "released");
    }
    return Reply.code(0, "Slot released");
  }

  private static Reply save(Request r) {
    long patientId = r.longParam("patientId");
    Reply no = notThePatient(r, patientId);
    if (no != null) {
      return no;
    }
    JsonObject block = find(blocks(), "apptBlockedId", r.param("apptBlockedId"), "patientId", patientId);
    if (block != null && "booked".equals(Backend.str(block, "state"))) {
      return Reply.code(222, "Appointment already exists");
    }
    if (block == null || !"blocked".equals(Backend.str(block, "state"))
        || System.currentTimeMillis() - Backend.num(block, "at", 0) >= BLOCK_MILLIS) {
      return Reply.code(-1, "The slot is no longer held, please book again");
    }
    block.addProperty("state", "booked");
    long profileId = Backend.num(block, "profileId", 0);
    long branchId = Backend.num(block, "branchId", 0);
    LocalDate day = LocalDate.parse(Backend.str(block, "date"));
    long slotTime = Backend.num(block, "slotTime", 0);
    JsonObject price = find(seed().getAsJsonArray("prices"), "id", r.param("appointmentPriceTypeId"),
        "profileId", profileId, "branchId", branchId);
    JsonObject b = branch(branchId);
    JsonObject member = find(seed().getAsJsonArray("members"), "userProfileId", profileId);
    long id = 9001 + bookings().size();
    boolean video = "1".equals(r.param("meetingType"));
    LocalDateTime start = day.atStartOfDay().plusSeconds(slotTime / 1000);
    // orderStatus stays 0 (unpaid): only the payment gateway could mark a booking paid, and its
    // stand-in (RazorPay) never completes a payment.
    bookings().add(Backend.json("appointmentId", id, "patientId", patientId, "orgId", Backend.num(b, "orgId", 0),
        "profileId", profileId, "branchId", branchId, "date", day.toString(), "slotTime", slotTime,
        "orgBranch", Backend.json("displayName", Backend.str(b, "displayName"), "telephone", Backend.str(b, "telephone"),
            "address", b.get("address")),
        "location", Backend.str(b, "displayName"),
        "timeOfAppointment", Backend.iso(Date.from(start.atZone(ZoneId.systemDefault()).toInstant())),
        "status", SCHEDULED, "appointmentWithDisplayName", Backend.str(member, "displayName"),
        "slotTiming", TIMING.format(start.toLocalTime()),
        "meetingUniqueName", video ? "meet-" + id : "", "meetingType", video ? 1 : 0,
        "appointmentType", r.longParam("appointmentType"), "orderStatus", 0,
        "price", price != null ? Backend.num(price, "price", 0) : (long) Double.parseDouble(r.param("price")),
        "appointmentPriceTypeName", price != null ? Backend.str(price, "appointmentType") : null));
    return Reply.ok(Backend.json("code", 0, "response", "Appointment saved", "appointmentId", id));
  }

  private static Reply list(Request r) {
    long patientId = r.longParam("patientId");
    Reply no = notThePatient(r, patientId);
    if (no != null) {
      return no;
    }
    JsonArray list = new JsonArray();
    for (JsonElement e : bookings()) {
      JsonObject b = e.getAsJsonObject();
      if (Backend.num(b, "patientId", 0) == patientId && Backend.num(b, "status", 0) != CANCELLED) {
        list.add(b);
      }
    }
    return Reply.ok(Backend.json("code", 0, "response", "Success", "appointments", list));
  }

  private static Reply updateStatus(Request r) {
    JsonObject booking = find(bookings(), "appointmentId", r.longParam("id"));
    if (booking == null) {
      return Reply.code(1, "No such appointment");
    }
    Reply no = notThePatient(r, Backend.num(booking, "patientId", 0));
    if (no != null) {
      return no;
    }
    booking.addProperty("status", r.longParam("status"));
    return Reply.code(0, "Status updated");
  }
}
