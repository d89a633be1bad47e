package com.nortetra.anydeskandroid.gui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.BidiFormatter;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroid.DialogHelper;
import com.nortetra.anydeskandroid.FileComparator;
import com.nortetra.anydeskandroid.DragDropController;
import com.nortetra.anydeskandroid.FileEntry;
import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.anydeskandroid.FilterableList;
import com.nortetra.anydeskandroid.TextListener;
import com.nortetra.anydeskandroid.ViewEventListener;
import com.nortetra.anydeskandroid.gui.MainView;
import com.nortetra.anydeskandroid.gui.UserTriggeredToast;
import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroid.gui.element.AdEditText;
import com.nortetra.anydeskandroid.gui.element.DragShadowView;
import com.nortetra.anydeskandroid.gui.element.FileAttributesView;
import com.nortetra.anydeskandroid.gui.element.FileListAdapter;
import com.nortetra.anydeskandroid.gui.element.FileManagerAttrsDetailed;
import com.nortetra.anydeskandroid.gui.element.FileManagerAttrsTab;
import com.nortetra.anydeskandroid.gui.element.PathAdapter;
import com.nortetra.anydeskandroid.gui.element.SpeechInputHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import com.nortetra.jnilib.Logging;
import com.google.android.material.button.MaterialButton;

import app.input.FileErrorMessages;
import app.input.SettingKey;
import app.modes.IoStatus;
import app.modes.SortOrder;
import app.session.FileManagerViewModel;
import app.netinfo.AppSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Receives path text from the path adapter, roster item and motion events from the file list
 * adapter, drag callbacks, sort dialog results, native file browser and file events, and session
 * changes. Every native and session callback is posted to the main thread before it touches views.
 */
