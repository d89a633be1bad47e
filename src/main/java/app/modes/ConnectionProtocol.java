/*
 * Ties each of eight connection protocols to a distinct integer code, 0 through 7, returned by
 * getCode.
 */
package app.modes;

public enum ConnectionProtocol {
    normal(0),
    anynet(1),
    win32(2),
    ssl(3),
    http(4),
    desk_rt(5),
    posix(6),
    hposix(7);

    private final int code;

    ConnectionProtocol(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
