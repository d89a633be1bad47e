/*
 * Converts an int to TouchMode via fromValue, passing touch_mode_mouse as the default value.
 */
package app.input;

import app.modes.TouchMode;

public class TouchModeFactory {
    public static TouchMode fromInt(int i) {
      return TouchMode.fromValue(i, TouchMode.touch_mode_mouse);
    }
}
