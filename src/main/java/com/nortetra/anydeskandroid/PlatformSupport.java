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

    /** The platform flag the engine is started with: whether this build is a supported one. */
    public static boolean getCode() {
        return isSupported();
    }

    /** Developer, test and UI test builds show extra items; this is a release build. */
    public static boolean isDevBuild() {
        return false;
    }

    public static boolean isTestMode() {
        return false;
    }

    public static boolean isUiTestMode() {
        return false;
    }
}
