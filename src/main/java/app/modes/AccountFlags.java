package app.modes;

/**
 * Properties attached to an account.
 */
public enum AccountFlags {
    /**
     * No flags at all.
     */
    f_none(0),

    /**
     * The account can log on interactively.
     */
    f_can_interactive_logon(1),

    /**
     * The account can have a password
     */
    f_can_password(1 << 1),

    /**
     * The account has no frontend window.
     */
    f_has_no_frontend_win(1 << 2),

    /**
     * The account needs a window for interactive access.
     */
    f_needs_window_for_interactive_access(1 << 3),

    /**
     * The account can have an account password.
     */
    f_can_account_password(1 << 4),

    /**
     * Account is running in terminal environment
     */
    f_is_terminal(1 << 5),

    /**
     * Account can have several passwords
     */
    f_can_several_passwords(1 << 6);

    private final int value;

    AccountFlags(final int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
