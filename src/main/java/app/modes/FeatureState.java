/*
 * Assigns each feature state a distinct single-bit code: 1, 2, 4 or 8.
 */
package app.modes;

public enum FeatureState {
    allowed(1),
    enabled(2),
    disabled(4),
    supported(8);

    private final int code;

    FeatureState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
