package session;

import com.nortetra.anydeskandroid.DialogHelper;
import com.nortetra.anydeskandroid.MainApplication;

import java.util.ArrayList;

/** Shows the engine's list of terminals (sessions to choose from) on the main activity. */
public class TerminalListManager {
    private static DialogHelper helper() {
        MainApplication app = MainApplication.getInstance();
        return app == null ? null : app.getDialogHelper();
    }

    public void showTerminalList(ArrayList<String> entries, int currentIndex, String header) {
        DialogHelper h = helper();
        if (h != null) {
            // the logged-on users, the lookup error of the user given before, that user
            h.showTerminalDialog(entries, currentIndex, header);
        }
    }

    public void hideDialog() {
        DialogHelper h = helper();
        if (h != null) {
            h.closeOutgoingDialog();
        }
    }
}
