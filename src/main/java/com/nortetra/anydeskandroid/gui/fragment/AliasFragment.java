/*
 * Runs a dialog where the user types an alias, sees whether it is free and claims it. Each text
 * change runs checkAlias, which validates locally and schedules a query on a background
 * HandlerThread one second later, restarting that delay on every keystroke. The handler calls
 * JniAdExt.queryAlias, and the answer comes back through aliasCallback, moved to the main thread,
 * where setAliasState toggles the status texts, the claim button and the input. Claiming calls
 * JniAdExt.registerAlias; on success the dialog is dismissed and the parent's
 * AliasRegisterListener is told. The handler thread and the native listener exist only between
 * onStart and onStop.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroid.gui.MessageType;
import com.nortetra.anydeskandroid.gui.element.AdEditText;
import com.nortetra.anydeskandroid.gui.element.SpeechInputHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

import app.dialog.BaseDialogFragment;
import app.input.SettingKey;

public class AliasFragment extends BaseDialogFragment {
    private TextView availableText;
    private TextView takenText;
    private TextView invalidText;
    private TextView registerFailedText;
    private AdEditText aliasInput;
    private Button claimButton;
    private AliasRegisterListener registerListener;
    private HandlerThread handlerThread;
    private Handler handler;

    /**
     * Submit goes straight to registerAlias, which checks only the local character rule and not
     * the queried availability.
     */
    private final AdEditText.TextListener inputListener = new AdEditText.TextListener() {
        @Override
        public void onTextChanged(String text) {
            checkAlias();
        }

        @Override
        public boolean onSubmit(String text) {
            registerAlias(getAlias());
            return true;
        }
    };

    public interface AliasRegisterListener {
        /**
         * onRegister forwards to onAliasRegistered by default, so an implementer may override
         * either one.
         */
        default void onRegister(String alias) { onAliasRegistered(alias); }

        default void onAliasRegistered(String alias) {}
    }

    /**
     * undef hides every status text and disables claiming, and registering also locks the input
     * until the result arrives.
     */
    private enum AliasState {
        aliasState_undef,
        aliasState_invalid,
        aliasState_available,
        aliasState_taken,
        aliasState_registering,
        aliasState_regfail

    }

    private String getAlias() {
        if (aliasInput == null) {
            return null;
        }
        return aliasInput.getText();
    }

    /**
     * Valid means non-empty and made only of ASCII letters, digits, '-', '.' and '_'. For example,
     * "my.pc-1" strips to "" and is valid, while "my pc" leaves " " and is invalid.
     */
    private boolean isValidAlias(String alias) {
        if (alias == null || alias.isEmpty()) {
            return false;
        }
        String inv = alias.replaceAll("[-._0-9a-zA-Z]", "");
        return inv.isEmpty();
    }

    private void checkAlias() {
        String alias = getAlias();
        if (alias == null || alias.isEmpty()) {
            setAliasState(AliasState.aliasState_undef);
            return;
        }

        if (!this.isValidAlias(getAlias())) {
            setAliasState(AliasState.aliasState_invalid);
            return;
        }

        // set undef until we get the actual state
        setAliasState(AliasState.aliasState_undef);

        Handler handler = this.handler;
        // The handler is null outside onStart..onStop, so no query is scheduled then; onStart
        // calls checkAlias again.
        if (handler == null) {
            return;
        }
        // Removing pending messages before posting debounces the query: typing "abc" quickly leads
        // to one query about 1000 ms after the last key.
        handler.removeMessages(MessageType.MSG_QUERY_ALIAS.getCode());
        handler.sendEmptyMessageDelayed(MessageType.MSG_QUERY_ALIAS.getCode(), 1000);
    }

    private void registerAlias(String alias) {
        if (!this.isValidAlias(alias)) {
            setAliasState(AliasState.aliasState_invalid);
            return;
        }

        // This disables both the input and the claim button until onAliasRegistered reports back.
        setAliasState(AliasState.aliasState_registering);
        JniAdExt.registerAlias(alias);
    }

    private void setAliasState(AliasState state) {
        View claimButton = this.claimButton;
        View availableText = this.availableText;
        View takenText = this.takenText;
        View invalidText = this.invalidText;
        View registerFailedText = this.registerFailedText;
        AdEditText aliasInput = this.aliasInput;

        if (claimButton == null || availableText == null || takenText == null || registerFailedText == null || aliasInput == null) {
            return;
        }

        // INVISIBLE rather than GONE keeps the layout from shifting between states. The claim
        // button is enabled only in the available state.
        claimButton.setEnabled(state == AliasState.aliasState_available);
        availableText.setVisibility((state == AliasState.aliasState_available) ? View.VISIBLE : View.INVISIBLE);
        takenText.setVisibility((state == AliasState.aliasState_taken) ? View.VISIBLE : View.INVISIBLE);
        invalidText.setVisibility((state == AliasState.aliasState_invalid) ? View.VISIBLE : View.INVISIBLE);
        registerFailedText.setVisibility((state == AliasState.aliasState_regfail) ? View.VISIBLE : View.INVISIBLE);
        aliasInput.setEnabled(state != AliasState.aliasState_registering);
    }

    public static AliasFragment newInstance() {
        return new AliasFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the parent fragment does not implement
        // AliasRegisterListener.
        this.registerListener = (AliasRegisterListener) requireParentFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Assumes onCreateDialog has already set aliasInput.
        aliasInput.release();
        aliasInput = null;
        registerListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new thread is created on each start. The message reads the alias when it is handled,
        // so the query uses the text as it stands when the delay expires, checked again for
        // validity.
        this.handlerThread = new HandlerThread("aliasHT");
        this.handlerThread.start();
        handler = new Handler(this.handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg == null || msg.what != MessageType.MSG_QUERY_ALIAS.getCode()) {
                    return;
                }
                String alias = getAlias();
                if (isValidAlias(alias)) {
                    JniAdExt.queryAlias(alias);
                }
            }
        };

        // The listener is registered before the first check so the answer to that query can be
        // received.
        JniAdExt.setAliasListener(this.aliasCallback);
        checkAlias();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering first stops callbacks; quitting the looper drops any delayed query still
        // pending.
        JniAdExt.setAliasListener(null);
        if (this.handlerThread != null) {
            this.handlerThread.quit();
            this.handlerThread = null;
        }
        this.handler = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity act = requireActivity();
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(act);
        dlgBuilder.setTitle(JniAdExt.getLocalizedString("ad.alias.title"));

        LayoutInflater inflater = act.getLayoutInflater();
        View layout = inflater.inflate(R.layout.fragment_dialog_alias, null);

        this.availableText = layout.findViewById(R.id.dialog_alias_state_available);
        this.takenText = layout.findViewById(R.id.dialog_alias_state_taken);
        this.invalidText = layout.findViewById(R.id.dialog_alias_state_invalid);
        this.registerFailedText = layout.findViewById(R.id.dialog_alias_state_regfail);
        TextView aliasInfo = layout.findViewById(R.id.dialog_alias_msg);
        this.aliasInput = layout.findViewById(R.id.dialog_alias_input);
        this.claimButton = layout.findViewById(R.id.dialog_alias_btn_pos);
        Button cancelButton = layout.findViewById(R.id.dialog_alias_btn_neg);

        this.availableText.setText(JniAdExt.getLocalizedString("ad.alias.free"));
        this.takenText.setText(JniAdExt.getLocalizedString("ad.alias.taken"));
        this.invalidText.setText(JniAdExt.getLocalizedString("ad.alias.invalid"));
        aliasInfo.setText(JniAdExt.getLocalizedString("ad.inst.alias.description1") + " " + JniAdExt.getLocalizedString("ad.inst.alias.description2"));
        // The input is set without notifying listeners, so no query is scheduled before the dialog
        // is shown. onStart calls checkAlias for the first check.
        this.aliasInput.setTextWithSelection("", /*notifyListeners*/false);
        this.claimButton.setText(JniAdExt.getLocalizedString("ad.alias.claim_alias"));
        cancelButton.setText(JniAdExt.getLocalizedString("ad.dlg.cancel"));

        this.claimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String alias = getAlias();
                registerAlias(alias);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = getDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        SpeechInputHelper.attachSpeechInput(this, this.aliasInput);
        // This only strips line breaks and tabs; allowed characters are enforced by isValidAlias.
        this.aliasInput.setFilter("[\r\n\t]");
        this.aliasInput.setTextListener(this.inputListener);
        dlgBuilder.setView(layout);
        Dialog dlg = dlgBuilder.create();
        dlg.setCanceledOnTouchOutside(false);
        return dlg;
    }

    private final JniAdExt.AliasListener aliasCallback = new JniAdExt.AliasListener() {
        @Override
        public void onAliasQueried(boolean available, String uid) {
            AppUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (uid == null || uid.isEmpty()) {
                        return;
                    }
                    if (!uid.replaceAll("@ad$", "").equals(getAlias())) {
                        return; // alias not applicable
                    }
                    setAliasState(available ? AliasState.aliasState_available : AliasState.aliasState_taken);
                }
            });
        }

        @Override
        public void onAliasRegistered(boolean failed, String errorMessage, String alias) {
            AppUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (failed) {
                        // alias register attempt failed
                        registerFailedText.setText(String.format(JniAdExt.getLocalizedString("ad.alias.already_registered"), JniAdExt.getConfigString(SettingKey.KEY_ALIAS)));
                        setAliasState(AliasState.aliasState_regfail);
                    } else {
                        Dialog dialog = getDialog();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        AliasRegisterListener listener = registerListener;
                        if (listener != null) {
                            listener.onRegister(alias);
                        }
                    }
                }
            });
        }
    };
}
