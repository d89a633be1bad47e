/*
 * Numbers seven task states 0 to 6 in declaration order, so each code equals its ordinal.
 */
package app.modes;

public enum TaskState {
    starting(0),
    preparing(1),
    running(2),
    conflict(3),
    finished(4),
    failed(5),
    cancelled(6);

    private final int code;

    TaskState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
