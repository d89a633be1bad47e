/*
 * Maps each mouse button between its app.modes.MouseButton value and a single-bit mask (1, 2, 4
 * and so on up to 64, with 0 for none). The two static lookups translate either form back to the
 * constant and return mbtn_none when nothing matches.
 */
package app.input;

public enum MouseButton {
    mbtn_none(app.modes.MouseButton.mbtn_none, 0),
    mbtn_primary(app.modes.MouseButton.mbtn_primary, 1),
    mbtn_secondary(app.modes.MouseButton.mbtn_secondary, 2),
    mbtn_tertiary(app.modes.MouseButton.mbtn_tertiary, 4),
    mbtn_back(app.modes.MouseButton.mbtn_back, 8),
    mbtn_forward(app.modes.MouseButton.mbtn_forward, 16),
    mbtn_stylus_primary(app.modes.MouseButton.mbtn_stylus_primary, 32),
    mbtn_stylus_secondary(app.modes.MouseButton.mbtn_stylus_secondary, 64);

    private final int protocolValue;
    private final int buttonMask;

    MouseButton(app.modes.MouseButton mouseButton, int i2) {
        this.protocolValue = mouseButton.getValue();
        this.buttonMask = i2;
    }

    /**
     * Uses exact equality, not a bit test. A combined mask such as 3 (primary plus secondary)
     * matches no constant and yields mbtn_none, as does 0.
     */
    public static MouseButton fromButtonMask(int i) {
        for (MouseButton mouseButton : values()) {
            if (mouseButton.getButtonMask() == i) {
                return mouseButton;
            }
        }
        return mbtn_none;
    }

    public static MouseButton fromProtocolValue(int i) {
        for (MouseButton mouseButton : values()) {
            if (mouseButton.getProtocolValue() == i) {
                return mouseButton;
            }
        }
        return mbtn_none;
    }

    public int getButtonMask() {
        return this.buttonMask;
    }

    public int getProtocolValue() {
        return this.protocolValue;
    }
}
