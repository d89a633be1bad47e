/*
 * Shows the entries of the current address book in a filterable list, backed by roster data
 * fetched from JniAdExt. On each start the fragment registers for roster, tag and online-state
 * events and reloads the full roster into rosterItems; it then rebuilds the visible filtered
 * model, which the RecyclerView adapter renders. Typing in the address field narrows that model,
 * tapping a tag appends text to it, and item taps or menus route to JniAdExt calls, dialogs from
 * DialogHelper, or the hosting MainView. Entry creation is gated by a per-roster-type license
 * limit, checked against the unfiltered roster size.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.TooltipCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.input.LicenseFeatureMessage;
import app.input.LicenseKey;
import app.input.SettingKey;
import app.modes.OnlineStatus;
import app.modes.RosterType;

import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroid.DialogHelper;
import com.nortetra.anydeskandroid.FilterableList;
import com.nortetra.anydeskandroid.PlatformSupport;
import com.nortetra.anydeskandroid.RosterItem;
import com.nortetra.anydeskandroid.RosterItemListener;
import com.nortetra.anydeskandroid.ScheduleItem;
import com.nortetra.anydeskandroid.gui.MainView;
import com.nortetra.anydeskandroid.gui.NavHelper;
import com.nortetra.anydeskandroid.gui.UserTriggeredToast;
import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroid.gui.element.AdEditText;
import com.nortetra.anydeskandroid.gui.element.RosterItemAdapter;
import com.nortetra.anydeskandroid.gui.element.SpeechInputHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import com.nortetra.jnilib.Logging;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Fragment for the address-book roster; it also implements the edit/create dialog callbacks and
 * the license callback, so those dialogs report back to it.
 */
