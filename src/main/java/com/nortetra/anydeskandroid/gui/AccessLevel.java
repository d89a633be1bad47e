package com.nortetra.anydeskandroid.gui;

public enum AccessLevel {

    UNUSED,
    RESTRICTED,
    UNRESTRICTED,
    SPECIAL;

    public AccessLevel next() {
        // With four values, SPECIAL wraps to index 0, which is then moved on to RESTRICTED.
        int index = (ordinal() + 1) % VALUES.length;
        // skip UNUSED when wrapping around
        return VALUES[index == 0 ? index + 1 : index];
    }

    /**
     * Cached once so next() does not copy values() on each call.
     */
    private static final AccessLevel[] VALUES = AccessLevel.values();
}
