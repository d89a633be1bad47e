/*
 * Converts an int to FileRestoreState via fromCode, passing frf_disabled as the default value.
 */
package app.input;

import app.modes.FileRestoreState;

public class FileRequestFactory {
    public static FileRestoreState fromInt(int i) {
        return FileRestoreState.fromCode(i, FileRestoreState.frf_disabled);
    }
}
