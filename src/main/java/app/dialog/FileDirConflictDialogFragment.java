package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.nortetra.jni.JniAdExt;

import app.modes.ClipboardSetting;
import app.session.FileManagerViewModel;

/**
 * Asks what to do when a transferred folder already exists at the target: merge into it, skip it,
 * or cancel the transfer. The answer goes back to the engine under the dialog id it was asked with.
 */
public class FileDirConflictDialogFragment extends BaseDialogFragment {

    private int dialogId;
    private int direction;
    private long srcTime;
    private String srcPath;
    private long dstTime;
    private String dstPath;

    private CheckBox applyToAllCheckBox;

    public static FileDirConflictDialogFragment newInstance(int dialogId, int direction, long srcTime, String srcPath,
            long dstTime, String dstPath) {
        FileDirConflictDialogFragment dialog = new FileDirConflictDialogFragment();

        Bundle args = new Bundle();
        args.putInt("skey_dialog_id", dialogId);
        args.putInt("skey_direction", direction);
        args.putLong("skey_src_time", srcTime);
        args.putString("skey_src_path", srcPath);
        args.putLong("skey_dst_time", dstTime);
        args.putString("skey_dst_path", dstPath);
        dialog.setArguments(args);

        return dialog;
    }

    private boolean isApplyToAll() {
        CheckBox cb = applyToAllCheckBox;
        return cb != null && cb.isChecked();
    }

    private void resolve(ClipboardSetting resolution) {
        JniAdExt.resolveConflictDialog(dialogId, direction, resolution, isApplyToAll());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = resolveArgs(savedInstanceState);
        dialogId = args.getInt("skey_dialog_id");
        direction = args.getInt("skey_direction");
        srcTime = args.getLong("skey_src_time");
        srcPath = args.getString("skey_src_path", "");
        dstTime = args.getLong("skey_dst_time");
        dstPath = args.getString("skey_dst_path", "");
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
        JniAdExt.cancelConflictDialog(dialogId);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = JniAdExt.translate("ad.file_browser.conflict.dir.message")
                + "\n\n" + JniAdExt.translate("ad.file_browser.conflict.source") + "\n" + srcPath
                + "\n" + FileManagerViewModel.formatDate(srcTime)
                + "\n\n" + JniAdExt.translate("ad.file_browser.conflict.target") + "\n" + dstPath
                + "\n" + FileManagerViewModel.formatDate(dstTime);

        applyToAllCheckBox = new CheckBox(requireActivity());
        applyToAllCheckBox.setText(JniAdExt.translate("ad.file_browser.conflict.apply_to_all"));

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(JniAdExt.translate("ad.file_browser.conflict.dir.title"))
                .setMessage(message)
                .setView(applyToAllCheckBox)
                .setPositiveButton(JniAdExt.translate("ad.file_browser.conflict.merge"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        resolve(ClipboardSetting.cs_copy);
                    }
                })
                .setNeutralButton(JniAdExt.translate("ad.file_browser.conflict.skip"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        resolve(ClipboardSetting.cs_keep);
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
