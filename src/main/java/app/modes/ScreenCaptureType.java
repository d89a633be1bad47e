/*
 * Gives three screen capture types codes 0 to 2, with ps_none last at 2.
 */
package app.modes;

public enum ScreenCaptureType {
    ps_screenshot(0),
    ps_wallpaper(1),
    ps_none(2);

    private final int code;

    ScreenCaptureType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
