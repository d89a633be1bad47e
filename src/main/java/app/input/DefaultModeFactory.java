/*
 * Converts an int to CredentialScope via fromValue, passing none as the default value.
 */
package app.input;

import app.modes.CredentialScope;

public class DefaultModeFactory {
    public static CredentialScope fromInt(int i) {
        return CredentialScope.fromValue(i, CredentialScope.none);
    }
}