public class AbookRosterFragment extends Fragment implements RosterItemListener, JniAdExt.OnlineStateListener,
        JniAdExt.JniEventListener, JniAdExt.TagListener, RosterItemEditFragment.RosterItemEditCallback,
        RosterItemCreateFragment.RosterItemCreateCallback,
        AddressBookManagementFragment.LicenseCallback {

    /**
     * Logger used when the details fragment transaction fails.
     */
    private final Logging log = new Logging("AbookRosterFragment");

    /**
     * Hosting activity, set in onAttach and cleared in onDetach; the shortcut, connect and tunnel
     * helpers skip their work while it is null.
     */
    private MainView mainControl;

    /**
     * Adapter for the visible list; it is null before onViewCreated and after onDestroyView, which
     * is why refresh paths check it first.
     */
    private RosterItemAdapter rosterAdapter;

    /**
     * Opens management, create and edit dialogs on the child fragment manager; it is null after
     * onDestroyView, so every caller checks it before use.
     */
    private DialogHelper abookActions;

    /**
     * View references, found in onViewCreated and cleared in onDestroyView so they do not outlive
     * the view.
     */
    private RecyclerView rosterView;
    private View newItemButton;
    private View overflowButton;
    private AdEditText addressField;

    /**
     * Complete, unfiltered roster as last loaded; the filtered model and the entry-limit checks
     * are both derived from it.
     */
    private ArrayList<RosterItem> rosterItems;

    /**
     * Toast helper for license and entry-limit messages.
     */
    private final UserTriggeredToast userToast = new UserTriggeredToast(this);

    /**
     * Bridges the address field to the list: each text change becomes the model's filter, and
     * pressing submit opens the first visible entry.
     */
    private final AdEditText.TextListener addressListener = new AdEditText.TextListener() {
        @Override
        public boolean onSubmit(String filter) {
            // Submit is handled (returns true) only when the filtered list has a non-null first
            // item; otherwise it returns false, leaving the event to the field.
            if (!rosterModel.getItems().isEmpty()) {
                RosterItem first = rosterModel.getItems().get(0);
                if (first != null) {
                    showRosterItemDetails(first);
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onTextChanged(String filter) {
            rosterModel.setFilter(filter);
        }
    };

    /**
     * Holds the filtered subset of rosterItems that the adapter shows; the adapter is built over
     * this model's item list.
     */
    private final FilterableList<RosterItem> rosterModel = new FilterableList<RosterItem>() {
        @Override
        public void onItemsChanged() {
            // The adapter may already be gone when the model changes after the view is destroyed,
            // so notification is skipped then.
            if (rosterAdapter != null) {
                rosterAdapter.notifyDataSetChanged();
            }
        }

        // Rebuilds the visible list from scratch: clear, pass the whole rosterItems list through
        // addFiltered under the current filter, then redraw.
        @Override
        public void onFilterReset() {
            clear();
            addFiltered(rosterItems);
            onItemsChanged();
        }
    };

    /*
     *  Overrides
     */

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement MainView; attaching to any other context fails at once, rather
        // than later when a menu action uses mainControl.
        if (context instanceof MainView) {
            mainControl = (MainView) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement IMainControl");
        }

    }

    @Override
    public void onDetach() {
        // Dropping the host reference here turns later host calls into no-ops instead of calls on
        // a detached activity.
        super.onDetach();
        mainControl = null;
    }

    /**
     * License callback when the company address-book limit feature is lacking; shows the matching
     * license message.
     */
    @Override
    public void onFeatureMissing() {
        userToast.showToast(getContext(), JniAdExt.getLicenseFeatureMessage(LicenseFeatureMessage.LICENSE_FEATURE_ADDRESS_BOOK_COMPANY_LIMIT));
    }

    @Override
    public void onLicenseMissing() {
        userToast.showToast(getContext(), JniAdExt.translate("ad.account.license.feature_not_allowed.needs_review_by_legal.android"));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_abook_roster, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The sticky index header is not kept in a field; it is only handed to the adapter in
        // attach.
        TextView stickyIndexView = view.findViewById(R.id.abook_roster_main_sticky_index);

        rosterView = view.findViewById(R.id.abook_roster);
        newItemButton = view.findViewById(R.id.abook_roster_button_new_item);
        overflowButton = view.findViewById(R.id.abook_roster_button_overflow);
        addressField = view.findViewById(R.id.abook_rosters_card_addr_layout);

        // Uses the child fragment manager, so dialogs shown through it belong to this fragment.
        abookActions = new DialogHelper(getChildFragmentManager());
        overflowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overflow menu is built fresh on each click, with titles taken from the
                // translation layer rather than the menu resource.
                PopupMenu popup = new PopupMenu(requireContext(), v);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        if (id == R.id.menu_abook_overflow_manage_abooks) {
                            if (abookActions != null) {
                                abookActions.showAbookManagementDialog();
                                return true;
                            }
                        } else if (id == R.id.menu_abook_overflow_manage_tags) {
                            if (abookActions != null) {
                                abookActions.showAbookTagManagementDialog();
                                return true;
                            }
                        }
                        return false;
                    }
                });

                popup.inflate(R.menu.menu_abook_overflow);

                MenuItem abookMgmtItem = popup.getMenu().findItem(R.id.menu_abook_overflow_manage_abooks);
                abookMgmtItem.setTitle(JniAdExt.translate("ad.abook.combo.tooltip"));
                MenuItem tagsMgmtItem = popup.getMenu().findItem(R.id.menu_abook_overflow_manage_tags);
                tagsMgmtItem.setTitle(JniAdExt.translate("ad.abook.item.menu.manage_tags"));

                // On restricted platforms, menu items get fixed content descriptions;
                // MenuItem.setContentDescription exists only from API 26 (O), hence the version
                // check.
                if (PlatformSupport.isRestricted()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        popup.getMenu().findItem(R.id.menu_abook_overflow_manage_abooks).setContentDescription("menu_abook_overflow_manage_abooks");
                        popup.getMenu().findItem(R.id.menu_abook_overflow_manage_tags).setContentDescription("menu_abook_overflow_manage_tags");
                    }
                }

                popup.show();
            }
        });

        TooltipCompat.setTooltipText(newItemButton, JniAdExt.translate("ad.abook.menu.add_item"));
        newItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unknown roster type makes the button do nothing, with no error toast.
                RosterType type = JniAdExt.getRosterType();
                if (type == RosterType.rt_unknown) {
                    return;
                }

                // The limit is compared with the full roster size, not with the filtered count, so
                // an active filter does not let the user exceed the license limit.
                if (canAddEntry(type, rosterItems.size())) {
                    if (abookActions != null) {
                        abookActions.showAbookRosterItemCreateDialog();
                    }
                } else {
                    showEntryLimitError(type);
                }
            }
        });

        // rosterItems must exist before onStart calls reloadRoster, which this lifecycle order
        // ensures.
        rosterItems = new ArrayList<>();
        int rosterItemSpacing = AppUtils.dimenToPx(getResources(), R.dimen.abook_roster_item_tag_spacing);
        int rosterItemSpacingEnd = AppUtils.dimenToPx(getResources(), R.dimen.abook_roster_item_tag_spacing_end);
        // The adapter is given the filtered model's list, so onFilterReset and onItemsChanged
        // changes reach the screen through notifyDataSetChanged.
        rosterAdapter = new RosterItemAdapter(rosterModel.getItems(), rosterItemSpacing, rosterItemSpacingEnd);
        rosterAdapter.attach(stickyIndexView, rosterView);
        rosterAdapter.setListener(this);
        rosterView.setAdapter(rosterAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rosterView.setLayoutManager(layoutManager);

        SpeechInputHelper.attachSpeechInput(this, addressField);

        // The pattern given to setFilter matches carriage return, line feed and tab characters.
        addressField.setFilter("[\r\n\t]");
        addressField.setTextListener(addressListener);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after view state restore, once the parent's view exists, so the details-container
        // lookup can succeed.
        showDetailsFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the dialog helper's fragment manager before dropping it; later dialog requests
        // see null and are skipped.
        if (abookActions != null) {
            abookActions.releaseFragmentManager();
            abookActions = null;
        }

        // Adapter and listeners are detached before the references are nulled, so the RecyclerView
        // and buttons keep no link to this fragment's old view.
        rosterAdapter.detach();
        rosterView.setAdapter(null);
        rosterView.setLayoutManager(null);
        newItemButton.setOnClickListener(null);
        overflowButton.setOnClickListener(null);
        addressField.release();

        rosterAdapter = null;
        rosterView = null;
        newItemButton = null;
        overflowButton = null;
        addressField = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Listeners live only between onStart and onStop; the roster is reloaded right after
        // registering so nothing sent while stopped is missed.
        JniAdExt.addOnlineStateListener(this);
        JniAdExt.addRosterListener(this);
        JniAdExt.addTagListener(this);
        reloadRoster();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focuses the address field on resume, guarded since the view may not exist.
        if (addressField != null) {
            addressField.requestFocusAndTap(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removal mirrors onStart in reverse order.
        JniAdExt.removeTagListener(this);
        JniAdExt.removeRosterListener(this);
        JniAdExt.removeOnlineStateListener(this);
    }

    @Override
    public void onRosterItemUpdated(long cid, String aliasFrontend, String descFrontend) {
        reloadRosterAsync();
    }

    @Override
    public void onItemAction(View view, RosterItem item, String errorMessage) {
    }

    @Override
    public void onAbookSelected() {
    }

    @Override
    public void onRosterChanged() {
        reloadRosterAsync();
    }

    @Override
    public void onRosterDisplayChanged() {
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                refreshItems();
            }
        });
    }

    @Override
    public void onClientsUpdated(long[] cids) {
    }

    @Override
    public void onClientUpdated(long cid) {
    }

    @Override
    public void onRosterSyncFinished() {
    }

    @Override
    public void onAbookListUpdated() {
    }

    /**
     * Only the online state of already loaded items is changed in place; the list is not reloaded.
     */
    @Override
    public void onOnlineStatesChanged(final Hashtable<Long, OnlineStatus> clientsToOnlineStatus) {
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                boolean hasOnlineStatusChanges = false;

                for (RosterItem item : rosterItems) {
                    OnlineStatus newOnlineStatus = clientsToOnlineStatus.get(item.mCid);
                    // Clients missing from the map keep their state, and equal states are not
                    // counted, so a map with no real change causes no redraw.
                    if (newOnlineStatus != null && newOnlineStatus != item.mOnlineState) {
                        item.mOnlineState = newOnlineStatus;
                        hasOnlineStatusChanges = true;
                    }
                }

                if (hasOnlineStatusChanges) {
                    refreshItems();
                }
            }
        });
    }

    @Override
    public void onTagClicked(RosterItem item, String customBadge) {
        appendAddress(customBadge);
    }

    /**
     * The edit dialog supplies alias, client id, quick type, description and initial password; the
     * other constructor fields are passed as 0, an empty string and an empty array.
     */
    @Override
    public void onRosterItemEdited(long itemId, String alias, long clientId, String quicktype, String description, String initialPassword) {
        RosterItem item = new RosterItem(0, 0, clientId, itemId,
                description, quicktype, alias, "", initialPassword, new String[0]);
        JniAdExt.updateRosterItem(JniAdExt.getCurrentAbookId(), itemId, item);
    }

    /**
     * Runs when the create dialog confirms.
     */
    @Override
    public void onRosterItemCreated(String alias, String address, String description) {
        RosterType type = JniAdExt.getRosterType();
        if (type == RosterType.rt_unknown) {
            return;
        }

        // The limit is checked again with the roster size current when the dialog returns, not the
        // size from when the button was pressed.
        if (canAddEntry(type, rosterItems.size())) {
            JniAdExt.addRosterItem(JniAdExt.getCurrentAbookId(), alias, address, description);
        } else {
            showEntryLimitError(type);
        }
    }

    @Override
    public void onItemMenu(View v, RosterItem item) {
        showItemMenu(v, item);
    }

    @Override
    public void onItemOpen(RosterItem item) {
        showRosterItemDetails(item);
    }

    /*
     * Internal methods
     */

    protected MainView getMainControl() {
        return mainControl;
    }

    /**
     * Builds a per-item context menu: each action receives the item's address or the item itself,
     * and entries are hidden, shown or dimmed by feature settings, license and whether a shortcut
     * already exists.
     */
    private void showItemMenu(View v, final RosterItem rosterItem) {
        final PopupMenu popup = new PopupMenu(requireContext(), v);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.menu_abook_roster_item_create_shortcut) {
                    createShortcut(rosterItem.mColor1, rosterItem.mColor2, rosterItem.getAddr(),
                            rosterItem.mThumbnailPath, rosterItem.getDisplayName());
                    return true;
                } else if (id == R.id.menu_abook_roster_item_remove_shortcut) {
                    removeShortcut(rosterItem.getAddr());
                    return true;
                } else if (id == R.id.menu_abook_roster_item_connect) {
                    connectToAddress(rosterItem.getAddr());
                    return true;
                } else if (id == R.id.menu_abook_roster_item_browse_files) {
                    browseFiles(rosterItem.getAddr());
                    return true;
                } else if (id == R.id.menu_abook_roster_item_vpn) {
                    openVpn(rosterItem.getAddr());
                    return true;
                } else if (id == R.id.menu_abook_roster_item_tcp_tunneling) {
                    openTcpTunnel(rosterItem);
                    return true;
                } else if (id == R.id.menu_abook_roster_item_delete) {
                    // Deletion goes straight to the native layer with the current address book and
                    // item id; the list updates when the resulting roster event triggers a reload.
                    JniAdExt.removeRosterItem(JniAdExt.getCurrentAbookId(), rosterItem.mId);
                    return true;
                } else if (id == R.id.menu_abook_roster_item_edit) {
                    if (abookActions != null) {
                        abookActions.showAbookRosterItemEditDialog(rosterItem);
                    }
                    return true;
                }

                return false;
            }
        });

        popup.inflate(R.menu.menu_abook_roster_item);

        MenuItem createShortcut = popup.getMenu().findItem(R.id.menu_abook_roster_item_create_shortcut);
        createShortcut.setTitle(JniAdExt.translate("ad.connect.sd.tile.drop_link"));
        MenuItem removeShortcut = popup.getMenu().findItem(R.id.menu_abook_roster_item_remove_shortcut);
        removeShortcut.setTitle(JniAdExt.translate("ad.connect.sd.tile.remove_link"));
        MenuItem connect = popup.getMenu().findItem(R.id.menu_abook_roster_item_connect);
        connect.setTitle(JniAdExt.translate("ad.connect.sd.tile.connect"));
        MenuItem browseFiles = popup.getMenu().findItem(R.id.menu_abook_roster_item_browse_files);
        // File manager has three states: hidden if the feature setting is off, greyed if the
        // license lacks it, normal otherwise; a greyed item can still be tapped and then shows a
        // license toast in browseFiles.
        if (JniAdExt.isFeatureEnabled(SettingKey.KEY_FEATURE_FILEMANAGER)) {
            String itemText = JniAdExt.translate("ad.abook.item.menu.file_manager");
            if (JniAdExt.hasLicenseFeature(LicenseKey.KEY_LICENSE_FEATURE_FILE_MANAGER)) {
                browseFiles.setTitle(itemText);
            } else {
                ViewHelper.setMenuTitleColor(browseFiles, itemText,
                        AppUtils.getColor(getContext(), R.color.colorMenuItemDisabled));
            }
        } else {
            browseFiles.setVisible(false);
        }
        MenuItem vpn = popup.getMenu().findItem(R.id.menu_abook_roster_item_vpn);
        if (JniAdExt.isFeatureEnabled(SettingKey.KEY_FEATURE_VPN)) {
            vpn.setTitle(JniAdExt.translate("ad.menu.action.vpn"));
        } else {
            vpn.setVisible(false);
        }
        MenuItem tcp = popup.getMenu().findItem(R.id.menu_abook_roster_item_tcp_tunneling);
        if (JniAdExt.isFeatureEnabled(SettingKey.KEY_FEATURE_TCP_TUNNELING)) {
            tcp.setTitle(JniAdExt.translate("ad.menu.action.tcp_tunnel"));
        } else {
            tcp.setVisible(false);
        }
        MenuItem delete = popup.getMenu().findItem(R.id.menu_abook_roster_item_delete);
        delete.setTitle(JniAdExt.translate("ad.abook.menu.remove"));
        MenuItem edit = popup.getMenu().findItem(R.id.menu_abook_roster_item_edit);
        edit.setTitle(JniAdExt.translate("ad.abook.edit"));

        // Exactly one of create/remove shortcut is visible, chosen by whether the host reports an
        // item for this address.
        if (hasShortcut(rosterItem.getAddr())) {
            createShortcut.setVisible(false);
            removeShortcut.setVisible(true);
        } else {
            createShortcut.setVisible(true);
            removeShortcut.setVisible(false);
        }

        // Same API 26 rule as the overflow menu applies to these content descriptions.
        if (PlatformSupport.isRestricted()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                popup.getMenu().findItem(R.id.menu_abook_roster_item_create_shortcut).setContentDescription("menu_abook_roster_item_create_shortcut");
                popup.getMenu().findItem(R.id.menu_abook_roster_item_remove_shortcut).setContentDescription("menu_abook_roster_item_remove_shortcut");
                popup.getMenu().findItem(R.id.menu_abook_roster_item_connect).setContentDescription("menu_abook_roster_item_connect");
                popup.getMenu().findItem(R.id.menu_abook_roster_item_browse_files).setContentDescription("menu_abook_roster_item_browse_files");
                popup.getMenu().findItem(R.id.menu_abook_roster_item_vpn).setContentDescription("menu_abook_roster_item_vpn");
                popup.getMenu().findItem(R.id.menu_abook_roster_item_tcp_tunneling).setContentDescription("menu_abook_roster_item_tcp_tunneling");
                popup.getMenu().findItem(R.id.menu_abook_roster_item_delete).setContentDescription("menu_abook_roster_item_delete");
                popup.getMenu().findItem(R.id.menu_abook_roster_item_edit).setContentDescription("menu_abook_roster_item_edit");
            }
        }
        popup.show();
    }

    /**
     * In a layout whose parent has a details container, fills it with a new details fragment;
     * without a parent, a parent view or the container, it does nothing.
     */
    private void showDetailsFragment() {
        Fragment parent = getParentFragment();
        if (parent == null) {
            return;
        }
        View parentView = parent.getView();
        if (parentView == null) {
            return;
        }

        if (parentView.findViewById(R.id.abookRosterItemDetails) != null) {
            // parent layout has a details container: put the details fragment there
            try {
                // Any failure in the transaction is logged and swallowed, so a failed details pane
                // leaves the roster usable.
                FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                ft.replace(R.id.abookRosterItemDetails, AbookRosterItemDetailsFragment.newInstance());
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
            } catch (Throwable e) {
                log.error("cannot create abook details fragment: " + e.getMessage());
            }
        }
    }

    /**
     * Selects the item in the native layer first; when the parent has a details container, that
     * selection is all the pane needs, and only a layout without one navigates to a separate
     * details screen.
     */
    private void showRosterItemDetails(final RosterItem item) {
        JniAdExt.selectRosterItem(item);

        Fragment parent = getParentFragment();
        if (parent == null) {
            return;
        }
        View parentView = parent.getView();
        if (parentView == null) {
            return;
        }

        if (parentView.findViewById(R.id.abookRosterItemDetails) == null) {
            // no details container in parent layout: navigate to details screen
            NavHelper.navigateToDestination(getActivity(),
                    R.id.abookRosterItemDetailsWrapper);
        }
    }

    /**
     * Appends a tapped tag's text to the filter text, with one space between.
     */
    private void appendAddress(String addr) {
        if (addressField == null) {
            return;
        }

        if (addr == null) {
            return;
        }

        // For example, current filter "abc" and tag " 123 " give "123", then "abc 123"; with
        // filter "abc " the result is also "abc 123".
        addr = addr.trim();
        if (addr.isEmpty()) {
            // nothing to append
            return;
        }

        String filter = rosterModel.getFilter();
        // This is a substring test, so a tag that occurs anywhere inside the current filter text,
        // even inside a longer word, is not added again.
        if (filter.contains(addr)) {
            // already in text: ignore
            return;
        }

        String newText = filter;
        if (!newText.isEmpty() && !newText.endsWith(" ")) {
            newText += " ";
        }
        newText += addr;

        addressField.setTextWithSelection(newText, true);
    }

    /**
     * Returns false when detached, so the menu then offers create shortcut.
     */
    private boolean hasShortcut(String addr) {
        MainView rc = getMainControl();
        if (rc != null) {
            return rc.hasItem(addr);
        }
        return false;
    }

    /**
     * Each of these host-delegating helpers silently does nothing when the fragment has no host.
     */
    private void createShortcut(int mColor1, int mColor2, String address, String thumbnailPath, String displayName) {
        MainView rc = getMainControl();
        if (rc != null) {
            rc.showDialog(mColor1, mColor2, address, thumbnailPath, displayName);
        }
    }

    private void removeShortcut(String addr) {
        MainView rc = getMainControl();
        if (rc != null) {
            rc.showMessage(addr);
        }
    }

    private void openVpn(String addr) {
        MainView rc = getMainControl();
        if (rc != null) {
            rc.setHint(addr);
        }
    }

    private void openTcpTunnel(RosterItem rosterItem) {
        MainView rc = getMainControl();
        if (rc != null) {
            rc.showEntry(rosterItem.mCid, rosterItem.mAlias, rosterItem.getPrettyAddr());
        }
    }

    /**
     * The license is checked again here because the menu item stays tappable when the license is
     * missing.
     */
    private void browseFiles(String addr) {
        if (JniAdExt.hasLicenseFeature(LicenseKey.KEY_LICENSE_FEATURE_FILE_MANAGER)) {
            MainView rc = getMainControl();
            if (rc != null) {
                rc.setTitle(addr);
            }
        } else {
            userToast.showToast(getContext(), JniAdExt.getLicenseFeatureMessage(LicenseFeatureMessage.LICENSE_FEATURE_FILE_MANAGER));
        }
    }

    private void connectDirect(String addr) {
        MainView rc = getMainControl();
        if (rc != null) {
            rc.setSubtitle(addr);
        }
    }

    /**
     * If the native layer has pending schedule items and the dialog helper exists, the first item
     * is shown with the address instead of connecting; otherwise the connection goes straight to
     * the host.
     */
    private void connectToAddress(String addr) {
        ArrayList<ScheduleItem> messages = JniAdExt.getScheduleItems();

        if (!messages.isEmpty() && abookActions != null) {
            abookActions.showAnyMessageWithText(messages.get(0), addr);
        } else {
            // otherwise connect directly
            connectDirect(addr);
        }
    }

    /**
     * Decides whether one more entry may be added. For example, a limit of 5 with 4 entries allows
     * it and with 5 refuses it, while a limit of 0 allows any count.
     */
    private static boolean canAddEntry(RosterType type, int count) {
        if (type == RosterType.rt_unknown) {
            return false;
        }

        // Personal rosters use the personal entry limit; every other known type uses the company
        // limit.
        LicenseKey key = type == RosterType.rt_personal ?
                LicenseKey.KEY_LICENSE_FEATURE_ADDRESS_BOOK_PERSONAL_ENTRY_LIMIT
                : LicenseKey.KEY_LICENSE_FEATURE_ADDRESS_BOOK_COMPANY_ENTRY_LIMIT;
        int limit = JniAdExt.getLicenseFeatureLimit(key);

        // a limit of 0 means unlimited
        return limit == 0 || count < limit;
    }

    /**
     * Picks the message matching the limit chosen in canAddEntry, so the toast names the limit
     * that applied.
     */
    private void showEntryLimitError(RosterType type) {
        if (type == RosterType.rt_unknown) {
            return;
        }

        LicenseFeatureMessage lid = type == RosterType.rt_personal ?
                LicenseFeatureMessage.LICENSE_FEATURE_ADDRESS_BOOK_PERSONAL_ENTRY_LIMIT
                : LicenseFeatureMessage.LICENSE_FEATURE_ADDRESS_BOOK_COMPANY_ENTRY_LIMIT;
        String error = JniAdExt.getLicenseFeatureMessage(lid);

        userToast.showToast(getContext(), error);
    }

    /**
     * Redraws without rebuilding the model, used when only display data or online states changed.
     */
    private void refreshItems() {
        if (rosterAdapter != null) {
            rosterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Posts reloadRoster to the main thread, where rosterItems and the model are touched.
     */
    private void reloadRosterAsync() {
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                reloadRoster();
            }
        });
    }

    /**
     * Reloads the full roster, reapplies the filter and updates the new-entry button's state.
     */
    private void reloadRoster() {
        RosterItem[] roster = JniAdExt.getRosterItems();
        // A null roster from the native layer keeps the previous items instead of emptying the
        // list.
        if (roster != null) {
            rosterItems.clear();
            for (RosterItem item : roster) {
                rosterItems.add(item);
            }
        }

        // Rebuilds the visible list so the current filter text applies to the fresh items.
        rosterModel.onFilterReset();

        RosterType rosterType = JniAdExt.getRosterType();
        // The new-entry button is shown activated only while another entry fits under the license
        // limit; clicks still reach the limit check and its error toast.
        ViewHelper.setViewActivated(newItemButton, canAddEntry(rosterType, rosterItems.size()));
    }
}
