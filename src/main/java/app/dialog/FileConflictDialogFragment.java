package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.jni.JniAdExt;

import app.modes.ClipboardSetting;
import app.session.FileManagerViewModel;

/**
 * Asks what to do when a transferred file already exists at the target: overwrite it, skip it, or
 * cancel the transfer. The answer goes back to the engine under the dialog id it was asked with.
 */
public class FileConflictDialogFragment extends BaseDialogFragment {

    private int dialogId;
    private int direction;
    private long srcTime;
    private String srcPath;
    private long dstTime;
    private String dstPath;
    private long srcSize;
    private long dstSize;
    private String fileName;

    private CheckBox applyToAllCheckBox;

    public static FileConflictDialogFragment newInstance(int dialogId, int direction, long srcTime, String srcPath,
            long dstTime, String dstPath, long srcSize, long dstSize, String fileName) {
        return withArguments(new FileConflictDialogFragment(), dialogId, direction, srcTime, srcPath, dstTime, dstPath,
                srcSize, dstSize, fileName);
    }

    static <T extends FileConflictDialogFragment> T withArguments(T dialog, int dialogId, int direction, long srcTime,
            String srcPath, long dstTime, String dstPath, long srcSize, long dstSize, String fileName) {
        Bundle args = new Bundle();
        args.putInt("skey_dialog_id", dialogId);
        args.putInt("skey_direction", direction);
        args.putLong("skey_src_time", srcTime);
        args.putString("skey_src_path", srcPath);
        args.putLong("skey_dst_time", dstTime);
        args.putString("skey_dst_path", dstPath);
        args.putLong("skey_src_size", srcSize);
        args.putLong("skey_dst_size", dstSize);
        args.putString("skey_file_name", fileName);
        dialog.setArguments(args);

        return dialog;
    }

    /** The first line of the message. */
    protected String heading(String fileName) {
        return String.format(JniAdExt.translate("ad.file_browser.conflict.file.message"), fileName);
    }

    /** How the source or the target is described below its path: size and last modification time. */
    protected String details(long size, long time) {
        return AppUtils.formatFileSize(null, size) + ", " + FileManagerViewModel.formatDate(time);
    }

    protected String titleKey() {
        return "ad.file_browser.conflict.file.title";
    }

    /** The string-table key of the button that copies over the target. */
    protected String positiveKey() {
        return "ad.file_browser.conflict.overwrite";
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
        srcSize = args.getLong("skey_src_size");
        dstSize = args.getLong("skey_dst_size");
        fileName = args.getString("skey_file_name", "");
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
        // Source and target are each shown with their path and details.
        String message = heading(fileName)
                + "\n\n" + JniAdExt.translate("ad.file_browser.conflict.source") + "\n" + srcPath
                + "\n" + details(srcSize, srcTime)
                + "\n\n" + JniAdExt.translate("ad.file_browser.conflict.target") + "\n" + dstPath
                + "\n" + details(dstSize, dstTime);

        applyToAllCheckBox = new CheckBox(requireActivity());
        applyToAllCheckBox.setText(JniAdExt.translate("ad.file_browser.conflict.apply_to_all"));

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(JniAdExt.translate(titleKey()))
                .setMessage(message)
                .setView(applyToAllCheckBox)
                .setPositiveButton(JniAdExt.translate(positiveKey()), new DialogInterface.OnClickListener() {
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
