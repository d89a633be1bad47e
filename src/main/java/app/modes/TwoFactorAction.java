/*
 * Names four two-factor actions with byte codes 0 to 3, kept in a private field set by the
 * constructor.
 */
package app.modes;

public enum TwoFactorAction {
    invalid((byte) 0),
    do_oauth((byte) 1),
    do_otp((byte) 2),
    do_otp_setup((byte) 3);
    private final byte value;

    TwoFactorAction(final byte value) {
        this.value = value;
    }
}
