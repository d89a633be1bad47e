/*
 * atm_select is 3, the same bits as atm_standard (1) ORed with atm_monitor (2).
 */
package app.modes;

public enum AutoMonitorMode {
    atm_inactive(0),
    atm_standard(1),
    atm_monitor(1 << 1),
    atm_select(3);

    private final int value;

    AutoMonitorMode(final int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
