/*
 * Numbers settings layers 0 to 13 from read_only to all_layers; each value equals the constant's
 * ordinal, and there is no lookup from a code.
 */
package app.modes;

public enum SettingsLayer {
    read_only(0),
    defaults(1),
    defaults_installed(2),
    gpo_defaults(3),
    anynet_defaults(4),
    custom_defaults(5),
    system(6),
    user(7),
    service(8),
    gpo_overrides(9),
    anynet_overrides(10),
    custom_overrides(11),
    overrides(12),
    all_layers(13);

    private final int value;

    SettingsLayer(final int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }


}
