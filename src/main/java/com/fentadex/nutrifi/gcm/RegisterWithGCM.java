package com.fentadex.nutrifi.gcm;

/**
 * Names the preferences file of the push registration (AppUtil.getGcmPreferences); the
 * registration itself is fcm.FCMRegisterService.
 */
public final class RegisterWithGCM {

    private RegisterWithGCM() {
    }
}
