package com.nortetra.anydeskandroid;

import com.nortetra.jni.JniAdExt;

import app.input.SettingKey;

public class AllPackagesConsent {
    /**
     * @return whether user already gave consent in the past.
     */
    private static boolean hasConsent() {
        // Only a stored value of exactly 1 counts as consent; any other value means ask again.
        return JniAdExt.getConfigInt(SettingKey.KEY_PROMINENT_DISCLOSURE_QUERY_ALL_PACKAGES_CONSENT) == 1;
    }

    /**
     * @return whether user should be asked for consent.
     */
    public static boolean needsConsent() { return PlatformSupport.isSupported() && !hasConsent(); }

    /**
     * Record that the user has given consent.
     */
    public static void recordConsent() {
        JniAdExt.setConfigInt(SettingKey.KEY_PROMINENT_DISCLOSURE_QUERY_ALL_PACKAGES_CONSENT, 1);
    }
}
