package notification;

import app.session.AnynetAccountState;

/**
 * The account status the app shows: sub text (the account), error text, online and busy flags.
 * JniAdExt updates it from the engine's account login results.
 */
public class StatusNotification {
    private String subText = "";
    private String errorText;
    private boolean online;
    private boolean busy;

    /** The error text for a login result, or null when the login succeeded. */
    public static String getStatusText(int protocol, int status) {
        return AnynetAccountState.loginErrorMessage(protocol, status);
    }

    /** True for results after which the account shown is no longer valid. */
    public static boolean clearsSubText(int protocol, int status) {
        return AnynetAccountState.isAuthDenied(protocol, status);
    }

    public synchronized void setSubText(String subText) {
        this.subText = subText;
    }

    public synchronized void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    public synchronized void setOnline(boolean online) {
        this.online = online;
    }

    public synchronized void setBusy(boolean busy) {
        this.busy = busy;
    }

    public synchronized String getSubText() {
        return subText;
    }

    public synchronized String getErrorText() {
        return errorText;
    }

    public synchronized boolean isOnline() {
        return online;
    }

    public synchronized boolean isBusy() {
        return busy;
    }
}
