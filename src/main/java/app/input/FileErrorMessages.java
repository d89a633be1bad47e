/*
 * Turns a numeric file-operation status code into display text. The code is first mapped to an
 * IoStatus constant. Each listed status is then paired with a string resource key under
 * ad.file_manager.error, which getStringResource resolves. Every path returns the result of that
 * lookup, including io_ok, so callers get text even for a success code.
 */
package app.input;

import app.modes.IoStatus;

import com.nortetra.jni.JniAdExt;

public class FileErrorMessages {
    public static  String getErrorMessage(int error_code) {
        // io_unknown_error is handed to fromCode as its default value.
        switch (IoStatus.fromCode(error_code, IoStatus.io_unknown_error)) {
            case io_ok:
                return JniAdExt.getStringResource("ad.file_manager.error.ok");
            case io_invalid_handle:
                return JniAdExt.getStringResource("ad.file_manager.error.invalid_handle");
            case io_no_such_directory:
                return JniAdExt.getStringResource("ad.file_manager.error.no_such_directory");
            case io_file_not_found:
                return JniAdExt.getStringResource("ad.file_manager.error.file_not_found");
            case io_access_denied:
                return JniAdExt.getStringResource("ad.file_manager.error.access_denied");
            case io_invalid_parameter:
                return JniAdExt.getStringResource("ad.file_manager.error.invalid_parameter");
            case io_invalid_path:
                return JniAdExt.getStringResource("ad.file_manager.error.invalid_path");
            case io_file_busy:
                return JniAdExt.getStringResource("ad.file_manager.error.file_busy");
            case io_not_implemented:
                return JniAdExt.getStringResource("ad.file_manager.error.not_implemented");
            case io_already_exists:
                return JniAdExt.getStringResource("ad.file_manager.error.already_exists");
            case io_end_of_file:
                return JniAdExt.getStringResource("ad.file_manager.error.end_of_file");
            case io_dir_not_empty:
                return JniAdExt.getStringResource("ad.file_manager.error.dir_not_empty");
            case io_filename_too_long:
                return JniAdExt.getStringResource("ad.file_manager.error.filename_too_long");
            // Covers io_unknown_error and any other IoStatus constant without its own case, so all
            // of them share the unknown-error key.
            default:
                return JniAdExt.getStringResource("ad.file_manager.error.unknown");
        }
    }
}
