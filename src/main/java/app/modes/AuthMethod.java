package app.modes;

/**
 * Defines the authentication method of an account.
 */
public enum AuthMethod {
    /**
     * Invalid method specified
     */
    aam_invalid((byte) 0),

    /**
     * Authentication with password only
     */
    aam_pass((byte) 1),

    /**
     * Authentication with password and basic auth
     */
    aam_pass_basic_auth((byte) 2),

    /**
     * Authentication with password using PBKDF2
     */
    aam_pass_pbkdf2((byte) 3),

    /**
     * OAuth authentication
     */
    aam_oauth((byte) 11),

    /**
     * Single sign-on login
     */
    aam_sso((byte) 21),

    /**
     * Single sign-on login with basic auth
     */
    aam_sso_basic((byte) 22),

    /**
     * Single sign-on login with OAuth
     */
    aam_sso_oauth((byte) 23);

    private final byte value;

    AuthMethod(final byte value) {
        this.value = value;
    }

    /**
     * Codes are bytes and not contiguous (1 to 3, 11, 21 to 23), so values in the gaps such as 4
     * or 12 return def.
     */
    public static AuthMethod fromValue(final byte value, final AuthMethod def) {
        for (AuthMethod l : AuthMethod.values()) {
            if (l.getValue() == value) {
                return l;
            }
        }
        return def;
    }

    /**
     * Byte comparison in fromValue means callers holding an int must narrow it first.
     */
    public byte getValue() {
        return this.value;
    }
}
