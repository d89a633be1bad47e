/*
 * Gives each file attribute its own single-bit integer code, from 0x2 up to 0x800000, so several
 * attributes can be OR-ed into one int mask.
 */
package app.modes;

public enum FileAttributes {
    /**
     * Codes start at 0x2, leaving bit 0x1 unassigned, and each later constant doubles the previous
     * code.
     */
    attr_directory(0x00000002),
    attr_archive(0x00000004),
    attr_readonly(0x00000008),
    attr_hidden(0x00000010),
    attr_system(0x00000020),
    attr_symlink(0x00000040),
    attr_blockdev(0x00000080),
    attr_chardev(0x00000100),
    attr_fifo(0x00000200),
    attr_socket(0x00000400),
    attr_suidbit(0x00000800),
    attr_guidbit(0x00001000),
    attr_nodelete(0x00002000),
    attr_owner_r(0x00004000),
    attr_owner_w(0x00008000),
    attr_owner_x(0x00010000),
    attr_group_r(0x00020000),
    attr_group_w(0x00040000),
    attr_group_x(0x00080000),
    attr_other_r(0x00100000),
    attr_other_w(0x00200000),
    attr_other_x(0x00400000),
    attr_has_unix(0x00800000);

    private final int code;

    FileAttributes(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
