// Stand-in for Firebase Instance ID (the real one needs Google Play services): only the members this app calls; a local token, no Google service.
package com.google.firebase.iid;

/** The result of FirebaseInstanceId.getInstanceId(). */
public class InstanceIdResult {

    private final String token;

    public InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
