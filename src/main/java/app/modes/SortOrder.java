package app.modes;

/**
 * Defines a sort order.
 */
public enum SortOrder {
    /**
     * Ascending order
     */
    so_ascending(0),

    /**
     * Descending order
     */
    so_descending(1),

    /**
     * Default order, same value as so_ascending
     */
    so_default(0);

    private final int value;

    SortOrder(final int value) {
        this.value = value;
    }

    /**
     * Because so_ascending is declared first, a code of 0 always returns so_ascending and never
     * so_default; 1 returns so_descending, anything else returns def.
     */
    public static SortOrder fromValue(final int value, final SortOrder def) {
        for (SortOrder l : SortOrder.values()) {
            if (l.getValue() == value) {
                return l;
            }
        }
        return def;
    }

    public int getValue() {
        return this.value;
    }
}
