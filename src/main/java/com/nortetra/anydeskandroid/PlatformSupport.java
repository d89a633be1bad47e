package com.nortetra.anydeskandroid;

public class PlatformSupport {
    public static boolean isSupported() {
        // These return fixed values; lookup always returns null regardless of its default.
        return true;
    }

    public static boolean isRestricted() {
        return false;
    }

    public static String lookup(String key, String defaultValue) {
        return null;
    }
}
