/*
 * Maps the three proxy modes to codes 0, 1 and 2 via getCode.
 */
package app.modes;

public enum ProxyMode {
    proxy_off(0),
    proxy_auto(1),
    proxy_manual(2);

    private final int code;

    ProxyMode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
