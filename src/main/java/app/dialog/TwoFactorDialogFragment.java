/*
 * Asks for a two-factor authentication code and sends it through
 * JniAdExt.submitAuthenticationCode, from either OK or the keyboard's submit action.
 * onSaveInstanceState saves the typed code, and onCreate reads it back before onCreateDialog
 * prefills the input with it. Cancelling by button or back key calls JniAdExt.closePanel.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.nortetra.anydeskandroid.gui.element.AdEditText;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

public class TwoFactorDialogFragment
    extends BaseDialogFragment
{

    /**
     * Only submission matters here. Dismissing first means onCancel, and so closePanel, is not
     * triggered.
     */
    private final AdEditText.TextListener textListener =
        new AdEditText.TextListener()
    {

        @Override
        public void onTextChanged(String text) {
            // no implementation
        }

        @Override
        public boolean onSubmit(String text) {
            Dialog dialog = getDialog();
            if (dialog != null) {
                dialog.dismiss();
            }
            submit();
            return true;
        }
    };

    private AdEditText codeInput;
    /**
     * Text to prefill; empty for a new dialog.
     */
    private String code;

    /**
     * The arguments are empty, so onCreate falls back to an empty code. Setting them still lets
     * requireArguments succeed on a first start.
     */
    public static TwoFactorDialogFragment newInstance() {
        TwoFactorDialogFragment fragment = new TwoFactorDialogFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Skipped once onDestroy has released the input.
     */
    private void submit() {
        if (codeInput == null) {
            return;
        }

        JniAdExt.submitAuthenticationCode(codeInput.getText());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = resolveArgs(savedInstanceState);

        code = args.getString("skey_two_factor_code");
        if (code == null) {
            code = "";
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Needs onCreateDialog to have created the input.
        codeInput.release();
        codeInput = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The live input takes precedence so a partly typed code survives. After release, the last
        // known field value is saved.
        String code = codeInput != null ? codeInput.getText() : this.code;
        outState.putString("skey_two_factor_code", code == null ? "" : code);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        JniAdExt.closePanel();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = requireActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();

        builder.setTitle(JniAdExt.getStringResource("ad.dlg.two_factor_auth.title"));
        builder.setIcon(R.drawable.ic_dialog_key_red);

        View view = inflater.inflate(R.layout.fragment_dialog_2fa_code, null);

        TextView title = view.findViewById(R.id.dialog_2fa_code_title);
        codeInput = view.findViewById(R.id.dialog_2fa_code_input);

        codeInput.setTextWithSelection(code, false);
        codeInput.setTextListener(textListener);
        title.setText(JniAdExt.getStringResource("ad.dlg.two_factor_auth.code"));

        builder.setView(view);

        builder.setPositiveButton(JniAdExt.getStringResource("ad.dlg.ok"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                submit();
            }
        });

        // Cancel goes through Dialog.cancel so onCancel runs closePanel.
        builder.setNegativeButton(JniAdExt.getStringResource("ad.dlg.cancel"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                Dialog dialog_ = getDialog();
                if (dialog_ != null) {
                    dialog_.cancel();
                }
            }
        });

        AlertDialog dialog = builder.create();
        // Outside touches are ignored, so a stray tap cannot cancel the prompt.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
