/*
 * Collects a name and an address for a new address book item in an alert dialog. It passes them,
 * with a comment, to the parent fragment's onRosterItemCreated. Values start as empty strings from
 * newInstance, or as saved text from an earlier instance. onStart copies them into the inputs once
 * and then nulls initialName and initialAddress, so later starts keep the current text. The
 * comment has no input of its own and is only carried from the arguments, through saved state, to
 * the callback. On submit, both name and address lose semicolons, commas, carriage returns and
 * newlines.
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
 * Fragment to create a new address book item.
 */
public class RosterItemCreateFragment extends BaseDialogFragment
{
    // -------------------------------------------------------------------------------------------
    private final static String skey_edit_roster_item_name = "skey_edit_roster_item_name";
    /**
     * Each key serves both the newInstance arguments and the saved state that onCreate reads back
     * through resolveArgs.
     */
    private final static String skey_edit_roster_item_addr = "skey_edit_roster_item_addr";
    private final static String skey_edit_roster_item_comment = "skey_edit_roster_item_comment";

    // -------------------------------------------------------------------------------------------
    /**
     * Creates a new instance of {@link RosterItemCreateFragment}.
     * @return A new instance of {@link RosterItemCreateFragment}.
     */
    public static RosterItemCreateFragment newInstance()
    {
        RosterItemCreateFragment fragment = new RosterItemCreateFragment();

        Bundle args = new Bundle();
        args.putString(skey_edit_roster_item_name, "");
        args.putString(skey_edit_roster_item_addr, "");
        args.putString(skey_edit_roster_item_comment, "");
        fragment.setArguments(args);

        return fragment;
    }

    // -------------------------------------------------------------------------------------------
    /**
     * Callback interface for the {@link RosterItemCreateFragment}.
     */
    public interface RosterItemCreateCallback {
        /**
         * Called when a user has submitted the create dialog.
         * @param name The name of the new item.
         * @param address The address of the new item.
         * @param comment The comment of the new item.
         */
        void onRosterItemCreated(String name, String address, String comment);
    }

    // -------------------------------------------------------------------------------------------
    private String comment;
    private AdEditText nameInput;
    private AdEditText addressInput;
    /**
     * Pending text for nameInput: it is set in onCreate, then applied and nulled on the first
     * onStart, so null means it was already applied.
     */
    private String initialName;
    private String initialAddress;
    /**
     * This is the parent fragment, cast in onCreate and cleared in onDestroy; submitItem skips the
     * call once it is null.
     */
    private RosterItemCreateCallback callback;

    // -------------------------------------------------------------------------------------------
    // BaseDialogFragment

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The parent must implement RosterItemCreateCallback, or this cast throws
        // ClassCastException.
        callback = (RosterItemCreateCallback) requireParentFragment();

        // Each value falls back to an empty string, so none of the three is null after onCreate.
        Bundle args = resolveArgs(savedInstanceState);
        initialName = args.getString(skey_edit_roster_item_name);
        if (initialName == null) {
            initialName = "";
        }
        initialAddress = args.getString(skey_edit_roster_item_addr);
        if (initialAddress == null) {
            initialAddress = "";
        }
        comment = args.getString(skey_edit_roster_item_comment);
        if (comment == null) {
            comment = "";
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Expects onCreateDialog to have created both inputs, since they are released without null
        // checks.
        nameInput.release();
        addressInput.release();
        nameInput = null;
        addressInput = null;
        callback = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Both fields are saved because onCreateDialog does not fill them; onStart restores them from
        // initialName and initialAddress.
        String text = nameInput != null ? nameInput.getText() : initialName;
        // With no input view, initialName may already be null after onStart, and this check saves
        // an empty string instead. With the view, the typed text is saved; e.g. Office typed
        // before a rotation comes back as Office.
        if (text == null) {
            text = "";
        }
        outState.putString(skey_edit_roster_item_name, text);

        text = addressInput != null ? addressInput.getText() : initialAddress;
        if (text == null) {
            text = "";
        }
        outState.putString(skey_edit_roster_item_addr, text);
        // The comment is saved unchanged; onCreate made it non-null.
        outState.putString(skey_edit_roster_item_comment, comment);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Text is set in onStart, not onCreateDialog, and only on the first start, so a fragment that
        // comes back keeps what was typed.
        if ((nameInput != null) && (initialName != null)) {
            // Example: a recreated fragment with the saved name Office shows Office here, and the
            // next onStart finds initialName null and leaves the field alone.
            nameInput.setTextWithSelection(initialName, false);
            initialName = null;
        }
        if ((addressInput != null) && (initialAddress != null)) {
            addressInput.setTextWithSelection(initialAddress, false);
            initialAddress = null;
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Activity act = requireActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(act);

        // Get layout inflater
        LayoutInflater inflater = act.getLayoutInflater();

        // Set the title
        builder.setTitle(JniAdExt.getString("ad.abook.menu.add_item"));

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.fragment_dialog_roster_item_create, null);
        TextView nameInputTitle = view.findViewById(R.id.abook_roster_item_create_name_input_title);
        TextView addressInputTitle = view.findViewById(R.id.abook_roster_item_create_addr_input_title);
        nameInput = view.findViewById(R.id.abook_roster_item_create_name_input);
        addressInput = view.findViewById(R.id.abook_roster_item_create_addr_input);

        nameInputTitle.setText(JniAdExt.getString("ad.abook.dlg.new_name"));
        addressInputTitle.setText(JniAdExt.getString("ad.abook.dlg.new_addr"));

        // This is the same pattern that submitItem strips with replaceAll.
        nameInput.setFilter("[;,\r\n]");
        addressInput.setFilter("[;,\r\n]");
        // Only addressInput gets textListener, so a keyboard submit from the address field runs
        // submitItem.
        addressInput.setTextListener(textListener);

        SpeechInputHelper.attachSpeechInput(this, nameInput);
        SpeechInputHelper.attachSpeechInput(this, addressInput);

        builder.setView(view);

        builder.setPositiveButton(JniAdExt.getString("ad.dlg.ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // An AlertDialog closes itself after a button click, so only submitItem is needed
                // here.
                submitItem();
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

    private void submitItem() {
        // A missing input or a null text returns without calling back; empty strings are still
        // passed on.
        if (nameInput == null) {
            return;
        }
        if (addressInput == null) {
            return;
        }
        String name = nameInput.getText();
        if (name == null) {
            return;
        }
        String address = addressInput.getText();
        if (address == null) {
            return;
        }
        // Example: the name "Lab, 2" becomes "Lab 2".
        name = name.replaceAll("[;,\r\n]", "");
        address = address.replaceAll("[;,\r\n]", "");

        // callback is null after onDestroy, in which case the item is dropped.
        if (callback != null) {
            callback.onRosterItemCreated(name, address, comment);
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
            // The dialog is dismissed first, because a keyboard submit does not close it the way
            // the OK button does.
            if (dialog != null) {
                dialog.dismiss();
            }
            submitItem();
            return true;
        }
    };
}
