// Stand-in for Razorpay's payment result (see Checkout.java): only the members this app calls.
package com.razorpay;

/** What a payment gave back; the stand-in takes no payment, so there is no order, id or signature. */
public class PaymentData {

    public String getOrderId() {
        return null;
    }

    public String getPaymentId() {
        return null;
    }

    public String getSignature() {
        return null;
    }
}
