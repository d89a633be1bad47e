/*
 * Presents the rosters reported by JniAdExt in a filterable list inside an alert dialog, and lets
 * the user select, create, rename or remove them. onCreateDialog builds the views and an adapter
 * that renders rosterModel's items. onStart registers for JNI events and calls reloadRosters,
 * which copies JniAdExt.getRosters() into rosters and rebuilds rosterModel from it. Roster events
 * are sent back to the main thread through scheduleReload. Creating a roster passes checkLicense
 * twice: once before the name dialog opens, and again when a name comes back in
 * onRosterNameEntered. Any failure is reported to the parent fragment as a LicenseCallback.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.TooltipCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroid.DialogHelper;
import com.nortetra.anydeskandroid.FilterableList;
import com.nortetra.anydeskandroid.PlatformSupport;
import com.nortetra.anydeskandroid.Roster;
import com.nortetra.anydeskandroid.RosterViewListener;
import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroid.gui.element.AdEditText;
import com.nortetra.anydeskandroid.gui.element.RosterAdapter;
import com.nortetra.anydeskandroid.gui.element.SpeechInputHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

import java.util.ArrayList;

import app.dialog.BaseDialogFragment;
import app.input.LicenseKey;

/**
 * Shows a dialog for managing the available rosters.
 */
