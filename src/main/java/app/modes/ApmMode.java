/*
 * Names three integer codes, 0, 1 and 3, each read through getValue; no constant has code 2.
 */
package app.modes;

public enum ApmMode {
    apm_inactive(0),
    apm_standard(1),
    apm_select(3);

    private final int value;

    ApmMode(final int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
