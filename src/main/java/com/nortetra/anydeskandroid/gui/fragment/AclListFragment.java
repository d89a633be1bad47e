/*
 * Shows a list of access-control strings in a dialog, lets the user add, edit and remove entries,
 * and hands the whole list to the parent fragment when OK is pressed. The full list lives in
 * aclList, which starts as a sorted copy of the newInstance argument and is kept across recreation
 * under the "skey_list" bundle key. aclModel holds the filtered view that the RecyclerView adapter
 * shows, and every change to aclList ends with aclModel.onFilterReset so that view is rebuilt.
 * Typing filters, and submitting or the new-item button adds the typed text. A long press opens an
 * edit/remove menu, and edits come back through onTextEntered. The parent fragment must implement
 * AclSaveListener, because onCreate casts it.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.TooltipCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetra.anydeskandroid.DialogHelper;
import com.nortetra.anydeskandroid.PlatformSupport;
import com.nortetra.anydeskandroid.StringFilterList;
import com.nortetra.anydeskandroid.gui.element.AclAdapter;
import com.nortetra.anydeskandroid.gui.element.AdEditText;
import com.nortetra.anydeskandroid.gui.element.SpeechInputHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.dialog.BaseDialogFragment;

public class AclListFragment extends BaseDialogFragment implements TextInputDialog.ResultListener {
    private DialogHelper configEditor;
    private AdEditText searchEdit;
    private View newItemButton;
    private ArrayList<String> aclList;
    private AclSaveListener saveListener;
    /**
     * The position handed over is a position in the filtered list shown by the adapter, not in
     * aclList.
     */
    private AclAdapter.OnItemLongClickListener itemClickListener = (view, position) -> showItemMenu(view, position);
    private AclAdapter adapter;

    /**
     * The search field is also the input for new entries: each change narrows the visible list,
     * and submit adds the current text as an item.
     */
    private final AdEditText.TextListener searchListener = new AdEditText.TextListener() {
        @Override
        public void onTextChanged(String text) {
            aclModel.setFilter(text);
        }

        @Override
        public boolean onSubmit(String text) {
            addItem();
            return true;
        }
    };

    /**
     * A filtered view over aclList: onFilterReset empties it, refills it from the full list
     * through addFiltered and then refreshes the adapter.
     */
    private final StringFilterList aclModel = new StringFilterList() {
        @Override
        public void onFilterReset() {
            clear();
            addFiltered(aclList);
            onItemsChanged();
        }

        @Override
        public void onItemsChanged() {
            // onCreate calls onFilterReset before onCreateDialog has built the adapter, so there
            // can be nothing to notify yet.
            if (adapter == null) {
                return;
            }
            adapter.notifyDataSetChanged();
        }
    };

    private void editItem(int position) {
        final ArrayList<String> items = aclModel.getItems();
        if (items == null) {
            return;
        }
        // The position is a filtered position; onTextEntered needs an index into aclList, so the
        // item is looked up there.
        String item = items.get(position);
        ArrayList<String> allItems = this.aclList;
        // configEditor and aclList are null after onDestroy, so a late menu click does nothing.
        if (configEditor == null || allItems == null) {
            return;
        }
        // the index in aclList is passed as descriptor and comes back in onTextEntered
        configEditor.showTextSettingsDialog(JniAdExt.getLocalizedString("ad.cfg.sec.acl.edit"), Integer.toString(allItems.indexOf(item)), item, InputType.TYPE_CLASS_TEXT, "[\r\n\t,;: ]");
    }

    /**
     * The caller's array is sorted in place, so the argument itself is reordered, then copied into
     * the bundle. For example {"b", "a"} is stored as ["a", "b"]; a null array is stored as an
     * empty list.
     */
    public static AclListFragment newInstance(String[] aclList) {
        AclListFragment fragment = new AclListFragment();
        Bundle args = new Bundle();

        if (aclList != null) {
            Arrays.sort(aclList);
        }
        ArrayList<String> sortedList = new ArrayList<String>();
        if (aclList != null) {
            for (String s : aclList) {
                sortedList.add(s);
            }
        }

        args.putStringArrayList("skey_list", sortedList);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds the typed text to the end of aclList, so new items are appended rather than sorted in.
     * The field is cleared before the duplicate check, so a duplicate also empties the input.
     * Clearing does not notify listeners, so onTextChanged does not run for it.
     */
    private void addItem() {
        AdEditText edit = this.searchEdit;
        if (edit == null) {
            return;
        }
        String text = edit.getText();
        if (text == null || text.isEmpty()) {
            return;
        }

        ArrayList<String> items = this.aclList;
        if (items == null) {
            return;
        }

        edit.setTextWithSelection("", /*notifyListeners*/false);
        boolean exists = items.contains(text);
        if (exists) {
            return; // item already added
        }

        items.add(text);
        aclModel.onFilterReset();
    }

    /**
     * Hands the listener a new list filled from aclList, so what it receives does not change with
     * later edits or with onDestroy nulling aclList.
     */
    private void saveList() {
        if (this.saveListener == null) {
            return;
        }
        ArrayList<String> items = this.aclList;
        if (items == null) {
            return;
        }
        List<String> list = new ArrayList<>();
        list.addAll(items);

        // notify caller
        this.saveListener.onSave(list);
    }

    /**
     * Removes by value: the string at the filtered position is looked up, then the first equal
     * element is removed from aclList. This way the index difference between the filtered and the
     * full list does not matter.
     */
    private void removeItem(int position) {

        // get the items of the GUI model
        final ArrayList<String> filteredItems = aclModel.getItems();
        if (filteredItems == null) {
            return;
        }

        // get the items of the caller model
        ArrayList<String> callerItems = this.aclList;
        if (callerItems == null) {
            return;
        }

        // remove the selected item
        String item = filteredItems.get(position);
        callerItems.remove(item);

        aclModel.onFilterReset();
    }

    /**
     * The inflated menu titles are replaced with localized strings. MenuItem.setContentDescription
     * exists only from API 26, hence the version check next to the platform condition.
     */
    private void showItemMenu(View view, int position) {
        PopupMenu popupMenu = new PopupMenu(requireContext(), view);
        popupMenu.setOnMenuItemClickListener((item) -> {
            int itemId = item.getItemId();
            if (itemId == R.id.acl_action_edit) {
                editItem(position);
                return true;
            } else if (itemId == R.id.acl_action_remove) {
                removeItem(position);
                return true;
            }
            return false;
        });
        popupMenu.inflate(R.menu.menu_acl_item);
        popupMenu.getMenu().findItem(R.id.acl_action_edit).setTitle(JniAdExt.getLocalizedString("ad.cfg.sec.acl.edit"));
        popupMenu.getMenu().findItem(R.id.acl_action_remove).setTitle(JniAdExt.getLocalizedString("ad.cfg.sec.acl.remove"));
        if (PlatformSupport.isRestricted() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
            popupMenu.getMenu().findItem(R.id.acl_action_edit).setContentDescription("acl_action_edit");
            popupMenu.getMenu().findItem(R.id.acl_action_remove).setContentDescription("acl_action_remove");
        }
        popupMenu.show();
    }

    // ----------------- life cycle --------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The cast throws ClassCastException if the parent fragment does not implement
        // AclSaveListener.
        super.onCreate(savedInstanceState);
        this.saveListener = (AclSaveListener) requireParentFragment();
        this.configEditor = new DialogHelper(getChildFragmentManager());
        Bundle args = resolveArgs(savedInstanceState);
        // This is the same key that onSaveInstanceState writes and newInstance stores, so pending
        // edits survive recreation. A missing list becomes empty so later methods can rely on it.
        this.aclList = args.getStringArrayList("skey_list");
        if (this.aclList == null) {
            this.aclList = new ArrayList<>();
        }
        // This fills the filtered model before onCreateDialog hands its items to the adapter.
        this.aclModel.onFilterReset();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.searchEdit != null) {
            this.searchEdit.release();
        }
        if (this.configEditor != null) {
            this.configEditor.releaseFragmentManager();
        }
        this.configEditor = null;
        this.saveListener = null;
        this.searchEdit = null;
        this.aclList = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current full list, including edits not yet confirmed with OK.
        super.onSaveInstanceState(outState);
        if (this.aclList != null) {
            outState.putStringArrayList("skey_list", this.aclList);
        }
    }

    @Override
    public void onTextEntered(String valueDescriptor, String value) {
        try {
            ArrayList<String> items = this.aclList;
            if (items == null) {
                return;
            }
            int index = Integer.parseInt(valueDescriptor);
            if (index < 0 || index >= items.size()) {
                return;
            }
            items.set(index, value);
            aclModel.onFilterReset();
        } catch (Throwable ignored) {
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity act = requireActivity();

        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(act);
        dlgBuilder.setTitle(JniAdExt.getLocalizedString("ad.cfg.sec.acl"));

        LayoutInflater inflater = act.getLayoutInflater();
        View layout = inflater.inflate(R.layout.fragment_dialog_acl_list, null);
        this.searchEdit = layout.findViewById(R.id.dialog_acl_list_search_layout);
        this.newItemButton = layout.findViewById(R.id.dialog_acl_list_new_item_btn);
        RecyclerView itemsView = layout.findViewById(R.id.dialog_acl_list_items_view);

        // The adapter is built on the list aclModel.getItems() returns, and onItemsChanged
        // notifies it after each reset.
        this.adapter = new AclAdapter(this.aclModel.getItems());
        this.adapter.setListener(itemClickListener);
        itemsView.setAdapter(this.adapter);

        itemsView.setLayoutManager(new LinearLayoutManager(getContext()));

        SpeechInputHelper.attachSpeechInput(this, this.searchEdit);
        // The edit dialog's pattern in editItem also contains a space, which this one does not.
        this.searchEdit.setFilter("[\r\n\t,;:]");
        this.searchEdit.setTextListener(this.searchListener);
        TooltipCompat.setTooltipText(this.newItemButton, JniAdExt.getLocalizedString("ad.cfg.sec.acl.hint"));
        this.newItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addItem();
            }
        });

        dlgBuilder.setView(layout);

        // Only the OK button calls saveList; closing the dialog any other way leaves the parent's
        // list unchanged.
        dlgBuilder.setPositiveButton(JniAdExt.getLocalizedString("ad.dlg.ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveList();
            }
        });

        Dialog dlg = dlgBuilder.create();
        // This keeps a stray touch outside the dialog from closing it and dropping the edits.
        dlg.setCanceledOnTouchOutside(false);
        return dlg;
    }

    /**
     * Receives the complete edited list, not only the filtered part.
     */
    public interface AclSaveListener {
        void onSave(List<String> newList);
    }


}
