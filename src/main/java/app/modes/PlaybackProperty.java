/*
 * Names four playback properties with codes 0 to 3; fromCode looks up a property by code and
 * returns the fallback, possibly null, when none matches.
 */
package app.modes;

public enum PlaybackProperty {
    recording_length(0),
    recording_progress(1),
    seek_target(2),
    seek_active(3);

    private final int code;

    PlaybackProperty(int code) {
        this.code = code;
    }

    public static PlaybackProperty fromCode(int code, PlaybackProperty fallback) {
        for (PlaybackProperty value : values()) {
            if (value.getCode() == code) return value;
        }
        return fallback;
    }

    public int getCode() {
        return code;
    }
}
