package session;

import com.nortetra.anydeskandroid.DialogHelper;
import com.nortetra.anydeskandroid.MainApplication;

/**
 * Shows the engine's file manager dialogs (delete confirmation, folder and file conflicts) on
 * the main activity. Called on the UI thread; without an activity the request is dropped.
 */
public class FileManagerDialogs {
    private static DialogHelper helper() {
        MainApplication app = MainApplication.getInstance();
        return app == null ? null : app.getDialogHelper();
    }

    public void showDelConfirmDialog(int type, int id, int count, String name) {
        DialogHelper h = helper();
        if (h != null) {
            h.showFileConflictDialog(count, type, id, name);
        }
    }

    public void showDirConflictDialog(int type, int id, long sourceTime, String sourcePath, long targetTime, String targetPath) {
        DialogHelper h = helper();
        if (h != null) {
            h.showFileManagerEntryDialog(id, type, sourceTime, sourcePath, targetTime, targetPath);
        }
    }

    public void showFileConflictDialog(int type, int id, long sourceSize, String sourcePath, long targetSize,
            String targetPath, long sourceTime, long targetTime, String fileName) {
        DialogHelper h = helper();
        if (h != null) {
            h.showFileManagerTransferDialog(id, type, sourceTime, sourcePath, targetTime, targetPath, sourceSize, targetSize, fileName);
        }
    }

    /** A transfer starts: conflict dialogs of an earlier one are closed. */
    public void showTransferDialog() {
        DialogHelper h = helper();
        if (h != null) {
            h.closeFileManagerConflictDialog();
        }
    }
}
