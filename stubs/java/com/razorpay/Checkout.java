// Stand-in for Razorpay's checkout (the real SDK cannot run here: it loads its code at run time the
// way only a device can), a billing service that is not rebuilt: only the members this app calls.
// It takes no payment: opening checkout reports the payment as cancelled, so nothing is ever paid.
package com.razorpay;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

/** Opens a payment for an order; the result goes to the activity's PaymentResultWithDataListener. */
public class Checkout {

    public static final int PAYMENT_CANCELED = 0;

    /** The stand-in keeps no user data. */
    public static void clearUserData(Context context) {
    }

    /** Reports PAYMENT_CANCELED to the activity: the stand-in takes no payment. */
    public void open(Activity activity, JSONObject options) {
        ((PaymentResultWithDataListener) activity).onPaymentError(PAYMENT_CANCELED,
            "Payment cancelled: no payment service here", new PaymentData());
    }
}
