package app.modes;

/**
 * Defines the pixel format of image data
 */
public enum PixelFormat {

    /**
     * Undefined pixel format
     */
    undefined(0),
    /**
     * Codes 1 to 5 follow undefined, so a value of 0 means no format was set.
     */
    X8R8G8B8(1),
    X8B8G8R8(2),
    R8G8B8(3),
    X1R5G5B5(4),
    R5G6B5(5);

    private final int value;

    PixelFormat(final int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
