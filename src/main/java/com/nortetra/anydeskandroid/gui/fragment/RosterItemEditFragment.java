package com.nortetra.anydeskandroid.gui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.nortetra.anydeskandroid.gui.element.AdEditText;
import com.nortetra.anydeskandroid.gui.element.SpeechInputHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

import app.dialog.BaseDialogFragment;

/**
 * Fragment to edit an address book item.
 */
public class RosterItemEditFragment extends BaseDialogFragment
{
    // -------------------------------------------------------------------------------------------
    private final static String skey_edit_roster_item_id = "skey_edit_roster_item_id";
    private final static String skey_edit_roster_item_name = "skey_edit_roster_item_name";
    private final static String skey_edit_roster_item_cid = "skey_edit_roster_item_cid";
    private final static String skey_edit_roster_item_alias = "skey_edit_roster_item_alias";
    private final static String skey_edit_roster_item_hostname = "skey_edit_roster_item_hostname";
    private final static String skey_edit_roster_item_comment = "skey_edit_roster_item_comment";

    // -------------------------------------------------------------------------------------------
    /**
     * Creates a new instance of {@link RosterItemEditFragment}.
     * @param id The id of the roster item to edit.
     * @param name The name of the roster item to edit.
     * @param cid The cid of the roster item to edit.
     * @param alias The alias of the roster item to edit.
     * @param hostname The hostname of the roster item to edit.
     * @param comment The comment of the roster item to edit.
     * @return A new instance of {@link RosterItemEditFragment}.
     */
    public static RosterItemEditFragment newInstance(long id, String name, long cid, String alias, String hostname, String comment)
    {
        RosterItemEditFragment fragment = new RosterItemEditFragment();

        Bundle args = new Bundle();
        // Ids are stored as longs; only the name can be edited, the other values pass through
        // unchanged.
        args.putLong(skey_edit_roster_item_id, id);
        args.putString(skey_edit_roster_item_name, name);
        args.putLong(skey_edit_roster_item_cid, cid);
        args.putString(skey_edit_roster_item_alias, alias);
        args.putString(skey_edit_roster_item_hostname, hostname);
        args.putString(skey_edit_roster_item_comment, comment);
        fragment.setArguments(args);

        return fragment;
    }

    // -------------------------------------------------------------------------------------------
    /**
     * Callback interface for the {@link RosterItemEditFragment}.
     */
    public interface RosterItemEditCallback {
        /**
         * Called when a user has submitted the edit dialog.
         * @param rosterItemId The id of a roster item.
         * @param name The name of a roster item.
         * @param cid The cid of a roster item.
         * @param alias The alias of a roster item.
         * @param hostname The hostname of a roster item.
         * @param comment The comment of a roster item.
         */
        void onRosterItemEdited(long rosterItemId, String name, long cid, String alias, String hostname, String comment);
    }

    // -------------------------------------------------------------------------------------------
    private long itemId;
    private String alias;
    private String comment;
    private String hostname;
    private long cid;
    private AdEditText nameInput;
    private String initialName;
    private RosterItemEditCallback callback;

    // -------------------------------------------------------------------------------------------
    // BaseDialogFragment

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        callback = (RosterItemEditCallback) requireParentFragment();

        Bundle args = resolveArgs(savedInstanceState);
        // getLong gives 0 if the key is missing, so 0 cannot be told apart from a real id of 0.
        itemId = args.getLong(skey_edit_roster_item_id);
        initialName = args.getString(skey_edit_roster_item_name);
        if (initialName == null) {
            initialName = "";
        }
        cid = args.getLong(skey_edit_roster_item_cid);
        alias = args.getString(skey_edit_roster_item_alias);
        if (alias == null) {
            alias = "";
        }
        hostname = args.getString(skey_edit_roster_item_hostname);
        if (hostname == null) {
            hostname = "";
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
        nameInput.release();
        nameInput = null;
        callback = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Every value is saved, not only the name, so a re-created dialog still edits the same
        // item.
        outState.putLong(skey_edit_roster_item_id, itemId);
        String name = nameInput != null ? nameInput.getText() : initialName;
        outState.putString(skey_edit_roster_item_name, (name != null) ? name : "");
        outState.putLong(skey_edit_roster_item_cid, cid);
        outState.putString(skey_edit_roster_item_alias, alias);
        outState.putString(skey_edit_roster_item_hostname, hostname);
        outState.putString(skey_edit_roster_item_comment, comment);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Activity act = requireActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(act);

        // Get layout inflater
        LayoutInflater inflater = act.getLayoutInflater();

        // Set the title
        builder.setTitle(JniAdExt.getString("ad.connect.sd.tile.rename"));

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.fragment_dialog_roster_item_edit, null);
        nameInput = view.findViewById(R.id.abook_roster_item_edit_name_input);

        SpeechInputHelper.attachSpeechInput(this, nameInput);

        nameInput.setFilter("[;,\r\n]");
        nameInput.setTextListener(textListener);
        // The initial name is put in with the selection flag false.
        nameInput.setTextWithSelection(initialName, false);

        builder.setView(view);

        builder.setPositiveButton(JniAdExt.getString("ad.dlg.ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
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
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    // -------------------------------------------------------------------------------------------
    // Private

    private void submitItem() {
        if (nameInput == null) {
            return;
        }
        String name = nameInput.getText();
        if (name == null) {
            return;
        }
        name = name.replaceAll("[;,\r\n]", "");
        if (callback != null) {
            // The name is the only value the user can change; the id, cid, alias, hostname and
            // comment go back exactly as they were loaded.
            callback.onRosterItemEdited(itemId, name, cid, alias, hostname, comment);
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
            if (dialog != null) {
                dialog.dismiss();
            }
            submitItem();
            return true;
        }
    };
}
