package app.dialog;

import android.os.Bundle;

import com.nortetra.jni.JniAdExt;

/**
 * Asks for the name of a new folder in the current directory of one side of the file manager: the
 * rename dialog, starting from an empty name, whose OK creates the folder. OK is enabled only while
 * the view model reports the name as available.
 */
public class NewFolderDialogFragment extends RenameDialogFragment {

    public static NewFolderDialogFragment newInstance(boolean isLocal) {
        NewFolderDialogFragment dialog = new NewFolderDialogFragment();

        Bundle args = new Bundle();
        args.putBoolean("skey_is_local", isLocal);
        args.putString("skey_old_name", "");
        args.putString("skey_new_name", "");
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    protected void submit(boolean isLocal, String oldName, String name) {
        JniAdExt.createFolder(isLocal, name);
    }

    @Override
    protected String titleKey() {
        return "ad.file_browser.menu.new_folder";
    }
}
