/*
 * Converts an int to InteractionAllowance via fromCode, passing ia_allow_never as the default
 * value.
 */
package app.input;

import app.modes.InteractionAllowance;

public class InteractiveAccessFactory {
    public static InteractionAllowance fromInt(int i) {
        return InteractionAllowance.fromCode(i, InteractionAllowance.ia_allow_never);
    }
}
