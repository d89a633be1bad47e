package dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

import app.dialog.BaseDialogFragment;

/**
 * Information notice of the outgoing connection, shown under the outgoing dialog tag.
 */
public class InfoDialogFragment extends BaseDialogFragment {

    public static InfoDialogFragment newInstance() {
        return new InfoDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setIcon(R.drawable.ic_dialog_message);
        builder.setTitle(JniAdExt.getStringResource("ad.dlg.info.title"));
        builder.setMessage(JniAdExt.getStringResource("ad.dlg.info.msg"));
        builder.setPositiveButton(JniAdExt.getStringResource("ad.dlg.ok"), null);
        return builder.create();
    }
}