public class AddressBookManagementFragment extends BaseDialogFragment
        implements JniAdExt.JniEventListener,
        RosterRenameDialogFragment.OnRosterRenameListener,
        RosterCreateFragment.RosterNameCallback
{
    // -------------------------------------------------------------------------------------------
    /**
     * Creates a new instance of {@link AddressBookManagementFragment}.
     * @return A new instance of {@link AddressBookManagementFragment}.
     */
    public static AddressBookManagementFragment newInstance()
    {
        return new AddressBookManagementFragment();
    }

    // -------------------------------------------------------------------------------------------
    /**
     * Callback interface for the {@link AddressBookManagementFragment}.
     */
    public interface LicenseCallback {
        /**
         * Called if roster management was used without a valid license.
         */
        void onLicenseMissing();

        /**
         * Called if roster management was used with missing address book company feature.
         */
        void onFeatureMissing();
    }

    // -------------------------------------------------------------------------------------------
    private View newItemButton;
    private RecyclerView rosterList;
    private AdEditText searchInput;
    /**
     * Opens the create and rename dialogs through this fragment's child fragment manager, and is
     * released in onDestroy.
     */
    private DialogHelper controller;
    private RosterAdapter adapter;
    /**
     * This is the parent fragment, cast in onCreate and notified by checkLicense.
     */
    private LicenseCallback callback;
    /**
     * Full, unfiltered copy of the last non-null JniAdExt.getRosters() result; rosterModel draws
     * the shown items from it, and the adapter only sees rosterModel's list.
     */
    private ArrayList<Roster> rosters;

    // -------------------------------------------------------------------------------------------
    // BaseDialogFragment

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The parent fragment must implement LicenseCallback: requireParentFragment throws
        // IllegalStateException when there is no parent, and the cast throws ClassCastException
        // when the parent lacks the interface.
        callback = (LicenseCallback) requireParentFragment();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Expects onCreateDialog to have run, since controller and the views are used here without
        // null checks.
        controller.releaseFragmentManager();

        // Detaching the adapter and layout manager and clearing listeners drops the references
        // that the views and adapter hold back to this fragment's inner listeners.
        rosterList.setAdapter(null);
        rosterList.setLayoutManager(null);
        adapter.setListener(null);

        searchInput.release();
        newItemButton.setOnClickListener(null);

        // With these fields null, later calls such as createRosterFromSearch and
        // rosterModel.onItemsChanged hit their null guards and return.
        adapter = null;
        callback = null;
        controller = null;
        rosterList = null;
        searchInput = null;
        newItemButton = null;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Registering here and unregistering in onStop means roster events arrive only while the
        // fragment is in this state; reloadRosters then covers changes made while no listener was
        // registered.
        JniAdExt.addEventListener(this);
        reloadRosters();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        JniAdExt.removeEventListener(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Activity act = requireActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        // Using the child fragment manager makes the dialogs opened by controller children of this
        // fragment, so a child that casts requireParentFragment, as RosterCreateFragment does,
        // reaches this class.
        controller = new DialogHelper(getChildFragmentManager());

        // Set the title
        builder.setTitle(JniAdExt.getString("ad.abook.management.title"));

        // Get layout inflater
        LayoutInflater inflater = act.getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.fragment_abook_management, null);

        searchInput = view.findViewById(R.id.abook_management_search_layout);
        newItemButton = view.findViewById(R.id.abook_management_button_new_item);
        rosterList = view.findViewById(R.id.abook_management_rosters);

        TooltipCompat.setTooltipText(newItemButton, JniAdExt.getString("ad.abook.menu.add"));
        // The button stays clickable even when reloadRosters draws it deactivated; a click then
        // goes through checkLicense, which tells the parent what is missing.
        newItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createRosterFromSearch();
            }
        });

        // The backing list must exist before onStart calls reloadRosters, which clears and refills it.
        rosters = new ArrayList<>();
        // The adapter renders rosterModel.getItems(); rosterModel.onItemsChanged tells it to
        // redraw after each filter change or reset.
        adapter = new RosterAdapter(rosterModel.getItems());
        adapter.setListener(rosterActionListener);

        rosterList.setAdapter(adapter);
        rosterList.setLayoutManager(new LinearLayoutManager(getContext()));

        SpeechInputHelper.attachSpeechInput(this, searchInput);
        // The pattern covers carriage return, newline and tab characters; the roster create dialog
        // uses its own pattern.
        searchInput.setFilter("[\r\n\t]");
        searchInput.setTextListener(searchListener);

        builder.setView(view);

        Dialog dialog = builder.create();
        // Tapping outside closes this list dialog, while the roster create dialog turns this off.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onRosterNameEntered(String name)
    {
        // checkLicense returns true when creation is blocked, so the roster is created only when
        // the address book company feature and a license are both present; otherwise the name is
        // dropped and the parent is told why.
        if (!checkLicense())
        {
            JniAdExt.createRoster(name);
        }
    }

    @Override
    public void onRosterRenamed(long rosterId, String name)
    {
        // A null or empty name is ignored, so the roster keeps its old name.
        if (name != null && !name.isEmpty()) {
            JniAdExt.renameRoster(rosterId, name);
        }
    }

    // -------------------------------------------------------------------------------------------
    // Private

    private void createRosterFromSearch()
    {
        // The license is checked first, so a blocked click reports to the parent without opening
        // any dialog; the null checks cover clicks or submits after onDestroy cleared the fields.
        if (checkLicense()) { return; }
        if (controller == null) { return; }
        if (searchInput == null) { return; }

        String name = searchInput.getText();
        // A null text becomes an empty string, so the create dialog opens blank; otherwise it
        // opens with the search text, e.g. typing Sales and then tapping new offers Sales as the
        // name.
        if (name == null) { name = ""; }
        controller.showAbookRosterCreateDialog(name);
    }

    private void reloadRosters()
    {
        Roster[] result = JniAdExt.getRosters();
        // A null result keeps the previous list instead of blanking it; an empty array does clear
        // it.
        if (result != null) {
            rosters.clear();
            for (Roster roster : result) {
                rosters.add(roster);
            }
        }

        // Rebuilds the shown items from rosters on every reload, including the ones that events
        // trigger.
        rosterModel.onFilterReset();
        // The new-item button is drawn activated only when the feature and a license are both
        // present, the same two conditions checkLicense tests.
        boolean addressBookEnabled = JniAdExt.hasLicenseFeature(LicenseKey.KEY_LICENSE_FEATURE_ADDRESS_BOOK_COMPANY)
                && JniAdExt.isLicensed();
        ViewHelper.setViewActivated(newItemButton, addressBookEnabled);
    }

    private void scheduleReload()
    {
        // reloadRosters touches the adapter and views, which Android allows only on the main
        // thread, so event callbacks go through here instead of calling it directly.
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                reloadRosters();
            }
        });
    }

    private void requestRename(Roster roster)
    {
        // Does nothing once onDestroy has nulled controller.
        if (controller != null) {
            controller.showSpeedDialItemRenameDialog(roster.mId, roster.mName);
        }
    }

    private void selectRoster(Roster roster)
    {
        // Clears the roster search, selects the roster by id, then closes this dialog; cancel
        // rather than dismiss also runs any cancel listener.
        JniAdExt.setRosterSearch(null);
        JniAdExt.selectRoster(roster.mId);

        Dialog dlg = getDialog();
        if (dlg != null) {
            dlg.cancel();
        }
    }

    private boolean checkLicense()
    {
        // Reads callback once into a local, so the null check and the call see the same value. The
        // feature check runs first, so at most one callback fires: with the feature missing,
        // onFeatureMissing is called even if the license is missing too.
        LicenseCallback localCallback = callback;
        if (!JniAdExt.hasLicenseFeature(LicenseKey.KEY_LICENSE_FEATURE_ADDRESS_BOOK_COMPANY)) {
            if (localCallback != null) {
                localCallback.onFeatureMissing();
            }
            return true;
        }
        if (!JniAdExt.isLicensed()) {
            if (localCallback != null) {
                localCallback.onLicenseMissing();
            }
            return true;
        }
        return false;
    }

    // -------------------------------------------------------------------------------------------
    // JniEventListener - Reload rosters on events
    @Override public void onRostersChanged() { scheduleReload(); }
    /**
     * Address book and item events do not change the roster list, so only onRostersChanged and
     * onRosterChanged reload it.
     */
    @Override public void onAddressBookOpened() {}
    @Override public void onAddressBookClosed() {}
    @Override public void onRosterChanged() { scheduleReload(); }
    @Override public void onItemsLoaded() {}
    @Override public void onItemRemoved(long itemId) {}
    @Override public void onItemsUpdated(long[] itemIds) {}

    // -------------------------------------------------------------------------------------------
    private final AdEditText.TextListener searchListener = new AdEditText.TextListener() {
        @Override
        public void onTextChanged(String text) {
            // Each text change re-filters the shown rosters.
            rosterModel.setFilter(text);
        }

        @Override
        public boolean onSubmit(String text) {
            // Submit creates a roster from the text when nothing is shown, and otherwise selects
            // whichever roster is first in the shown list; with Sales then Support shown, Sales is
            // selected and the dialog closes.
            if (rosterModel.getItems().isEmpty()) {
                createRosterFromSearch();
            } else {
                Roster roster = rosterModel.getItems().get(0);
                if (roster != null) {
                    selectRoster(roster);
                }
            }
            return true;
        }
    };

    // -------------------------------------------------------------------------------------------
    private final RosterViewListener rosterActionListener = new RosterViewListener()
    {
        /**
         * Called when opening a menu for rename or delete.
         */
        private void showRosterMenu(View view, final Roster roster)
        {
            // The menu is anchored to the row's view; requireContext throws if the fragment is
            // detached.
            PopupMenu popupMenu = new PopupMenu(requireContext(), view);

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    int id = menuItem.getItemId();
                    if (id == R.id.menu_abook_roster_rename) {
                        requestRename(roster);
                        return true;
                    } else if (id == R.id.menu_abook_roster_delete) {
                        // Removal goes to JniAdExt at once, with no confirmation; the shown list
                        // changes only when reloadRosters runs again.
                        JniAdExt.removeRoster(roster.mId);
                        return true;
                    }
                    return false;
                }
            });

            // Setup menu
            popupMenu.inflate(R.menu.menu_abook_roster);
            // The inflated titles are replaced with JniAdExt strings.
            popupMenu.getMenu().findItem(R.id.menu_abook_roster_rename).setTitle(JniAdExt.getString("ad.abook.menu.rename"));
            popupMenu.getMenu().findItem(R.id.menu_abook_roster_delete).setTitle(JniAdExt.getString("ad.abook.menu.remove"));

            // Label the menu items with their ids
            if (PlatformSupport.isTestMode() && Build.VERSION.SDK_INT >= 26) {
                // MenuItem.setContentDescription exists only from API 26, hence the SDK check;
                // these labels are set only in test mode.
                popupMenu.getMenu().findItem(R.id.menu_abook_roster_rename).setContentDescription("menu_abook_roster_rename");
                popupMenu.getMenu().findItem(R.id.menu_abook_roster_delete).setContentDescription("menu_abook_roster_delete");
            }

            popupMenu.show();
        }

        @Override
        public void onRosterBind(View view, Roster roster)
        {
            // Personal rosters get no menu, so they cannot be renamed or removed from here.
            if (!roster.isPersonal()) {
                showRosterMenu(view, roster);
            }
        }

        @Override
        public void onRosterUpdate(final Roster roster) {
            // Selecting a roster also closes the management dialog.
            selectRoster(roster);
        }
    };

    // -------------------------------------------------------------------------------------------
    private final FilterableList<Roster> rosterModel = new FilterableList<Roster>() {
        @Override
        public void onItemsChanged() {
            // Reset can run before the adapter exists or after onDestroy has nulled it, so this guard is
            // needed.
            if (adapter == null) {
                return;
            }
            // notifyDataSetChanged redraws every row, since no finer change is tracked.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFilterReset() {
            // Clears the shown items, refills them from the full rosters list through addFiltered,
            // then notifies the adapter.
            clear();
            addFiltered(rosters);
            onItemsChanged();
        }
    };
}
