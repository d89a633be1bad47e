/*
 * Names three TCP configuration codes from 0 to 2, with tcp_config_none at 0.
 */
package app.modes;

public enum TcpConfigStatus {
    tcp_config_none(0),
    tcp_config_empty_port(1),
    tcp_config_duplicate_port(2);

    private final int value;

    TcpConfigStatus(final int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
