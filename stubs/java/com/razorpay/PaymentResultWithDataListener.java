// Stand-in for Razorpay's result callback (see Checkout.java).
package com.razorpay;

/** The activity that opened a checkout gets its result here. */
public interface PaymentResultWithDataListener {

    void onPaymentSuccess(String paymentId, PaymentData paymentData);

    void onPaymentError(int code, String description, PaymentData paymentData);
}
