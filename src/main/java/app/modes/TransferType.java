/*
 * Maps five transfer types to codes 0 to 4, with t_invalid at 0.
 */
package app.modes;

public enum TransferType {
    t_invalid(0),
    t_download(1),
    t_upload(2),
    t_delete(3),
    t_clipboard(4);

    private final int code;

    TransferType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
