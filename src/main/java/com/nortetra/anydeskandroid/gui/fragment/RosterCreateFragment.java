/*
 * Asks for the name of a new roster in an alert dialog and hands the cleaned name to the parent
 * fragment's onRosterNameEntered. The starting text comes from the arguments set by newInstance,
 * or from saved state under the same key. onSaveInstanceState writes the current input back, so a
 * recreated dialog shows what was typed. The OK button and a keyboard submit both end in
 * submitName, which drops semicolons, commas, carriage returns and newlines before calling back.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.nortetra.anydeskandroid.gui.element.AdEditText;
import com.nortetra.anydeskandroid.gui.element.SpeechInputHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

import app.dialog.BaseDialogFragment;

/**
 * Fragment to enter the name of a new address book roster.
 */
public class RosterCreateFragment extends BaseDialogFragment
{
    // -------------------------------------------------------------------------------------------
    private static final String skey_edit_roster_name = "skey_edit_roster_name";

    // -------------------------------------------------------------------------------------------
    /**
     * Creates a new instance of {@link RosterCreateFragment}.
     * @param initialName The initial name of the roster to create.
     * @return A new instance of {@link RosterCreateFragment}.
     */
    public static RosterCreateFragment newInstance(String initialName)
    {
        RosterCreateFragment fragment = new RosterCreateFragment();

        Bundle args = new Bundle();
        args.putString(skey_edit_roster_name, initialName);
        fragment.setArguments(args);

        return fragment;
    }

    // -------------------------------------------------------------------------------------------
    /**
     * Callback interface for the {@link RosterCreateFragment}.
     */
    public interface RosterNameCallback {
        /**
         * Called with the entered roster name when the dialog is confirmed.
         * @param name The roster name to set.
         */
        void onRosterNameEntered(String name);
    }

    // -------------------------------------------------------------------------------------------
    private AdEditText nameInput;
    /**
     * This is the parent fragment, cast in onCreate and cleared in onDestroy; submitName skips the
     * call once it is null.
     */
    private RosterNameCallback callback;
    /**
     * Never null after onCreate, because it falls back to an empty string.
     */
    private String initialName;

    // -------------------------------------------------------------------------------------------
    // BaseDialogFragment

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The parent must implement RosterNameCallback, or this cast throws ClassCastException.
        callback = (RosterNameCallback) requireParentFragment();

        initialName = resolveArgs(savedInstanceState).getString(skey_edit_roster_name);
        if (initialName == null) {
            initialName = "";
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Assumes onCreateDialog has run, since nameInput is released without a null check.
        nameInput.release();
        nameInput = null;
        callback = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Falls back to initialName when the dialog view was never built.
        String name = nameInput != null ? nameInput.getText() : initialName;
        // Saves what the user is currently typing, not the initial name, under the same key that
        // onCreate reads.
        outState.putString(skey_edit_roster_name, (name != null) ? name : "");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Activity act = requireActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(act);

        // Get layout inflater
        LayoutInflater inflater = act.getLayoutInflater();

        // Set the title
        builder.setTitle(JniAdExt.getString("ad.abook.menu.add"));

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.fragment_dialog_roster_create, null);
        TextView title = view.findViewById(R.id.abook_roster_create_name_input_title);
        nameInput = view.findViewById(R.id.abook_roster_create_name_input);
        title.setText(JniAdExt.getString("ad.abook.dlg.new_name"));
        // This is the same pattern that submitName strips with replaceAll.
        nameInput.setFilter("[;,\r\n]");
        nameInput.setTextListener(textListener);
        nameInput.setTextWithSelection(initialName, false);

        SpeechInputHelper.attachSpeechInput(this, nameInput);

        builder.setView(view);

        // An AlertDialog closes itself after a button click, so only submitName is needed here.
        builder.setPositiveButton(JniAdExt.getString("ad.dlg.ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                submitName();
            }
        });
        builder.setNegativeButton(JniAdExt.getString("ad.dlg.cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                Dialog dlg = getDialog();
                if (dlg != null) {
                    dlg.cancel();
                }
            }
        });

        Dialog dialog = builder.create();
        // A tap outside does not close this dialog, so typed text stays until OK or Cancel.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    // -------------------------------------------------------------------------------------------
    // Private

    private void submitName() {
        if (nameInput == null) { return; }
        String name = nameInput.getText();
        // A null text returns without calling back; an empty or fully stripped name such as ",;"
        // is still passed on as an empty string.
        if (name == null) { return; }
        // Example: "Team; East" becomes "Team East".
        name = name.replaceAll("[;,\r\n]", "");
        // callback is null after onDestroy, in which case the name is dropped.
        if (callback != null) {
            callback.onRosterNameEntered(name);
        }
    }

    // -------------------------------------------------------------------------------------------
    private final AdEditText.TextListener textListener = new AdEditText.TextListener() {
        @Override
        public void onTextChanged(String text) {
        }

        @Override
        public boolean onSubmit(String text) {
            Dialog dialog = getDialog();
            // A keyboard submit does not close the dialog the way the buttons do, so the dialog is
            // dismissed here before submitting.
            if (dialog != null) {
                dialog.dismiss();
            }
            submitName();
            return true;
        }
    };
}
