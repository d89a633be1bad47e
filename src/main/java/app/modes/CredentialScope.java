package app.modes;

/**
 * Determines whether a credential belongs to an account or a user.
 */
public enum CredentialScope {

    /**
     * None
     */
    none(0),

    /**
     * Account
     */
    acc(1),

    /**
     * User
     */
    user(2);

    private final int value;

    CredentialScope(final int value) {
        this.value = value;
    }

    /**
     * Codes 0 to 2 map to none, acc and user; anything else returns def.
     */
    public static CredentialScope fromValue(final int value, final CredentialScope def) {
        for (CredentialScope l : CredentialScope.values()) {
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
