package com.nortetra.anydeskandroid;

/** How the home screen's speed dial tiles are laid out. */
public enum SpeedDialMode {
    SdmClassic(0),
    SdmSmall(1),
    SdmLine(2);

    private final int value;

    SpeedDialMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The mode of a stored value; an unknown value gives SdmClassic. */
    public static SpeedDialMode fromInt(int value) {
        for (SpeedDialMode m : values()) {
            if (m.value == value) {
                return m;
            }
        }
        return SdmClassic;
    }
}
