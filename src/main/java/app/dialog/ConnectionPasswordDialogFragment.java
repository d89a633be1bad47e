package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.nortetra.anydeskandroid.gui.element.AdEditText;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

/**
 * The engine asks for the peer's password (JniAdExt.DialogCallback.showPasswordDialog); the answer
 * goes to JniAdExt.submitPassword. A wrong password makes the engine ask again, with retry set.
 */
public class ConnectionPasswordDialogFragment
    extends BaseDialogFragment
{

    private AdEditText passwordInput;
    private CheckBox alwaysCheckbox;

    public static ConnectionPasswordDialogFragment newInstance(boolean retry) {
        ConnectionPasswordDialogFragment fragment = new ConnectionPasswordDialogFragment();

        Bundle args = new Bundle();
        args.putBoolean("skey_password_retry", retry);

        fragment.setArguments(args);

        return fragment;
    }

    private void submit() {
        if (passwordInput == null) {
            return;
        }

        JniAdExt.submitPassword(passwordInput.getText(), alwaysCheckbox.isChecked());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (passwordInput != null) {
            passwordInput.release();
            passwordInput = null;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Cancel and back end the connection attempt, as in the connecting dialog.
        JniAdExt.closePanel();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = requireActivity();
        boolean retry = resolveArgs(savedInstanceState).getBoolean("skey_password_retry");

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(JniAdExt.getStringResource("ad.dlg.password.title"));
        builder.setIcon(R.drawable.ic_dialog_key_red);

        View view = activity.getLayoutInflater().inflate(R.layout.fragment_dialog_connection_password, null);

        TextView message = view.findViewById(R.id.dialog_connection_password_msg);
        passwordInput = view.findViewById(R.id.dialog_connection_password_input);
        alwaysCheckbox = view.findViewById(R.id.dialog_connection_password_always);

        message.setText(JniAdExt.getStringResource(retry ? "ad.dlg.password.wrong" : "ad.dlg.password.msg"));
        alwaysCheckbox.setText(JniAdExt.getStringResource("ad.dlg.password.always"));
        passwordInput.setTextListener(new AdEditText.TextListener() {
            @Override
            public void onTextChanged(String text) {
                // no implementation
            }

            @Override
            public boolean onSubmit(String text) {
                // the keyboard's Go submits as OK does; dismiss() does not reach onCancel
                dismiss();
                submit();
                return true;
            }
        });

        builder.setView(view);

        builder.setPositiveButton(JniAdExt.getStringResource("ad.dlg.ok"), (dialog, id) -> submit());
        builder.setNegativeButton(JniAdExt.getStringResource("ad.dlg.cancel"), (dialog, id) -> dialog.cancel());

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
