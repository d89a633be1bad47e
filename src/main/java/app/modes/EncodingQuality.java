/*
 * Gives each encoding quality level a fixed integer code, from 0 for best to 2 for fast.
 */
package app.modes;

public enum EncodingQuality {
    quality_best(0),
    quality_balanced(1),
    quality_fast(2);

    private final int code;

    EncodingQuality(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
