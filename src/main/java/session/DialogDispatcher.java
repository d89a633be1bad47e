package session;

import com.nortetra.jni.JniAdExt;

/** Hands the engine's dialog requests to the callback the UI has set. */
public class DialogDispatcher {
    private JniAdExt.DialogCallback callback;

    public synchronized void setCallback(JniAdExt.DialogCallback callback) {
        this.callback = callback;
    }

    private synchronized JniAdExt.DialogCallback getCallback() {
        return callback;
    }

    public void showDialog(int type, int title, int message) {
        JniAdExt.DialogCallback c = getCallback();
        if (c != null) {
            c.showDialog(type, title, message);
        }
    }

    public void showErrorDialog(int error) {
        JniAdExt.DialogCallback c = getCallback();
        if (c != null) {
            c.showErrorDialog(error);
        }
    }

    public void showPasswordDialog(boolean retry, int reason) {
        JniAdExt.DialogCallback c = getCallback();
        if (c != null) {
            c.showPasswordDialog(retry, reason);
        }
    }

    public void showResolveTcpTunnelConflictsDialog() {
        JniAdExt.DialogCallback c = getCallback();
        if (c != null) {
            c.showResolveTcpTunnelConflictsDialog();
        }
    }

    public void showTerminalStdDialog(int type, String text) {
        JniAdExt.DialogCallback c = getCallback();
        if (c != null) {
            c.showTerminalStdDialog(type, text);
        }
    }

    public void showTwoFactorAuthDialog() {
        JniAdExt.DialogCallback c = getCallback();
        if (c != null) {
            c.showTwoFactorAuthDialog();
        }
    }
}
