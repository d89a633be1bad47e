/*
 * Names six capture states with consecutive codes 0 to 5; each picture-in-picture variant follows
 * its plain start or pause state.
 */
package app.modes;

public enum AppCaptureState {
    acst_start(0),
    acst_start_picture_in_picture(1),
    acst_stop(2),
    acst_pause(3),
    acst_pause_picture_in_picture(4),
    acst_resume(5);

    private final int value;

    AppCaptureState(final int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
