// Stand-in for the resource class of Razorpay's checkout library (see Checkout.java). The app reads
// the library's app_name, which in the merged resources is the app's own.
package com.razorpay;

public final class R {

    private R() {
    }

    public static final class string {
        public static final int app_name = com.fentadex.pnataraj.R.string.app_name;

        private string() {
        }
    }
}
