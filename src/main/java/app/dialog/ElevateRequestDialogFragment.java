package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroid.gui.element.AdEditText;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

/**
 * Asks how to elevate the session: by a request the remote user confirms, or with the credentials
 * of a remote administrator. The request choice is offered only when the remote side allows it.
 */
public class ElevateRequestDialogFragment extends BaseDialogFragment {

    private boolean requestAllowed;
    private boolean credentialsAllowed;
    private boolean useRequest;

    private RadioButton requestRadio;
    private RadioButton credentialsRadio;
    private AdEditText userInput;
    private AdEditText passwordInput;

    public static ElevateRequestDialogFragment newInstance(boolean fullAccess, boolean isElevated) {
        ElevateRequestDialogFragment fragment = new ElevateRequestDialogFragment();

        Bundle args = new Bundle();
        args.putBoolean("skey_elevate_request_allowed", fullAccess);
        args.putBoolean("skey_elevate_credentials_allowed", isElevated);
        args.putBoolean("skey_elevate_use_request", fullAccess);

        fragment.setArguments(args);

        return fragment;
    }

    private void updateInputs() {
        boolean credentials = credentialsRadio.isChecked();
        userInput.setEnabled(credentials);
        passwordInput.setEnabled(credentials);
    }

    private void submit() {
        if (requestRadio == null || userInput == null || passwordInput == null) {
            return;
        }

        if (requestRadio.isChecked()) {
            JniAdExt.onRequestElevation();
        } else {
            String user = userInput.getText();
            String password = passwordInput.getText();
            JniAdExt.onRequestElevationWithCredentials(user == null ? "" : user, password == null ? "" : password);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = resolveArgs(savedInstanceState);
        requestAllowed = args.getBoolean("skey_elevate_request_allowed");
        credentialsAllowed = args.getBoolean("skey_elevate_credentials_allowed");
        useRequest = args.getBoolean("skey_elevate_use_request");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (userInput != null) {
            userInput.release();
        }
        if (passwordInput != null) {
            passwordInput.release();
        }

        requestRadio = null;
        credentialsRadio = null;
        userInput = null;
        passwordInput = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("skey_elevate_request_allowed", requestAllowed);
        outState.putBoolean("skey_elevate_credentials_allowed", credentialsAllowed);
        outState.putBoolean("skey_elevate_use_request", requestRadio != null ? requestRadio.isChecked() : useRequest);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = requireActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();

        builder.setTitle(JniAdExt.getStringResource("ad.dlg.elevation.title"));
        builder.setIcon(R.drawable.ic_dialog_elevate_red);

        View view = inflater.inflate(R.layout.fragment_dialog_elevate_request, null);

        requestRadio = view.findViewById(R.id.dialog_elevate_radio_request);
        credentialsRadio = view.findViewById(R.id.dialog_elevate_radio_credentials);
        userInput = view.findViewById(R.id.dialog_elevate_user);
        passwordInput = view.findViewById(R.id.dialog_elevate_password);

        requestRadio.setText(JniAdExt.getStringResource("ad.dlg.elevation.request"));
        credentialsRadio.setText(JniAdExt.getStringResource("ad.dlg.elevation.credentials"));
        userInput.setHint(JniAdExt.getStringResource("ad.dlg.elevation.user"));
        passwordInput.setHint(JniAdExt.getStringResource("ad.dlg.elevation.password"));

        // Without the remote's consent to requests only the credentials remain.
        ViewHelper.setViewEnabled(requestRadio, requestAllowed);
        ViewHelper.setViewEnabled(credentialsRadio, credentialsAllowed);
        boolean request = requestAllowed && (useRequest || !credentialsAllowed);
        requestRadio.setChecked(request);
        credentialsRadio.setChecked(!request);

        View.OnClickListener radioListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateInputs();
            }
        };
        requestRadio.setOnClickListener(radioListener);
        credentialsRadio.setOnClickListener(radioListener);
        updateInputs();

        builder.setView(view);

        builder.setPositiveButton(JniAdExt.getStringResource("ad.dlg.ok"), (dialog, id) -> submit());
        // cancel() reaches onCancel, as the back key does
        builder.setNegativeButton(JniAdExt.getStringResource("ad.dlg.cancel"), (dialog, id) -> dialog.cancel());

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
