package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.anydeskandroid.gui.element.AdEditText;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

import app.session.FileManagerViewModel;

/**
 * Asks for a new name of one file or folder in the current directory of one side of the file
 * manager. OK is enabled only while the view model reports the typed name as available, so the
 * unchanged name cannot be submitted.
 */
public class RenameDialogFragment extends BaseDialogFragment {

    private boolean isLocal;
    private String oldName;
    private String newName;

    private AdEditText nameInput;
    private FileManagerViewModel viewModel;

    private final AdEditText.TextListener textListener = new AdEditText.TextListener() {
        @Override
        public void onTextChanged(String text) {
            updateOkButton(text);
        }

        @Override
        public boolean onSubmit(String text) {
            // Enter submits like OK, but only an available name closes the dialog.
            if (isNameAvailable(text)) {
                submitName();
                dismiss();
            }
            return true;
        }
    };

    public static RenameDialogFragment newInstance(boolean isLocal, String name) {
        RenameDialogFragment dialog = new RenameDialogFragment();

        Bundle args = new Bundle();
        args.putBoolean("skey_is_local", isLocal);
        args.putString("skey_old_name", name);
        args.putString("skey_new_name", name);
        dialog.setArguments(args);

        return dialog;
    }

    private boolean isNameAvailable(String name) {
        FileManagerViewModel vm = viewModel;
        return vm != null && vm.isNameAvailable(isLocal, name);
    }

    private void updateOkButton(String name) {
        Dialog dialog = getDialog();
        if (dialog instanceof AlertDialog) {
            Button ok = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
            if (ok != null) {
                ok.setEnabled(isNameAvailable(name));
            }
        }
    }

    private void submitName() {
        AdEditText input = nameInput;
        if (input == null) {
            return;
        }
        String name = input.getText();
        if (isNameAvailable(name)) {
            submit(isLocal, oldName, name);
        }
    }

    /** What OK does with an available name: renames oldName. */
    protected void submit(boolean isLocal, String oldName, String name) {
        JniAdExt.fileManagerRenameFile(isLocal, oldName, name);
    }

    /** The string-table key of the dialog's title. */
    protected String titleKey() {
        return "ad.file_browser.menu.rename";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = resolveArgs(savedInstanceState);
        isLocal = args.getBoolean("skey_is_local");
        oldName = args.getString("skey_old_name");
        newName = args.getString("skey_new_name");
        if (oldName == null) {
            oldName = "";
        }
        if (newName == null) {
            newName = oldName;
        }

        viewModel = MainApplication.getInstance().getTransferState();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The buttons exist only once the dialog is shown.
        AdEditText input = nameInput;
        updateOkButton(input != null ? input.getText() : newName);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AdEditText input = nameInput;
        if (input != null) {
            input.release();
        }
        nameInput = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewModel = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("skey_is_local", isLocal);
        outState.putString("skey_old_name", oldName);
        AdEditText input = nameInput;
        String name = input != null ? input.getText() : newName;
        outState.putString("skey_new_name", name != null ? name : "");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(JniAdExt.translate(titleKey()));

        View contentView = requireActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_text, null);
        nameInput = contentView.findViewById(R.id.settings_dialog_text_input);
        nameInput.setTextWithSelection(newName, true);
        nameInput.setFilter("[/\r\n\t]");
        nameInput.setTextListener(textListener);

        builder.setView(contentView)
                .setPositiveButton(JniAdExt.translate("ad.dlg.ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        submitName();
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
