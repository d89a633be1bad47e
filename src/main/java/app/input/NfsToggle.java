/*
 * Two-state enum whose getValue gives 0 for nfs_off and 1 for nfs_on.
 */
package app.input;

public enum NfsToggle {
    nfs_off(0),
    nfs_on(1);

    private final int value;

    NfsToggle(int i) {
        this.value = i;
    }

    public int getValue() {
        return this.value;
    }
}
