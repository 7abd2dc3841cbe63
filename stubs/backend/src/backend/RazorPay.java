// Backend stand-in module (see Backend.java): the Razorpay payment gateway's server side, a billing
// service that is not rebuilt. It prepares orders for real (an order id and the amount in paise)
// but never completes a payment: every payment status answers unpaid (paymentStatus 0), and a
// payment can therefore never be recorded on an appointment. State: orders in memory.
package backend;

import com.google.gson.JsonObject;
import java.util.Date;

public final class RazorPay {

  private RazorPay() {
  }

  static void register() {
    Backend.route("POST", "/rest/razorPay/prepareRazorPayment", RazorPay::prepare);
    Backend.route("POST", "/rest/razorPay/razorPayPaymentStatus", RazorPay::status);
    Backend.route("POST", "/rest/Webservices/updateAppointmentPaymentInfo", RazorPay::recordPayment);
  }

  private static Reply prepare(Request r) {
    if (r.account == null) {
      return Accounts.denied("Not logged in");
    }
    String amount = r.param("amount");
    if (amount == null || amount.trim().isEmpty() || Double.parseDouble(amount) <= 0) {
      return Reply.code(1, "amount is required");
    }
    long id = 6001 + Backend.array("razorpay-orders").size();
    JsonObject order = Backend.json("id", id, "orderId", "order_" + Long.toString(id * 7919, 36).toUpperCase(),
        "amount", Math.round(Double.parseDouble(amount) * 100), "service", r.param("service"),
        "txnRefId", r.param("txnRefId"), "patientId", r.patientId(), "createdDate", Backend.iso(new Date()));
    Backend.array("razorpay-orders").add(order);
    return Reply.ok(Backend.json("code", 0, "response", "Order created", "id", id,
        "orderId", Backend.str(order, "orderId"), "amount", Backend.num(order, "amount", 0)));
  }

  /** Always unpaid: the stand-in takes no payments. */
  private static Reply status(Request r) {
    return Reply.ok(Backend.json("code", 0, "paymentStatus", 0, "orderId", r.param("razorpay_order_id"),
        "paymentId", r.param("razorpay_payment_id"), "amount", 0, "response", "Payment not completed",
        "createdDate", Backend.iso(new Date())));
  }

  private static Reply recordPayment(Request r) {
    return Reply.code(1, "Payment " + r.param("paymentRefId") + " is not completed");
  }
}
