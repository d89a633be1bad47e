/*
 * Defines single-bit flag codes, 0x1 through 0x800, for file system capabilities and for marking
 * which values are valid.
 */
package app.modes;

public enum FileSystemFlags {
    /**
     * Each code is a distinct bit, so flags combine with OR and are tested with a bitwise AND.
     */
    case_sensitive(0x00000001),
    long_names_supported(0x00000002),
    unicode_supported(0x00000004),
    unix_mode_valid(0x00000008),
    create_time_valid(0x00000010),
    access_time_valid(0x00000020),
    write_time_valid(0x00000040),
    size_valid(0x00000080),
    handle_valid(0x00000100),
    result_valid(0x00000200),
    filesys_valid(0x00000400),
    offset_valid(0x00000800);

    private final int code;

    FileSystemFlags(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
