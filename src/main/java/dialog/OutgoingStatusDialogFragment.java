package dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.nortetra.anydeskandroid.QuickAction;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

import app.dialog.BaseDialogFragment;

/**
 * Status of an outgoing connection on a port: either that it is open or that opening it failed.
 * OK closes the panel when there was an error.
 */
public class OutgoingStatusDialogFragment extends BaseDialogFragment {

    public static OutgoingStatusDialogFragment newInstance(boolean hasError, int port) {
        OutgoingStatusDialogFragment frag = new OutgoingStatusDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("skey_outgoing_error", hasError);
        args.putInt("skey_outgoing_port", port);
        frag.setArguments(args);
        return frag;
    }

    private boolean hasError;
    private int port;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = resolveArgs(savedInstanceState);
        hasError = args.getBoolean("skey_outgoing_error");
        port = args.getInt("skey_outgoing_port");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("skey_outgoing_error", hasError);
        outState.putInt("skey_outgoing_port", port);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        if (hasError) {
            builder.setIcon(R.drawable.ic_dialog_alert);
            builder.setTitle(JniAdExt.getStringResource("ad.dlg.outgoing_status.error.title"));
            builder.setMessage(String.format(JniAdExt.getStringResource("ad.dlg.outgoing_status.error.msg"), port));
            builder.setPositiveButton(JniAdExt.getStringResource("ad.dlg.ok"),
                    (dialog, which) -> QuickAction.ACTION_CLOSE_PANEL.runAction());
        } else {
            builder.setIcon(R.drawable.ic_dialog_connected);
            builder.setTitle(JniAdExt.getStringResource("ad.dlg.outgoing_status.title"));
            builder.setMessage(String.format(JniAdExt.getStringResource("ad.dlg.outgoing_status.msg"), port));
            builder.setPositiveButton(JniAdExt.getStringResource("ad.dlg.ok"), null);
        }
        return builder.create();
    }
}
