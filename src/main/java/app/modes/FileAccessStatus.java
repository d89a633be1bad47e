package app.modes;

/**
 * Codes 0 to 2; f_none is 0 so a zeroed value means no problem.
 */
public enum FileAccessStatus {
    /**
     * There are no file access problems.
     */
    f_none(0),
    /**
     * File access failed.
     */
    f_error(1),
    /**
     * File access was denied.
     */
    f_denied(2);

    private final int value;

    FileAccessStatus(final int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
