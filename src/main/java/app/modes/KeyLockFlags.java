/*
 * Gives each lock toggle and key-up its own bit, 1, 2, 4 and 8, so several can be ORed into one
 * int mask.
 */
package app.modes;

public enum KeyLockFlags {
    caps_toggled(1 << 0),
    num_toggled(1 << 1),
    scroll_toggled(1 << 2),
    key_up(1 << 3);

    private final int value;

    KeyLockFlags(final int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
