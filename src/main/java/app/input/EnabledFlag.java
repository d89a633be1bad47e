/*
 * Two-state enum whose getValue gives 0 for disabled and 1 for enabled.
 */
package app.input;

public enum EnabledFlag {
    disabled(0),
    enabled(1);

    private final int value;

    EnabledFlag(int i) {
        this.value = i;
    }

    public int getValue() {
        return this.value;
    }
}
