/*
 * Two-state enum whose getValue gives 0 for i_false and 1 for i_true.
 */
package app.input;

public enum BinaryFlag {
    i_false(0),
    i_true(1);

    private final int value;

    BinaryFlag(int i) {
        this.value = i;
    }

    public int getValue() {
        return this.value;
    }
}
