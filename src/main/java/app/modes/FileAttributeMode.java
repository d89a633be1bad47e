package app.modes;

/**
 * tfaf_force_permanent and tfaf_force_volatile are separate bits 1 and 2; tfaf_none is 0.
 */
public enum FileAttributeMode {
    /**
     * Leave the file attributes unchanged.
     */
    tfaf_none(0),

    /**
     * Force the file to be permanent.
     */
    tfaf_force_permanent(1),

    /**
     * Force the file to be volatile.
     */
    tfaf_force_volatile(1 << 1);

    private final int value;

    FileAttributeMode(final int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
