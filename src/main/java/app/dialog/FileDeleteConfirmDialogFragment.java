package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.nortetra.jni.JniAdExt;

import app.modes.DataSanitizeMode;

/**
 * Asks the user to confirm deleting one or more files or folders. The answer goes back to the
 * engine under the dialog id it was asked with.
 */
public class FileDeleteConfirmDialogFragment extends BaseDialogFragment {

    private int nrItems;
    private int dialogId;
    private String path;

    private CheckBox applyToAllCheckBox;

    public static FileDeleteConfirmDialogFragment newInstance(int nrItems, int direction, int dialogId, String path) {
        FileDeleteConfirmDialogFragment dialog = new FileDeleteConfirmDialogFragment();

        Bundle args = new Bundle();
        args.putInt("skey_nr_items", nrItems);
        args.putInt("skey_direction", direction);
        args.putInt("skey_dialog_id", dialogId);
        args.putString("skey_path", path);
        dialog.setArguments(args);

        return dialog;
    }

    private boolean isApplyToAll() {
        CheckBox cb = applyToAllCheckBox;
        return cb != null && cb.isChecked();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = resolveArgs(savedInstanceState);
        nrItems = args.getInt("skey_nr_items");
        dialogId = args.getInt("skey_dialog_id");
        path = args.getString("skey_path", "");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        applyToAllCheckBox = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putAll(requireArguments());
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        JniAdExt.cancelDeleteConfirmDialog(dialogId);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // One item is named by its path; several are given as a count.
        String message = nrItems == 1
                ? String.format(JniAdExt.translate("ad.file_browser.delete.confirm.single"), path)
                : String.format(JniAdExt.translate("ad.file_browser.delete.confirm.multiple"), nrItems);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(JniAdExt.translate("ad.file_browser.menu.delete"))
                .setMessage(message);
        if (nrItems > 1) {
            applyToAllCheckBox = new CheckBox(requireActivity());
            applyToAllCheckBox.setText(JniAdExt.translate("ad.file_browser.conflict.apply_to_all"));
            builder.setView(applyToAllCheckBox);
        }
        builder.setPositiveButton(JniAdExt.translate("ad.file_browser.menu.delete"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        JniAdExt.resolveDeleteConfirmDialog(dialogId, DataSanitizeMode.ds_erase, isApplyToAll());
                    }
                })
                .setNegativeButton(JniAdExt.translate("ad.dlg.cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
