/*
 * Converts an int to RemoteAssistanceMode via fromCode, passing rasm_disabled as the default
 * value.
 */
package app.input;

import app.modes.RemoteAssistanceMode;

public class RasmFactory {
    public static RemoteAssistanceMode fromInt(int i) {
        return RemoteAssistanceMode.fromCode(i, RemoteAssistanceMode.rasm_disabled);
    }
}
