package app.modes;

/**
 * Defines the authentication status of an account.
 */
public enum AuthStatus {

    /**
     * Invalid token
     */
    as_invalid_token((byte) 0),

    /**
     * User is logged in
     */
    as_logged_in((byte) 1),

    /**
     * Verification is pending
     */
    as_verification_pending((byte) 2);

    private final byte value;

    AuthStatus(final byte value) {
        this.value = value;
    }

    /**
     * Codes 0 to 2 are known; any other byte returns def.
     */
    public static AuthStatus fromValue(final byte value, final AuthStatus def) {
        for (AuthStatus l : AuthStatus.values()) {
            if (l.getValue() == value) {
                return l;
            }
        }
        return def;
    }

    public byte getValue() {
        return this.value;
    }
}
