package app.modes;

/**
 * Defines the error of a user lookup.
 */
public enum UserLookupError {

    /**
     * No error
     */
    e_none(0),
    /**
     * User is invalid
     */
    e_user_invalid(1),
    /**
     * User is ambiguous
     */
    e_user_ambiguous(2),
    /**
     * User is logged off
     */
    e_user_logged_off(3);

    private final int value;

    UserLookupError(final int value) {
        this.value = value;
    }

    /**
     * Codes 0 to 3 only; e_none is 0, so a def of e_none hides unknown codes as success.
     */
    public static UserLookupError fromValue(final int value, final UserLookupError def) {
        for (UserLookupError l : UserLookupError.values()) {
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
