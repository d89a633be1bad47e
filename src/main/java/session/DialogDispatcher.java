package session;

import com.nortetra.anydeskandroid.DialogHelper;
import com.nortetra.anydeskandroid.MainApplication;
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
        } else {
            // nobody sets a callback: the connection state (type, protocol, cause) goes to the
            // main activity's dialogs, as TerminalListManager does
            MainApplication app = MainApplication.getInstance();
            DialogHelper h = app == null ? null : app.getDialogHelper();
            if (h != null) {
                h.showConnectionStateDialog(type, title, message);
            }
        }
    }

    public void showErrorDialog(int error) {
        JniAdExt.DialogCallback c = getCallback();
        if (c != null) {
            c.showErrorDialog(error);
        } else if (helper() != null) {
            helper().showErrorDialog(error);
        }
    }

    public void showPasswordDialog(boolean retry, int reason) {
        JniAdExt.DialogCallback c = getCallback();
        if (c != null) {
            c.showPasswordDialog(retry, reason);
        } else if (helper() != null) {
            helper().showConnectionPasswordDialog(retry);
        }
    }

    public void showResolveTcpTunnelConflictsDialog() {
        JniAdExt.DialogCallback c = getCallback();
        if (c != null) {
            c.showResolveTcpTunnelConflictsDialog();
        } else if (JniAdExt.getUiListener() != null) {
            // the main activity opens the tunnel screen, where the conflicting rows are marked
            JniAdExt.getUiListener().openTcpTunnels();
        }
    }

    public void showTerminalStdDialog(int type, String text) {
        JniAdExt.DialogCallback c = getCallback();
        if (c != null) {
            c.showTerminalStdDialog(type, text);
        } else if (helper() != null) {
            // the session choice without a list of logged-on users: type is the lookup error
            helper().showTerminalDialog(new java.util.ArrayList<String>(), type, text);
        }
    }

    public void showTwoFactorAuthDialog() {
        JniAdExt.DialogCallback c = getCallback();
        if (c != null) {
            c.showTwoFactorAuthDialog();
        } else if (helper() != null) {
            helper().showTwoFactorCodeDialog();
        }
    }

    /** Without a callback the main activity's dialogs show the engine's requests. */
    private static DialogHelper helper() {
        MainApplication app = MainApplication.getInstance();
        return app == null ? null : app.getDialogHelper();
    }
}
