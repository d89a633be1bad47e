/*
 * Lists sixteen I/O result statuses, codes 0 to 15 with io_ok at 0; fromCode maps a raw code back.
 */
package app.modes;

public enum IoStatus {
    io_ok(0),
    io_invalid_handle(1),
    io_no_such_directory(2),
    io_file_not_found(3),
    io_access_denied(4),
    io_invalid_parameter(5),
    io_invalid_path(6),
    io_file_busy(7),
    io_unknown_error(8),
    io_not_implemented(9),
    io_already_exists(10),
    io_end_of_file(11),
    io_async_operation(12),
    io_dir_not_empty(13),
    io_internal_error(14),
    io_filename_too_long(15);

    private final int code;

    IoStatus(int code) {
        this.code = code;
    }

    /**
     * Codes are unique, so at most one constant matches; an unknown code such as 16 yields the
     * fallback.
     */
    public static IoStatus fromCode(int code, IoStatus fallback) {
        for (IoStatus value : values()) {
            if (value.getCode() == code) return value;
        }
        return fallback;
    }

    public int getCode() {
        return code;
    }
}
