package com.nortetra.anydeskandroid;

/** Which entries the home screen's speed dial shows. */
public enum SpeedDialCategory {
    SdcAll(0),
    SdcFavorite(1),
    SdcRecent(2),
    SdcDiscover(3);

    private final int value;

    SpeedDialCategory(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The category of a stored value; an unknown value gives SdcAll. */
    public static SpeedDialCategory fromInt(int value) {
        for (SpeedDialCategory c : values()) {
            if (c.value == value) {
                return c;
            }
        }
        return SdcAll;
    }
}
