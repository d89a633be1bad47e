package app.dialog;

import com.nortetra.jni.JniAdExt;

import app.session.FileManagerViewModel;

/**
 * Asks what to do when a transferred folder already exists at the target: merge into it, skip it,
 * or cancel the transfer. The answer goes back to the engine under the dialog id it was asked with.
 * It is the file conflict dialog with the folder's texts: no size, and merge instead of overwrite.
 */
public class FileDirConflictDialogFragment extends FileConflictDialogFragment {

    public static FileDirConflictDialogFragment newInstance(int dialogId, int direction, long srcTime, String srcPath,
            long dstTime, String dstPath) {
        return withArguments(new FileDirConflictDialogFragment(), dialogId, direction, srcTime, srcPath, dstTime,
                dstPath, 0, 0, "");
    }

    @Override
    protected String heading(String fileName) {
        return JniAdExt.translate("ad.file_browser.conflict.dir.message");
    }

    @Override
    protected String details(long size, long time) {
        return FileManagerViewModel.formatDate(time);
    }

    @Override
    protected String titleKey() {
        return "ad.file_browser.conflict.dir.title";
    }

    @Override
    protected String positiveKey() {
        return "ad.file_browser.conflict.merge";
    }
}