public class FileManagerFileListFragment extends Fragment
        implements TextListener, ViewEventListener, DragDropController.DragListener, SortFileListDialogFragment.OnSortListener,
                   JniAdExt.FileBrowserListener, JniAdExt.FileEventListener, MainApplication.SessionListener {

    /**
     * Unfiltered copy of the shown side's items, rebuilt by loadListing; selectionList refills
     * itself from it whenever the filter is reset.
     */
    private final ArrayList<FileEntry> entries = new ArrayList<>();
    private final Logging logger = new Logging("FileManagerFileListFragment");
    private final UserTriggeredToast toast = new UserTriggeredToast(this);

    /**
     * App-wide transfer state, set in onCreate and cleared in onDestroy. Methods copy it to a
     * local and return when it is null, so callbacks that arrive after onDestroy do nothing.
     */
    private FileManagerViewModel viewModel;
    /**
     * Host from onAttach, used only to call showHome when overlays are dismissed; null after
     * onDetach.
     */
    private MainView mainView;
    private PathAdapter pathAdapter;
    private FileListAdapter fileListAdapter;
    /**
     * Kept so the roster's scroll position can be saved and restored separately for each side when
     * switching tabs.
     */
    private LinearLayoutManager rosterLayoutManager;
    private DialogHelper dialogHelper;
    private DragDropController dragHandler;
    private FileManagerAttrsTab localAttrsTab;
    private FileManagerAttrsTab remoteAttrsTab;
    private FileManagerAttrsDetailed attrsDetailed;
    private ImageView overflowButton;
    private MaterialButton mainTransferButton;
    /**
     * Both popups are kept so dismissPopups can close whichever one is open on drag start, session
     * reset or loss of permission.
     */
    private PopupMenu contextMenu;
    private PopupMenu overflowMenu;
    private RecyclerView dirPathView;
    private RecyclerView rosterView;
    /**
     * Captured from the most recently opened overflow menu so the listing observers can change
     * their visibility while it is still open; cleared in onDestroyView.
     */
    private MenuItem propertiesMenuItem;
    private MenuItem deleteMenuItem;
    private TextView resultText;
    private LinearLayout searchBar;
    private View searchBarSeparator;
    private LinearLayout fileListWrapper;
    private TextView permissionText;
    private LinearLayout dirPathContainer;
    private CheckBox selectAllCheckBox;
    private View selectAllPadding;
    private TextView dropOverlay;
    private CardView prepareTransferCard;
    private CardView completeTransferCard;
    private Button transferButton;
    private AdEditText searchEditText;
    /**
     * Which side this fragment shows. It may come from the XML attribute in onInflate, from the
     * view model in dual pane, or be flipped by switchSide. loadListing drops any request for the
     * other side.
     */
    private boolean isLocal = true;
    /**
     * Replaced in onViewCreated by whether the layout contains the select-destination button.
     */
    private boolean dualPane = true; // tabbed layout with transfer snackbars

    /**
     * Filters the visible rows before anything else, so the select-all state and the selection
     * summary are computed from the filtered items. It then stores the text for this side so
     * onViewCreated can put it back after the view is recreated.
     */
    private final AdEditText.TextListener searchTextListener = new AdEditText.TextListener() {
        @Override
        public void onTextChanged(String text) {
            selectionList.setFilter(text);
            updateSelectAllCheckBox();
            updateTransferSnackbar();
            FileManagerViewModel vm = viewModel;
            if (vm == null) return;
            vm.setFilter(isLocal, text);
        }

        // Returning true consumes the submit action, so the field's default handling does not run.
        @Override
        public boolean onSubmit(String text) {
            dismissOverlays();
            return true;
        }
    };

    /**
     * A count above zero shows the view and zero or a negative count removes it from layout (GONE
     * rather than INVISIBLE). For example, 3 selected names show the card and 0 hides it.
     */
    private static void setVisibilityFlag(View view, int value) {
        ViewHelper.setViewVisibility(view, value > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Disables the active side's tab layout so tapping it does not switch, and colors it primary;
     * the other tab stays clickable in the secondary color. For example, with isLocal true the
     * local tab is disabled and primary, and the remote tab is enabled and secondary.
     */
    private void updateTabStyles() {
        if (localAttrsTab != null) {
            localAttrsTab.setLayoutEnabled(!isLocal);
            localAttrsTab.setTextColor(AppUtils.getColor(getContext(), isLocal ? R.color.colorPrimary : R.color.colorFileManagerCardTextSecondary));
        }
        if (remoteAttrsTab != null) {
            remoteAttrsTab.setLayoutEnabled(isLocal);
            remoteAttrsTab.setTextColor(AppUtils.getColor(getContext(), isLocal ? R.color.colorFileManagerCardTextSecondary : R.color.colorPrimary));
        }
    }

    /**
     * Order matters. The scroll state is saved under the old side before isLocal flips and
     * restored after the new side is loaded, so each side keeps its own position.
     */
    private void switchSide() {
        if (dualPane) {
            saveScrollState();
        }
        boolean switchTo = !isLocal;
        isLocal = switchTo;

        boolean showError = false;
        final FileManagerViewModel vm = viewModel;
        if (vm != null) {
            if (dualPane) {
                // Recording the side in the view model lets a recreated view start on it, because
                // onViewCreated reads isLoaded.
                vm.setLoaded(switchTo);
                vm.copyState(isLocal);
                // Passes the listing of the side just left (the opposite of the new isLocal). If
                // that side still has selected names, updateSelectAll shows the complete-transfer
                // card and turns off checkbox selection here.
                updateDirectoryLists((isLocal ? vm.remoteListingLive : vm.localListingLive).getValue());
            }

            final boolean permissionGranted = vm.isReady();

            // The remote side without file transfer permission is not loaded, so the permission
            // message set by updatePermissionState stays in place of the list.
            if (!isLocal && !permissionGranted) showError = true;

            updatePermissionState(permissionGranted);
            if (!showError) {
                loadListing(isLocal, true);
            }
        }

        if (dualPane) {
            restoreScrollState();
        }

        // Dim the inactive tab.
        updateTabStyles();
    }

    /**
     * Does nothing unless all four views exist. Closing clears the text first, which resets the
     * filter through the text listener, then hides the bar and shows the path again. Opening hides
     * the path and forces focus into the field. Afterwards the view model's flag for this side
     * records whether the bar is open, and onViewCreated uses that flag to reopen it.
     */
    private void toggleSearchBar() {
        View loSearchBar = searchBar;
        AdEditText etSearch = searchEditText;
        View vSep = searchBarSeparator;
        View loDirPath = dirPathContainer;
        if (loSearchBar != null && etSearch != null && vSep != null && loDirPath != null) {
            if (loSearchBar.getVisibility() == View.VISIBLE) {
                dismissOverlays();
                etSearch.setTextWithSelection("", false);
                loSearchBar.setVisibility(View.GONE);
                vSep.setVisibility(View.INVISIBLE);
                loDirPath.setVisibility(View.VISIBLE);
            } else {
                loDirPath.setVisibility(View.GONE);
                vSep.setVisibility(View.VISIBLE);
                loSearchBar.setVisibility(View.VISIBLE);
                setSearchFocus(true);
            }
            FileManagerViewModel vm = viewModel;
            if (vm == null) return;
            vm.setShowHidden(isLocal, loSearchBar.getVisibility() == View.VISIBLE);
        }
    }

    /**
     * n is the number of names selected on the side not shown. For example, n = 2 shows the
     * complete-transfer card, hides the select-all checkbox behind its padding and turns off the
     * adapter's selection mode. n = 0 does the opposite. Both tabs are made visible here, and the
     * runnable posted by updateTransferSnackbar may then hide one of them.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void updateSelectAll(int n) {
        if (dualPane) {
            setVisibilityFlag(completeTransferCard, n);
            if (localAttrsTab != null) localAttrsTab.setVisibility(View.VISIBLE);
            if (remoteAttrsTab != null) remoteAttrsTab.setVisibility(View.VISIBLE);
        }

        FileListAdapter rosterAdapter = fileListAdapter;
        if (rosterAdapter == null) return;
        ViewHelper.setViewVisibility(selectAllCheckBox, n > 0 ? View.GONE : View.VISIBLE);
        ViewHelper.setViewVisibility(selectAllPadding, n > 0 ? View.VISIBLE : View.GONE);

        rosterAdapter.setSelectionMode(n <= 0);
        rosterAdapter.notifyDataSetChanged();
    }

    /**
     * Filtered view of entries. Its items list is the same list the FileListAdapter was built
     * with, so the adapter shows exactly getItems and only needs a notify after changes.
     */
    private final FilterableList<FileEntry> selectionList = new FilterableList<FileEntry>() {
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onItemsChanged() {
            if (fileListAdapter == null) return;
            fileListAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFilterReset() {
            clear();
            addFiltered(entries);
            onItemsChanged();
        }
    };


    /**
     * Runs when the shown side's own selection listing changes during a drag. If the drag source
     * was selected, a non-empty listing replaces the drag payload and shadow (with a toast when
     * the count changed, for example 3 to 2), while an empty one cancels the drag. If the source
     * was not selected, the drag is cancelled only when the entry is no longer among the visible
     * items. If it is still visible, nothing changes.
     */
    private void handleDragListing(FileManagerViewModel.FileListing listing) {
        DragDropController dh = dragHandler;
        if (dh == null) return;
        final FileEntry entry = dh.getDragSource();
        if (entry == null) {
            dh.cancel();
            return;
        }
        // contains relies on FileEntry equality against the currently filtered rows, not the full
        // entries.
        final boolean isSelected = selectionList.getItems().contains(entry);
        if (entry.isSelected()) {
            if (listing != null && !listing.names.isEmpty()) {
                FileManagerViewModel.FileListing oldListing = dh.getDragEntry();
                if (oldListing != null && oldListing.names.size() != listing.names.size()) {
                    toast.showToast(getContext(), JniAdExt.translate("ad.file_browser.drag.msg.files_changed.android"));
                }
                dh.setDragEntry(listing);
                dh.updateShadow();
                // Selection changed while dragging: update the drag image.
                dh.setDragMode(isSelected ? DragDropController.DragMode.SELECTED_FILES_UPDATED_MID_DRAG : DragDropController.DragMode.SELECTED_AND_DELETED_MID_DRAG);
            } else {
                // Selection is empty.
                if (dh.getDragMode() != DragDropController.DragMode.SELECTED_AND_DELETED_MID_DRAG) {
                    toast.showToast(getContext(), JniAdExt.translate("ad.file_browser.drag.msg.file_deleted.android"));
                }
                dh.cancel();
            }
        } else if (!isSelected) {
            // Single file/folder was deleted.
            toast.showToast(getContext(), JniAdExt.translate("ad.file_browser.drag.msg.file_deleted.android"));
            dh.cancel();
        }
    }

    /**
     * Listener on the drop overlay. When the payload's isDirectory flag equals isLocal, the
     * overlay only hides at drag start and comes back on top when the drag ends. Otherwise it acts
     * as a drop target. Returning true from ACTION_DRAG_STARTED is what makes Android deliver the
     * later events of that drag to this view.
     */
    private final View.OnDragListener dragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View view, DragEvent ev) {
            Object ls = ev.getLocalState();
            // Drags that carry no DragDropController payload, for example from other apps, are
            // refused.
            if (!(ls instanceof DragDropController.DragPayload)) return false;
            DragDropController.DragPayload payload = (DragDropController.DragPayload) ls;
            if (payload.isDirectory == isLocal) {
                switch (ev.getAction()) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        ViewHelper.setViewVisibility(dropOverlay, View.INVISIBLE);
                        return true;
                    case DragEvent.ACTION_DRAG_LOCATION:
                        return true;
                    case DragEvent.ACTION_DRAG_ENDED:
                        cancelDrag();
                        ViewHelper.setViewVisibility(dropOverlay, View.VISIBLE);
                        bringOverlayToFront();
                        return true;
                    default:
                        return false;
                }
            } else {
                FileManagerViewModel vm = viewModel;
                // Drops are accepted only when the view model exists, this side's last I/O status
                // is io_ok and the view model reports ready.
                boolean available = vm != null
                        && vm.getErrorCode(isLocal) == IoStatus.io_ok
                        && vm.isReady();
                switch (ev.getAction()) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        if (available) {
                            bringOverlayToFront();
                        }
                        return available;
                    case DragEvent.ACTION_DRAG_LOCATION:
                        return true;
                    case DragEvent.ACTION_DROP:
                        if (available) {
                            FileEntry fileEntry = payload.item;
                            if (fileEntry != null) {
                                // A selected entry stands for the whole posted selection and goes
                                // through startTransfer. An unselected one is queued alone, by
                                // name, with the side flag inverted.
                                if (fileEntry.isSelected()) {
                                    // The whole selection is transferred.
                                    startTransfer(isLocal);
                                } else {
                                    // Single file was dragged.
                                    JniAdExt.queueTransfer(!isLocal, Collections.singletonList(fileEntry.fileName));
                                }
                            }
                        }
                        return available;
                    case DragEvent.ACTION_DRAG_ENTERED:
                        if (available) {
                            bringOverlayToFront();
                        }
                        // Entering returns true whether or not the drop is available; only
                        // ACTION_DROP and ACTION_DRAG_STARTED report availability.
                        return true;
                    default:
                        return false;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from the application singleton rather than created here, so selections, filters
        // and paths survive view and fragment recreation.
        viewModel = MainApplication.getInstance().getTransferState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewModel = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filemanager_filelist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bound to the child fragment manager and released in onDestroyView so dialogs are not
        // shown into a destroyed view.
        dialogHelper = new DialogHelper(getChildFragmentManager());
        dirPathView = (RecyclerView) view.findViewById(R.id.filemanager_dirpath);
        rosterView = (RecyclerView) view.findViewById(R.id.filemanager_roster);
        ConstraintLayout cardContent = (ConstraintLayout) view.findViewById(R.id.file_transfer_card_content);
        localAttrsTab = (FileManagerAttrsTab) view.findViewById(R.id.file_transfer_card_attrs_tab_local);
        remoteAttrsTab = (FileManagerAttrsTab) view.findViewById(R.id.file_transfer_card_attrs_tab_remote);
        attrsDetailed = (FileManagerAttrsDetailed) view.findViewById(R.id.file_transfer_card_attrs_detailed);
        overflowButton = (ImageView) view.findViewById(R.id.file_transfer_card_overflow);
        mainTransferButton = (MaterialButton) view.findViewById(R.id.file_transfer_card_transfer);
        fileListWrapper = (LinearLayout) view.findViewById(R.id.filemanager_filelist_wrapper);
        permissionText = (TextView) view.findViewById(R.id.filemanager_permission_text);
        dirPathContainer = (LinearLayout) view.findViewById(R.id.filemanager_dirpath_container);
        searchBar = (LinearLayout) view.findViewById(R.id.filemanager_searchbar);
        searchEditText = (AdEditText) view.findViewById(R.id.filemanager_ad_edit_text);
        ImageView homeButton = (ImageView) view.findViewById(R.id.filemanager_home);
        selectAllCheckBox = (CheckBox) view.findViewById(R.id.filemanager_selectallfiles_checkbox);
        selectAllPadding = view.findViewById(R.id.filemanager_selectallfiles_checkbox_padding_right);
        searchBarSeparator = view.findViewById(R.id.filemanager_searchbar_separator);
        ImageView hideSearchButton = (ImageView) view.findViewById(R.id.filemanager_searchbar_hide_button);
        resultText = (TextView) view.findViewById(R.id.filemanager_result_text);
        dropOverlay = (TextView) view.findViewById(R.id.filemanager_roster_drop_overlay);
        prepareTransferCard = (CardView) view.findViewById(R.id.filemanager_snackbar_preparetransfer);
        Button selectDestButton = (Button) view.findViewById(R.id.filemanager_snackbar_button_selectdest);
        completeTransferCard = (CardView) view.findViewById(R.id.filemanager_snackbar_completetransfer);
        Button cancelButton = (Button) view.findViewById(R.id.filemanager_snackbar_button_cancel);
        transferButton = (Button) view.findViewById(R.id.filemanager_snackbar_button_transfer);

        final FileManagerViewModel vm = viewModel;
        // A layout without the select-destination button is treated as single pane, with the
        // detailed header and main transfer button.
        dualPane = selectDestButton != null;
        if (vm != null) {
            if (dualPane) {
                // In dual pane the side last switched to wins over the XML attribute read in
                // onInflate.
                isLocal = vm.isLoaded();
            }
            // The flag stored by toggleSearchBar marks the search bar as open; the saved filter
            // text is put back and the bar is shown in place of the path.
            if (vm.getShowHidden(isLocal)) {
                searchEditText.setTextWithSelection(vm.getFilter(isLocal), true);
                searchBar.setVisibility(View.VISIBLE);
                searchBarSeparator.setVisibility(View.VISIBLE);
                dirPathContainer.setVisibility(View.GONE);
            }
        }

        if (dualPane) {
            // In dual pane the two tabs, the select-destination button and the cancel button all
            // switch sides; only the snackbar transfer button starts a transfer, from the side
            // shown.
            FileAttributesView localTab = localAttrsTab;
            if (localTab != null) {
                localTab.setDir(JniAdExt.translate("ad.file_manager.this_device"));
                localAttrsTab.setLayoutOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissOverlays();
                        switchSide();
                    }
                });
            }
            FileAttributesView remoteTab = remoteAttrsTab;
            if (remoteTab != null) {
                remoteTab.setDir(JniAdExt.translate("ad.file_manager.remote_device"));
                remoteAttrsTab.setLayoutOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissOverlays();
                        switchSide();
                    }
                });
            }
            updateTabStyles();
            ViewHelper.setTextSafe(selectDestButton, JniAdExt.translate("ad.file_browser.select_destination"));
            ViewHelper.setTextSafe(transferButton, JniAdExt.translate("ad.file_browser.transfer"));
            ViewHelper.setTextSafe(cancelButton, JniAdExt.translate("ad.dlg.cancel"));
            if (selectDestButton != null) {
                selectDestButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissOverlays();
                        switchSide();
                    }
                });
            }
            if (cancelButton != null) {
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissOverlays();
                        switchSide();
                    }
                });
            }
            View snackbarTransfer = transferButton;
            if (snackbarTransfer != null) {
                snackbarTransfer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissOverlays();
                        startTransfer(isLocal);
                    }
                });
            }
        } else {
            if (attrsDetailed != null) {
                MainApplication app = MainApplication.getInstance();
                // The local address is wrapped with BidiFormatter so it keeps its direction inside
                // right-to-left text. The remote side shows "name (formatted address)", refreshed
                // later by onSessionInfoChanged.
                attrsDetailed.setAddr(isLocal ? BidiFormatter.getInstance().unicodeWrap(JniAdExt.getLocalAddress())
                        : app.getRemoteName() + " (" + AppUtils.formatAddress(app.getRemoteAddress()) + ")");
                attrsDetailed.setDir(isLocal ? JniAdExt.translate("ad.file_manager.this_device") : JniAdExt.translate("ad.file_manager.remote_device"));
            }
            if (cardContent != null && !isLocal) {
                // The remote side's card is laid out in the direction opposite to the is_rtl
                // resource, for example right-to-left in a left-to-right locale.
                cardContent.setLayoutDirection(!getResources().getBoolean(R.bool.is_rtl) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
            }
            TextView mainButton = mainTransferButton;
            if (mainButton != null) {
                mainButton.setText(isLocal ? JniAdExt.translate("ad.file_manager.upload") : JniAdExt.translate("ad.file_manager.download"));
                mainTransferButton.setIconResource(isLocal ? R.drawable.ic_filemanager_upload : R.drawable.ic_filemanager_download);
                mainTransferButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissOverlays();
                        // Passes !isLocal as isDownload, so on the local side the local selection
                        // is the source, and on the remote side the remote selection is the
                        // source.
                        startTransfer(!isLocal);
                    }
                });
            }
        }

        // The overflow menu is rebuilt on every tap, with titles translated at runtime. Search is
        // hidden while the bar is open, the sort icon follows the current order, and new folder
        // appears only when this side's status is io_ok. Delete and properties follow whether the
        // posted selection has names. If this side's listing has no value yet, the handler returns
        // before show() is called.
        overflowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View anchor) {
                dismissOverlays();
                overflowMenu = new PopupMenu(requireContext(), anchor);
                overflowMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.menu_filemanager_overflow_search) {
                            toggleSearchBar();
                            return true;
                        } else if (item.getItemId() == R.id.menu_filemanager_overflow_refresh) {
                            JniAdExt.refreshDirectory(isLocal);
                            return true;
                        } else if (item.getItemId() == R.id.menu_filemanager_overflow_sort) {
                            showSortDialog();
                            return true;
                        } else if (item.getItemId() == R.id.menu_filemanager_overflow_delete) {
                            deleteSelected();
                            return true;
                        } else if (item.getItemId() == R.id.menu_filemanager_overflow_dir_create) {
                            showCreateDirDialog();
                            return true;
                        } else if (item.getItemId() == R.id.menu_filemanager_overflow_properties) {
                            showPropertiesDialog();
                            return true;
                        }
                        return false;
                    }
                });
                overflowMenu.inflate(R.menu.menu_filemanager_overflow);

                MenuItem searchItem = overflowMenu.getMenu().findItem(R.id.menu_filemanager_overflow_search);
                searchItem.setTitle(JniAdExt.translate("ad.file_browser.search"));
                View sb = searchBar;
                if (sb != null) {
                    searchItem.setVisible(sb.getVisibility() != View.VISIBLE);
                }
                overflowMenu.getMenu()
                        .findItem(R.id.menu_filemanager_overflow_refresh)
                        .setTitle(JniAdExt.translate("ad.file_browser.refresh"));
                MenuItem sortItem = overflowMenu.getMenu().findItem(R.id.menu_filemanager_overflow_sort);
                sortItem.setTitle(JniAdExt.translate("ad.file_browser.sort"));
                FileManagerViewModel currentVm = viewModel;
                if (currentVm != null) {
                    sortItem.setIcon(currentVm.getSortOrder(isLocal) == SortOrder.so_descending
                            ? R.drawable.ic_filemanager_sort_descending
                            : R.drawable.ic_filemanager_sort_ascending);
                }
                MenuItem createDirItem = overflowMenu.getMenu().findItem(R.id.menu_filemanager_overflow_dir_create);
                createDirItem.setTitle(JniAdExt.translate("ad.file_browser.menu.new_folder"));
                if (currentVm != null) {
                    createDirItem.setVisible(currentVm.getErrorCode(isLocal) == IoStatus.io_ok);
                }
                deleteMenuItem = overflowMenu.getMenu().findItem(R.id.menu_filemanager_overflow_delete);
                deleteMenuItem.setTitle(JniAdExt.translate("ad.file_browser.menu.delete"));
                propertiesMenuItem = overflowMenu.getMenu().findItem(R.id.menu_filemanager_overflow_properties);
                propertiesMenuItem.setTitle(JniAdExt.translate("ad.file_browser.menu.properties"));
                if (currentVm != null) {
                    FileManagerViewModel.FileListing fl = (isLocal ? currentVm.localListingLive : currentVm.remoteListingLive).getValue();
                    // This return leaves the click handler, so the menu stays unshown.
                    if (fl == null) return;
                    updateMenuItems(fl.names);
                }
                overflowMenu.setForceShowIcon(true);
                overflowMenu.show();
            }
        });

        // The per-side flag ignores repeated home taps: it is set here before the native call and
        // cleared by applyPath before any other directory change.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissOverlays();
                FileManagerViewModel currentVm = viewModel;
                if (currentVm != null && !currentVm.getFlag(isLocal)) {
                    currentVm.setFlag(isLocal, true);
                    JniAdExt.goHome(isLocal);
                }
            }
        });

        hideSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissOverlays();
                toggleSearchBar();
            }
        });

        // Applies the checkbox's new state to every visible non-parent item by index. Rows hidden
        // by the search filter keep their flags. The snackbar and rows are refreshed afterwards.
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("NotifyDataSetChanged")
            public void onClick(View v) {
                dismissOverlays();
                selectAllCheckBox.requestFocus();
                FileManagerViewModel currentVm = viewModel;
                if (currentVm == null) return;
                ArrayList<Long> ids = new ArrayList<>();
                for (FileEntry item : selectionList.getItems()) {
                    if (item != null && !item.isParentLink()) {
                        ids.add(item.getIndex());
                    }
                }
                currentVm.updateItemFlags(isLocal, ids, ((CheckBox) v).isChecked());
                updateTransferSnackbar();
                RecyclerView.Adapter<?> rosterAdapter = fileListAdapter;
                if (rosterAdapter == null) return;
                rosterAdapter.notifyDataSetChanged();
            }
        });

        // The path adapter starts from the stored path of the shown side and reports edits and
        // taps back through onText.
        PathAdapter pathAdp = pathAdapter = new PathAdapter(new ArrayList<>());
        if (vm != null) {
            pathAdp.setPath(vm.getPath(isLocal));
        }
        pathAdapter.setListener(this);
        dirPathView.setAdapter(pathAdapter);
        dirPathView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        // The adapter is given the selectionList's own items list, so filtering and reloading
        // change what it shows without a new adapter.
        fileListAdapter = new FileListAdapter(getContext(), selectionList.getItems());
        fileListAdapter.setActionListener(this);
        rosterView.setAdapter(fileListAdapter);
        rosterLayoutManager = new LinearLayoutManager(getContext());
        rosterView.setLayoutManager(rosterLayoutManager);

        // The controller gets the side and the effective screen densities. Touch and generic
        // motion events on the roster go to it so long-press drags can be tracked.
        dragHandler = new DragDropController(isLocal, new DragShadowView(requireContext()), AppSettings.getEffectiveXdpi(), AppSettings.getEffectiveYdpi());
        dragHandler.setDragListener(this);
        rosterView.setOnTouchListener(dragHandler);
        rosterView.setOnGenericMotionListener(dragHandler);
        dropOverlay.setOnDragListener(dragListener);
        dropOverlay.setText(JniAdExt.translate("ad.file_browser.drop.msg.android"));

        updateErrorMessage();

        SpeechInputHelper.attachSpeechInput(this, searchEditText);
        // Passes a character class of carriage return, newline and tab to the field's filter.
        searchEditText.setFilter("[\r\n\t]");
        searchEditText.setTextListener(searchTextListener);

        // Paired with removeSessionListener in onDestroyView.
        MainApplication.getInstance().addSessionListener(this);

        // Each LiveData holds one side's selection summary, posted by updateTransferSnackbar. A
        // change on the other side updates the complete-transfer card. A change on the shown side
        // updates the drag payload and the delete and properties items. For example, with isLocal
        // true, a remote change calls updateDirectoryLists.
        if (vm != null) {
            vm.remoteListingLive.observe(getViewLifecycleOwner(), new Observer<FileManagerViewModel.FileListing>() {
                @Override
                public void onChanged(FileManagerViewModel.FileListing listing) {
                    if (listing == null) return;
                    if (isLocal) {
                        updateDirectoryLists(listing);
                    } else {
                        handleDragListing(listing);
                        updateMenuItems(listing.names);
                    }
                }
            });
            vm.localListingLive.observe(getViewLifecycleOwner(), new Observer<FileManagerViewModel.FileListing>() {
                @Override
                public void onChanged(FileManagerViewModel.FileListing listing) {
                    if (listing == null) return;
                    if (isLocal) {
                        handleDragListing(listing);
                        updateMenuItems(listing.names);
                    } else {
                        updateDirectoryLists(listing);
                    }
                }
            });
        }
    }

    @Override
    public void onInflate(Context ctx, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(ctx, attrs, savedInstanceState);

        try {
            TypedArray typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.FileManagerFileListFragment);

            final int attr_idx_isLocal = 0;
            isLocal = typedArray.getBoolean(attr_idx_isLocal, isLocal);

            typedArray.recycle();
        } catch (Throwable e) {
            logger.explode("exception while processing attrs", e);
        }
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);

        if (!(ctx instanceof MainView)) {
            throw new RuntimeException(ctx + " must implement IMainControl");
        }
        mainView = (MainView) ctx;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restore focus to the search field if it is open.
        final View sb = searchBar;
        if (sb != null && sb.getVisibility() == View.VISIBLE) {
            setSearchFocus(false);
        } else {
            focusRoster();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        JniAdExt.addFileBrowserListener(this);
        JniAdExt.addFileEventListener(this);

        refreshPermissionState();
        loadListing(isLocal, true);

        scrollDirPathToEnd();
    }

    @Override
    public void onStop() {
        super.onStop();

        JniAdExt.removeFileBrowserListener(this);
        JniAdExt.removeFileEventListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        FileManagerViewModel vm = viewModel;
        if (vm != null) {
            vm.remoteListingLive.removeObservers(this);
            vm.localListingLive.removeObservers(this);
        }

        MainApplication.getInstance().removeSessionListener(this);

        pathAdapter.clearListener();
        dirPathView.setAdapter(null);
        dirPathView.setLayoutManager(null);

        fileListAdapter.detach();

        dragHandler.release();
        rosterView.setAdapter(null);
        rosterView.setLayoutManager(null);
        rosterView.setOnTouchListener(null);
        rosterView.setOnGenericMotionListener(null);
        dropOverlay.setOnDragListener(null);

        searchEditText.release();

        dismissPopups();

        final DialogHelper dh = dialogHelper;
        if (dh != null) {
            dh.releaseFragmentManager();
            dialogHelper = null;
        }

        if (localAttrsTab != null) {
            localAttrsTab.clearViews();
            localAttrsTab = null;
        }
        if (remoteAttrsTab != null) {
            remoteAttrsTab.clearViews();
            remoteAttrsTab = null;
        }
        if (attrsDetailed != null) {
            attrsDetailed.clearViews();
            attrsDetailed = null;
        }

        ViewHelper.setViewClickListener(transferButton, null);
        ViewHelper.setViewClickListener(mainTransferButton, null);

        overflowButton = null;
        mainTransferButton = null;
        pathAdapter = null;
        dirPathView = null;
        rosterLayoutManager = null;
        fileListAdapter = null;
        rosterView = null;
        deleteMenuItem = null;
        propertiesMenuItem = null;
        fileListWrapper = null;
        permissionText = null;
        dirPathContainer = null;
        searchBar = null;
        searchEditText = null;
        selectAllCheckBox = null;
        selectAllPadding = null;
        searchBarSeparator = null;
        resultText = null;
        dropOverlay = null;
        prepareTransferCard = null;
        completeTransferCard = null;
        transferButton = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainView = null;
    }

    /**
     * Delete and properties are shown only when the list of selected names is non-empty; null
     * counts as empty.
     */
    private void updateMenuItems(ArrayList<?> fileListing) {
        final MenuItem dm = deleteMenuItem;
        final MenuItem pm = propertiesMenuItem;
        final boolean isItemsAvailable = fileListing != null && !fileListing.isEmpty();
        if (dm != null) {
            dm.setVisible(isItemsAvailable);
        }
        if (pm != null) {
            pm.setVisible(isItemsAvailable);
        }
    }

    /**
     * The checkbox is enabled when at least one non-parent row is visible, and checked only when
     * every visible non-parent row is selected. For example, [parent] gives disabled and
     * unchecked, and [parent, a selected, b unselected] gives enabled and unchecked.
     */
    private void updateSelectAllCheckBox() {
        ArrayList<FileEntry> items = selectionList.getItems();
        boolean statusSetTo = items.size() > 1 || items.size() == 1 && !items.get(0).isParentLink();
        boolean checkBoxStatus = statusSetTo;

        // Checked only if every regular entry is selected.
        for (FileEntry entry : items) {
            if (entry == null || entry.isParentLink() || entry.isSelected()) {
                continue;
            }
            checkBoxStatus = false;
            break;
        }

        ViewHelper.setViewEnabled(selectAllCheckBox, statusSetTo);
        ViewHelper.setCheckedState(selectAllCheckBox, checkBoxStatus);
    }

    /**
     * Passes the snackbar prompt to the view model's setCurrentPath; without a view model the text
     * is dropped.
     */
    private void setSnackbarText(String text) {
        FileManagerViewModel vm = viewModel;
        if (vm != null) {
            vm.setCurrentPath(text);
        }
    }

    /**
     * Collects the selected visible non-parent rows: their names, indexes, summed size, the write
     * time of the first one, and whether any is a directory. For example, a.txt (100 bytes, time
     * T1) plus folder b gives two names, total 100, time T1 and isDirectory true. Because only
     * filtered rows are counted, selected rows hidden by the search are left out of the transfer.
     */
    private void updateTransferSnackbar() {
        final FileManagerViewModel vm = viewModel;
        if (vm == null) return;
        ArrayList<FileEntry> cntInfo = selectionList.getItems();
        final ArrayList<String> names = new ArrayList<>();
        final ArrayList<Long> ids = new ArrayList<>();
        long totalFileSize = 0;
        long writeTime = 0;
        boolean isDirectory = false;
        boolean writeTimeInitialized = false;
        for (FileEntry entry : cntInfo) {
            if (entry == null || entry.isParentLink() || !entry.isSelected()) continue;
            names.add(entry.fileName);
            ids.add(entry.getIndex());
            totalFileSize += entry.size;
            if (!writeTimeInitialized) {
                writeTime = entry.writeTime;
                writeTimeInitialized = true;
            }
            if (entry.isDirectory()) {
                isDirectory = true;
            }
        }

        if (dualPane) {
            // show the correct snackbar
            setVisibilityFlag(prepareTransferCard, names.size());
            // Posted to the main handler so it reads the complete-transfer card's visibility after
            // the current pass. updateSelectAll may have just changed it from the other side's
            // listing.
            AppUtils.postToMainHandler(new Runnable() {
                @Override
                public void run() {
                    final View loCompleteTransferCard = completeTransferCard;
                    final boolean isCompleteTransferShown = loCompleteTransferCard != null && loCompleteTransferCard.getVisibility() == View.VISIBLE;

                    final View tabAttributes;
                    if (isLocal) {
                        tabAttributes = remoteAttrsTab;
                    } else {
                        tabAttributes = localAttrsTab;
                    }
                    if (tabAttributes != null) {
                        // With the complete card shown, the other tab is hidden when nothing here
                        // is selected; otherwise it is hidden when something is. For example, no
                        // card and 2 selected gives a hidden tab.
                        final boolean hideTab = isCompleteTransferShown ? names.size() <= 0 : names.size() > 0;
                        tabAttributes.setVisibility(hideTab ? View.GONE : View.VISIBLE);
                    }
                    boolean isPrepareTransferIsShown = isCompleteTransferShown && names.size() == 0;

                    String text = isPrepareTransferIsShown ?
                            JniAdExt.translate("ad.file_browser.select_destination") :
                            JniAdExt.translate("ad.file_browser.select_files");
                    setSnackbarText(text);
                }
            });

            final FileAttributesView tab = isLocal ? localAttrsTab : remoteAttrsTab;
            if (tab != null) {
                tab.setBadge(names.size());
            }
        } else {
            // Enable the main transfer button if appropriate.
            boolean enableTransferButton = isLocal ? vm.isReady() && names.size() > 0 : names.size() > 0;
            ViewHelper.setViewEnabled(mainTransferButton, enableTransferButton);
            if (attrsDetailed != null) {
                attrsDetailed.setBadge(names.size());
            }
            setSnackbarText(JniAdExt.translate("ad.connect.browse_files.btn"));
        }
        // Each side's listing holds that side's own selection, as its observers and readers expect.
        vm.postListing(isLocal, names, ids, totalFileSize, writeTime, isDirectory);
    }

    //
    // path change handling
    //

    private void applyPath(boolean local, String path, boolean useParentPath) {
        // A null path returns even in parent mode. In parent mode the given path is replaced by
        // the path adapter's parent path. Nothing happens when the target equals the current path.
        // The home flag is cleared before changeDirectory, and the new listing arrives later
        // through onDirectoryChanged or onDirectoryListed.
        FileManagerViewModel vm = viewModel;
        if (vm == null || path == null) return;
        if (useParentPath) {
            PathAdapter pa = pathAdapter;
            if (pa == null) return;
            path = pa.getParentPath();
            if (path == null || path.equals(vm.getPath(local))) {
                return;
            }
            vm.setFlag(local, false);
            JniAdExt.changeDirectory(local, path);
            return;
        }
        String currentLocation = vm.getPath(local);
        if (path.equals(currentLocation)) {
            return;
        }
        vm.setFlag(local, false);
        JniAdExt.changeDirectory(local, path);
    }

    /**
     * isDownload selects which side's selection is the source; the queue call gets !isDownload,
     * which means upload from local. Entries are deselected before the queued transfer starts, and
     * the source side's selection is then reset.
     */
    private void startTransfer(boolean isDownload) {
        FileManagerViewModel vm = viewModel;
        if (vm == null) return;
        // fl.names are the names last posted by updateTransferSnackbar, so only rows visible under
        // the filter at that time are transferred.
        FileManagerViewModel.FileListing fl = (isDownload ? vm.remoteListingLive : vm.localListingLive).getValue();
        if (fl == null) return;
        JniAdExt.queueTransfer(!isDownload, fl.names);
        vm.updateItemFlags(!isDownload, fl.ids, false);
        JniAdExt.startQueuedTransfer(!isDownload);
        vm.postEmptyListing(!isDownload);
    }

    /**
     * Deletes the shown side's posted selection, clears those flags, reloads without touching the
     * path header, and then posts an empty listing for the opposite side.
     */
    private void deleteSelected() {
        FileManagerViewModel vm = viewModel;
        if (vm == null) return;
        FileManagerViewModel.FileListing fl = (isLocal ? vm.localListingLive : vm.remoteListingLive).getValue();
        if (fl == null) return;
        JniAdExt.deleteFiles(isLocal, fl.names);
        vm.updateItemFlags(isLocal, fl.ids, false);
        loadListing(isLocal, false);
        vm.postEmptyListing(!isLocal);
    }

    //
    // application events
    //

    @Override
    public void onItemClick(FileEntry entry) {
        // Only directories navigate. A parent link goes through the path adapter's parent path
        // instead of its own full path.
        dismissOverlays();
        if (entry != null && entry.isDirectory()) {
            applyPath(isLocal, entry.getFullPath(), entry.isParentLink());
        }
    }

    @Override
    public void onItemLongClick(View v, FileEntry fEntry, int adapterPosition) {
        dismissOverlays();
        if (fEntry != null && !fEntry.isParentLink()) {
            contextMenu = new PopupMenu(requireContext(), v);
            contextMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.menu_filemanager_roster_item_select) {
                        onItemSelected(fEntry, !fEntry.isSelected(), false);
                        RecyclerView.Adapter<?> flAdapter = fileListAdapter;
                        if (flAdapter != null) {
                            flAdapter.notifyItemChanged(adapterPosition);
                        }
                        // keep focus
                        v.requestFocus();
                        return true;
                    } else if (item.getItemId() == R.id.menu_filemanager_roster_item_rename) {
                        showRenameDialog(fEntry.fileName);
                        return true;
                    } else if (item.getItemId() == R.id.menu_filemanager_roster_item_delete) {
                        JniAdExt.deleteFiles(isLocal, Collections.singletonList(fEntry.fileName));
                        return true;
                    } else if (item.getItemId() == R.id.menu_filemanager_roster_item_properties) {
                        showProperties(Collections.singletonList(fEntry.fileName), fEntry.size, fEntry.writeTime, fEntry.isDirectory());
                        return true;
                    }

                    return false;
                }
            });

            contextMenu.inflate(R.menu.menu_filemanager_roster_item);
            MenuItem selectMenuItem = contextMenu.getMenu().findItem(R.id.menu_filemanager_roster_item_select);

            selectMenuItem.setTitle(JniAdExt.translate("ad.file_browser.menu.select"));
            contextMenu.getMenu()
                    .findItem(R.id.menu_filemanager_roster_item_rename)
                    .setTitle(JniAdExt.translate("ad.file_browser.menu.rename"));
            contextMenu.getMenu()
                    .findItem(R.id.menu_filemanager_roster_item_delete)
                    .setTitle(JniAdExt.translate("ad.file_browser.menu.delete"));
            contextMenu.getMenu()
                    .findItem(R.id.menu_filemanager_roster_item_properties)
                    .setTitle(JniAdExt.translate("ad.file_browser.menu.properties"));

            // Select is offered only when the setting allows it and the other side's posted
            // selection is empty.
            if (AppSettings.isSelectionMenuEnabled()) {
                FileManagerViewModel vm = viewModel;
                if (vm != null) {
                    FileManagerViewModel.FileListing fl = (isLocal ? vm.remoteListingLive : vm.localListingLive).getValue();
                    if (fl != null) {
                        selectMenuItem.setVisible(fl.names.isEmpty());
                    }
                }
            } else {
                selectMenuItem.setVisible(false);
            }

            // Dismissing the context menu ends any drag still active.
            contextMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    DragDropController dh = dragHandler;
                    if (dh == null) return;
                    if (dh.isDragActive()) {
                        cancelDrag();
                    }
                }
            });
            contextMenu.setForceShowIcon(true);
            contextMenu.show();
            // In single pane the long press also arms a drag, so moving the finger after the menu
            // opens can drag the entry.
            if (!dualPane) {
                startDrag(v, fEntry);
            }
        }
    }

    @Override
    public boolean onRosterMotionEvent(MotionEvent ev) {
        DragDropController dh = dragHandler;
        if (dh == null) return false;
        if (dh.isDragActive()) {
            dh.handleMotion(ev);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDragScroll(int mask, float dx, float dy) {
        DragDropController dh = dragHandler;
        if (dh == null) return;
        dh.setStartPoint(mask, dx, dy);
    }

    @Override
    public void onItemTouched(FileEntry entry) {
        dismissOverlays();
    }

    @Override
    public void onItemSelected(FileEntry fEntry, boolean show, boolean check) {
        final FileManagerViewModel vm = viewModel;
        if (fEntry == null || vm == null) return;
        vm.setItemFlagById(fEntry.isLink, fEntry.getIndex(), show);
        updateSelectAllCheckBox();
        updateTransferSnackbar();
        if (dualPane && check) {
            scrollRosterToEnd();
        }
    }

    @Override
    public void onSortSelected(boolean desc, FileComparator cmp, SortOrder order) {
        // A null comparator or order is ignored, so the stored sort is left as it was.
        if (cmp == null || order == null) return;

        FileManagerViewModel vm = viewModel;
        if (vm == null) return;
        vm.setSortOrder(isLocal, cmp, order);
    }

    @Override
    public void onSessionInfoChanged() {
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Only the single-pane remote header shows the remote name and address, so other
                // layouts ignore the change.
                if (!dualPane && !isLocal) {
                    final MainApplication app = MainApplication.getInstance();
                    final FileManagerAttrsDetailed tv = attrsDetailed;
                    if (tv != null) {
                        String addr = app.getRemoteName() + " (" + AppUtils.formatAddress(app.getRemoteAddress()) + ")";
                        tv.setAddr(addr);
                    }
                }
            }
        });
    }

    @Override
    public void onFileTransferPermissionChanged() {
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                refreshPermissionState();
            }
        });
    }

    @Override
    public void onTransferQueued(final boolean isLocal) {
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (dualPane) {
                    final FileAttributesView tab = FileManagerFileListFragment.this.isLocal ? remoteAttrsTab : localAttrsTab;
                    if (tab != null) {
                        tab.setBadge(0);
                    }
                } else {
                    loadListing(isLocal, false);
                }
            }
        });
    }

    @Override
    public void onDirectoryListed(final boolean isLocal) {
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                loadListing(isLocal, true);
            }
        });
    }

    @Override
    public void onDirectoryChanged(final boolean isLocal) {
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                loadListing(isLocal, true);
            }
        });
    }

    @Override
    public void onFileRenamed(final boolean isLocal) {
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                loadListing(isLocal, false);
            }
        });
    }

    @Override
    public void onDirectoryCreated(final boolean isLocal) {
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                loadListing(isLocal, false);
            }
        });
    }

    @Override
    public void onFilesDeleted(final boolean isLocal) {
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                loadListing(isLocal, false);
            }
        });
    }

    @Override
    public void onFileOperationFinished(final boolean isLocal) {
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                loadListing(isLocal, false);
            }
        });
    }

    @Override
    public void onDragPrepare() {
        dismissPopups();
    }

    @Override
    public void onSessionReset() {
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                cancelDrag();
                dismissPopups();
                closeDialogs();
            }
        });
    }

    private void refreshPermissionState() {
        FileManagerViewModel vm = viewModel;
        if (vm == null) return;
        updatePermissionState(vm.isReady());
    }

    /**
     * Only the remote side without permission counts as disallowed: the list is hidden behind the
     * message, the transfer button removed, and the overflow disabled and tinted. Without
     * permission on either side, visible items' flags are cleared on the side argument false, and
     * an empty listing is posted for it. Then the remote tab badge is reset, or the remote list
     * reloaded if it is the side shown.
     */
    private void updatePermissionState(boolean permissionGranted) {
        FileManagerViewModel vm = viewModel;
        if (vm == null) return;

        boolean disallowed = !isLocal && !permissionGranted;

        ViewHelper.setViewVisibility(fileListWrapper, disallowed ? View.INVISIBLE : View.VISIBLE);
        ViewHelper.setViewVisibility(permissionText, disallowed ? View.VISIBLE : View.INVISIBLE);
        ViewHelper.setTextSafe(permissionText, disallowed ? String.format(JniAdExt.translate("ad.dlg.availability.message"), JniAdExt.translate("ad.common.file_transfer"), " (" + JniAdExt.translate("ad.dlg.availability.disallowed_remotely") + ")") : "");
        ViewHelper.setViewVisibility(transferButton, disallowed ? View.GONE : View.VISIBLE);
        ViewHelper.setViewEnabled(overflowButton, !disallowed);
        if (disallowed) {
            cancelDrag();
            ViewHelper.tintImage(overflowButton, AppUtils.getColor(getContext(), R.color.colorFileManagerCardTextSecondary));
            dismissPopups();
            closeDialogs();
        } else {
            ViewHelper.clearImageTint(overflowButton);
        }

        if (!permissionGranted) {
            ArrayList<Long> ids = new ArrayList<>();
            for (FileEntry item : selectionList.getItems()) {
                if (item == null || item.isParentLink()) {
                    continue;
                }
                ids.add(item.getIndex());
            }
            vm.updateItemFlags(false, ids, false);
            if (isLocal) {
                FileAttributesView tab = remoteAttrsTab;
                if (tab != null) {
                    tab.setBadge(0);
                }
            } else {
                loadListing(false, false);
            }
            vm.postEmptyListing(false);
        }

        // On the local side the main transfer button is enabled only with permission and a
        // non-empty local selection.
        if (isLocal) {
            FileManagerViewModel.FileListing fl = (vm.localListingLive).getValue();
            if (fl == null) return;

            boolean enableTransferButton = permissionGranted && !fl.names.isEmpty();
            ViewHelper.setViewEnabled(mainTransferButton, enableTransferButton);
        }
    }

    //
    // utilities
    //

    private void dismissOverlays() {
        // Asks the host to show its home state, if still attached.
        final MainView mc = mainView;
        if (mc != null) {
            mc.showHome();
        }
    }

    private void dismissPopups() {
        if (contextMenu != null) {
            contextMenu.dismiss();
            contextMenu = null;
        }
        if (overflowMenu != null) {
            overflowMenu.dismiss();
            overflowMenu = null;
        }
    }

    private void closeDialogs() {
        DialogHelper dh = dialogHelper;
        if (dh != null) {
            dh.closeFileManagerDirCreateDialog();
            dh.closeFileManagerFileItemRenameDialog();
            dh.closeFileManagerSortFileListDialog();
            dh.closeFileManagerFilePropertiesDialog();
        }
    }

    /**
     * Raises the drop overlay above the roster so it can receive drag events.
     */
    private void bringOverlayToFront() {
        TextView dv = dropOverlay;
        if (dv != null) {
            dv.bringToFront();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void loadListing(boolean local, boolean updateHeader) {
        final boolean didLoadingChanged = local != isLocal;
        if (didLoadingChanged) return;

        final FileManagerViewModel vm = viewModel;
        if (vm == null) return;
        final String path = vm.getPath(isLocal);
        final ArrayList<FileEntry> listing = vm.getItems(isLocal);
        final PathAdapter pathAdp = pathAdapter;
        final RecyclerView.Adapter<?> fileAdapter = fileListAdapter;
        if (pathAdp == null || fileAdapter == null) return;

        if (updateHeader) {
            pathAdp.setPath(path);
            pathAdp.notifyDataSetChanged();
            scrollDirPathToEnd();
        }
        entries.clear();
        entries.addAll(listing);
        // A leading parent link is removed when the parent folder setting is off; for example,
        // [.., a, b] becomes [a, b].
        if (!entries.isEmpty() && entries.get(0).isParentLink()) {
            if (!JniAdExt.getBoolSetting(SettingKey.KEY_FILES_ENABLE_PARENT_FOLDER)) {
                entries.remove(0);
            }
        }
        // Refilling through the filter keeps the current search applied to the new items.
        selectionList.onFilterReset();
        fileAdapter.notifyDataSetChanged();

        bringOverlayToFront();
        updateSelectAllCheckBox();
        updateTransferSnackbar();

        if (updateHeader) {
            updateErrorMessage();
            focusRoster();
        }
    }

    private void showRenameDialog(String selectedFile) {
        final DialogHelper dh = dialogHelper;
        if (dh == null) return;
        dh.showFileManagerFileItemRenameDialog(isLocal, selectedFile);
    }

    /**
     * Uses the posted selection summary: all names, their summed size, the first write time and
     * whether any is a directory.
     */
    private void showPropertiesDialog() {
        final FileManagerViewModel vm = viewModel;
        if (vm == null) return;
        final FileManagerViewModel.FileListing fl = (isLocal ? vm.localListingLive : vm.remoteListingLive).getValue();
        if (fl == null) return;
        showProperties(fl.names, fl.totalSize, fl.modifiedTime, fl.isDirectory);
    }

    private void showProperties(List<String> names, long totalSize, long modifiedTime, boolean isDirectory) {
        final FileManagerViewModel vm = viewModel;
        final DialogHelper dh = dialogHelper;
        if (vm == null || dh == null) return;
        // The pending state and status are reset before the empty-names check, so an empty call
        // still clears them. Directories get a null status and a native request for their
        // properties, while files get their formatted size and write time stored at once.
        vm.clearPendingTransfer(isLocal);
        vm.setStatus(isLocal, isDirectory ? null : IoStatus.io_ok);
        if (names == null || names.isEmpty()) return;
        if (isDirectory) {
            JniAdExt.requestDirectoryProperties(isLocal, names);
        } else {
            String formattedSize = AppUtils.formatFileSize(null, totalSize);
            vm.setPendingTransfer(isLocal, names.size(), 0, formattedSize, modifiedTime);
        }
        // The dialog gets the first name, and its multi flag is true for directories or more than
        // one name; for example, two files give true.
        dh.showFileManagerFilePropertiesDialog(isLocal, names.get(0), isDirectory || names.size() > 1);
    }

    private void showCreateDirDialog() {
        final DialogHelper dh = dialogHelper;
        if (dh == null) return;
        dh.showFileManagerDirCreateDialog(isLocal);
    }

    private void cancelDrag() {
        final DragDropController dh = dragHandler;
        if (dh != null) {
            dh.setDragActive(false);
            dh.cancel();
        }
    }

    /**
     * A selected entry drags the whole posted selection of the shown side; an unselected one drags
     * a listing built from that entry alone.
     */
    private void startDrag(View v, FileEntry entry) {
        if (v == null || entry == null) return;
        FileManagerViewModel vm = viewModel;
        DragDropController dh = dragHandler;
        if (vm == null || dh == null) return;
        dh.setDragSource(entry);
        dh.setDragView(v);

        FileManagerViewModel.FileListing list;
        if (entry.isSelected()) {
            list = (isLocal ? vm.localListingLive : vm.remoteListingLive).getValue();
        } else {
            list = new FileManagerViewModel.FileListing(entry);
        }
        dh.setDragEntry(list);
        dh.setDragActive(true);
    }

    private void restoreScrollState() {
        final FileManagerViewModel vm = viewModel;
        final LinearLayoutManager rlm = rosterLayoutManager;
        if (vm == null || rlm == null) return;
        final Parcelable state = vm.getSavedState(isLocal);
        if (state == null) return;
        rlm.onRestoreInstanceState(state);
    }

    private void saveScrollState() {
        FileManagerViewModel vm = viewModel;
        LinearLayoutManager rlm = rosterLayoutManager;
        if (vm == null || rlm == null) return;
        Parcelable state = rlm.onSaveInstanceState();
        vm.setSavedState(isLocal, state);
    }

    /**
     * Scrolls to the last path segment; for example, 4 segments scroll to position 3.
     */
    private void scrollDirPathToEnd() {
        final PathAdapter pathAdp = pathAdapter;
        if (pathAdp != null) {
            if (pathAdp.getItemCount() > 0) {
                final RecyclerView dpv = dirPathView;
                if (dpv != null) {
                    dpv.scrollToPosition(pathAdp.getItemCount() - 1);
                }
            }
        }
    }

    /**
     * Used after a checked selection in dual pane so the last row is shown.
     */
    private void scrollRosterToEnd() {
        final FileListAdapter rosterAdapter = fileListAdapter;
        if (rosterAdapter != null) {
            if (rosterAdapter.getItemCount() > 0) {
                final RecyclerView rosterView1 = rosterView;
                if (rosterView1 != null) {
                    rosterView1.scrollToPosition(rosterAdapter.getItemCount() - 1);
                }
            }
        }
    }

    private void focusRoster() {
        final RecyclerView rosterView1 = rosterView;
        if (rosterView1 == null) return;
        rosterView1.requestFocus();
    }

    private void setSearchFocus(boolean force) {
        final AdEditText se = searchEditText;
        if (se != null) {
            se.requestFocusAndTap(force);
        }
    }

    /**
     * The message is visible only for a non-null status other than io_ok. A null status gives
     * empty text, and io_ok text is set but kept invisible.
     */
    private void updateErrorMessage() {
        final FileManagerViewModel vm = viewModel;
        if (vm == null) return;
        IoStatus status = vm.getErrorCode(isLocal);
        ViewHelper.setViewVisibility(resultText, status != null && status != IoStatus.io_ok ? View.VISIBLE : View.INVISIBLE);
        ViewHelper.setTextSafe(resultText, status == null ? "" : FileErrorMessages.getErrorMessage(status.getCode()));
    }

    private void showSortDialog() {
        final DialogHelper dh = dialogHelper;
        final FileManagerViewModel vm = viewModel;
        if (dh != null && vm != null) {
            // The dialog gets the sort order's value and the sort type's ordinal for the shown
            // side, and reports back through onSortSelected.
            dh.showFileManagerSortFileListDialog(isLocal, vm.getSortOrder(isLocal).getValue(), vm.getSortType(isLocal).ordinal());
        }
    }

    @Override
    public void onText(String query) {
        dismissOverlays();
        applyPath(isLocal, query, false);
    }

    private void updateDirectoryLists(FileManagerViewModel.FileListing listing) {
        // The size of the given listing's names decides the complete-transfer card and selection
        // mode through updateSelectAll.
        if (listing == null) return;
        updateSelectAll(listing.names.size());
    }
}
