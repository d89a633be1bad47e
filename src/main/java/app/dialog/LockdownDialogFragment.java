package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

/**
 * Shown while the licence puts the app into lockdown. It cannot be cancelled (DialogHelper makes
 * it non-cancelable); its only button quits the app.
 */
public class LockdownDialogFragment extends BaseDialogFragment {

    public static LockdownDialogFragment newInstance() {
        return new LockdownDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setIcon(R.drawable.ic_dialog_alert);
        builder.setTitle(JniAdExt.getStringResource("ad.dlg.lockdown.title"));
        builder.setMessage(JniAdExt.getStringResource("ad.dlg.lockdown.msg"));
        builder.setPositiveButton(JniAdExt.getStringResource("ad.menu.exit"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainApplication.getInstance().shutdownApp();
            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
