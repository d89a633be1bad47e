/*
 * Shows the trace log in a scrolling list that follows the trace file as it grows, with a search
 * bar that either filters the list or, in search mode, steps between matching lines. A
 * TraceFileWatcher reports changes through onTraceChanged, which pulls new lines into traceLines
 * and rebuilds the filtered traceModel that backs the TraceLineAdapter. Menu toggles store their
 * state in shared preferences under trace_filter_search, trace_instant_updates and
 * trace_auto_scroll, each defaulting to true, and are read again wherever they matter. Views are
 * wired in onViewCreated and released in onDestroyView, while the watcher is started there,
 * resumed in onStart and paused in onStop.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.graphics.Insets;
import androidx.core.util.Pair;
import androidx.core.view.MenuCompat;
import androidx.core.view.MenuProvider;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.anydeskandroid.StringFilterList;
import com.nortetra.anydeskandroid.TraceFileWatcher;
import com.nortetra.anydeskandroid.gui.MainView;
import com.nortetra.anydeskandroid.gui.UserTriggeredToast;
import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroid.gui.element.AdEditText;
import com.nortetra.anydeskandroid.gui.element.SpeechInputHelper;
import com.nortetra.anydeskandroid.gui.element.TraceLineAdapter;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import com.nortetra.jnilib.Logging;

import java.util.ArrayList;
import java.util.stream.Collectors;

/**
 * Serves as its own menu provider, trace listener, line long-click listener and session listener,
 * so every callback below works directly on the shared fields.
 */
public class TraceFragment extends BaseControlFragment
        implements MenuProvider, TraceFileWatcher.TraceListener, TraceLineAdapter.OnTraceLineLongClickListener, MainApplication.SessionEventListener {

    private final Logging logger = new Logging("TraceFragment");

    @Nullable
    private AdEditText searchBar;
    @Nullable
    private View searchUpButton;
    @Nullable
    private View searchDownButton;
    @Nullable
    private TraceLineAdapter adapter;
    @Nullable
    private RecyclerView recyclerView;
    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment has no host.
     */
    @Nullable
    private MainView mainControl3;
    /**
     * Stays null until onCreateMenu runs, which makes updateSendFileItem a no-op before the menu
     * exists.
     */
    @Nullable
    private MenuItem sendFileItem;
    @Nullable
    private View rootView;

    /**
     * Holds every trace line loaded so far, unfiltered; its size is the offset passed to
     * getLinesSince, so only newer lines are fetched on a partial load.
     */
    private final ArrayList<String> traceLines = new ArrayList<>();
    private final TraceFileWatcher traceLoader = new TraceFileWatcher();

    private final UserTriggeredToast toast = new UserTriggeredToast(this);

    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The host must be a MainView because onSubmit later calls showHome on it; any other host
        // fails at once rather than later.
        if (!(context instanceof MainView)) {
            throw new RuntimeException(context + " must implement IMainControl");
        }
        mainControl3 = (MainView) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requireActivity().setTitle(JniAdExt.getLocalizedString("ad.about.support.nortetra_trace"));
        return inflater.inflate(R.layout.fragment_trace, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener added in onViewCreated so global layout passes no longer reach a
        // fragment whose views are being released.
        requireView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        MainApplication.getInstance().removeSessionEventListener(this);
        // Ends the watcher begun in onViewCreated, so a recreated view starts a fresh watch
        // instead of adding a second one.
        traceLoader.clear();
        if (searchBar != null) {
            searchBar.release();
            searchBar = null;
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        if (adapter != null) {
            adapter.setLongClickListener(null);
            adapter = null;
        }
        searchUpButton = null;
        searchDownButton = null;
        sendFileItem = null;
        rootView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainControl3 = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (searchBar != null) {
            searchBar.requestFocusAndTap(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        traceLoader.resume();
    }

    @Override
    public void onStop() {
        super.onStop();
        traceLoader.pause();
    }

    @Override
    public void onLineLongClick(@NonNull String line) {
        copyToClipboard(line);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Ties the menu to this fragment's lifecycle, so its items show only while the fragment is
        // at least STARTED.
        requireActivity().addMenuProvider(this, this, Lifecycle.State.STARTED);

        searchBar = view.findViewById(R.id.trace_searchbar);
        searchUpButton = view.findViewById(R.id.trace_search_btn_up);
        searchDownButton = view.findViewById(R.id.trace_search_btn_down);
        recyclerView = view.findViewById(R.id.trace_lines_view);

        // The adapter shows the filtered list from traceModel, not traceLines, so filtering
        // changes what is displayed.
        adapter = new TraceLineAdapter(requireContext(), traceModel.getItems());
        adapter.setLongClickListener(this);
        // Without an item animator, the frequent inserts and full refreshes redraw at once instead
        // of animating.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);

        SpeechInputHelper.attachSpeechInput(this, searchBar);
        // The pattern covers carriage returns, line feeds and tabs.
        searchBar.setFilter("[\r\n\t]");
        searchBar.setTextListener(searchTextListener);

        TooltipCompat.setTooltipText(searchUpButton, JniAdExt.getLocalizedString("ad.about.support.nortetra_trace.search.direction.up"));
        TooltipCompat.setTooltipText(searchDownButton, JniAdExt.getLocalizedString("ad.about.support.nortetra_trace.search.direction.down"));

        // The window's root view is kept so updateBottomMargin can read system bar and keyboard
        // insets from it.
        rootView = requireActivity().getWindow().getDecorView().getRootView();

        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        searchUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToMatch(ScrollDirection.UP);
            }
        });
        searchDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToMatch(ScrollDirection.DOWN);
            }
        });

        // Registering for session events keeps the send-file item in step with whether a session
        // runs.
        MainApplication.getInstance().addSessionEventListener(this);
        // Starts watching the trace file with the application context; resume and pause in onStart
        // and onStop follow, since onViewCreated runs before onStart.
        traceLoader.start(requireActivity().getApplicationContext(), this);
    }

    @Override
    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_trace, menu);
        MenuCompat.setGroupDividerEnabled(menu, true);

        SharedPreferences prefs = MainApplication.getInstance().getPrefs();

        MenuItem filterItem = menu.findItem(R.id.menu_trace_filter_search);
        filterItem.setTitle(JniAdExt.getLocalizedString("ad.about.support.nortetra_trace.menu.filter_search"));
        // Each checkable item shows its stored preference, true when nothing is stored yet.
        filterItem.setChecked(AppUtils.getBooleanPref(prefs, "trace_filter_search", true));
        // Called here so the hint and filter match the stored mode as soon as the menu exists.
        updateSearchHint();

        MenuItem liveUpdatesItem = menu.findItem(R.id.menu_trace_live_updates);
        liveUpdatesItem.setTitle(JniAdExt.getLocalizedString("ad.about.support.nortetra_trace.menu.live_updates"));
        liveUpdatesItem.setChecked(AppUtils.getBooleanPref(prefs, "trace_instant_updates", true));

        MenuItem autoScrollItem = menu.findItem(R.id.menu_trace_auto_scroll);
        autoScrollItem.setTitle(JniAdExt.getLocalizedString("ad.about.support.nortetra_trace.menu.auto_scroll"));
        autoScrollItem.setChecked(AppUtils.getBooleanPref(prefs, "trace_auto_scroll", true));

        MenuItem copyToClipboardItem = menu.findItem(R.id.menu_trace_copy_to_clipboard);
        copyToClipboardItem.setTitle(JniAdExt.getLocalizedString("ad.sys_info.copy_to_clipboard"));

        sendFileItem = menu.findItem(R.id.menu_trace_send_file);
        sendFileItem.setTitle(JniAdExt.getLocalizedString("ad.menu.incoming.send_trace_file"));
        updateSendFileItem();
    }

    @Override
    public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
        final MainApplication app = MainApplication.getInstance();
        final int id = menuItem.getItemId();
        // Options menu items do not toggle their own check mark, so each toggle reads the current
        // state, flips it and stores the new value.
        if (id == R.id.menu_trace_filter_search) {
            boolean filterSearch = menuItem.isChecked();
            menuItem.setChecked(!filterSearch);
            AppUtils.putBooleanPref(app.getPrefs(), "trace_filter_search", !filterSearch);

            updateSearchHint();

            return true;
        } else if (id == R.id.menu_trace_live_updates) {
            boolean liveUpdates = menuItem.isChecked();
            menuItem.setChecked(!liveUpdates);
            AppUtils.putBooleanPref(app.getPrefs(), "trace_instant_updates", !liveUpdates);

            // When live updates are switched back on, a forced reload catches lines that arrived
            // while they were off.
            if (!liveUpdates) {
                onTraceChanged(true);
            }

            return true;
        } else if (id == R.id.menu_trace_auto_scroll) {
            boolean autoScroll = menuItem.isChecked();
            menuItem.setChecked(!autoScroll);
            AppUtils.putBooleanPref(app.getPrefs(), "trace_auto_scroll", !autoScroll);

            return true;
        } else if (id == R.id.menu_trace_copy_to_clipboard) {
            // Copies the lines currently shown, joined by newlines; an empty list yields an empty
            // string, which copyToClipboard ignores.
            String lines = traceModel.getItems().stream()
                    .map(Object::toString)
                    .collect(Collectors.joining("\n"));
            copyToClipboard(lines);
            return true;
        } else if (id == R.id.menu_trace_send_file) {
            // Sends the trace file over the current session; the toast is shown whatever the send
            // does.
            JniAdExt.sendFile(app.getSessionHandle(), JniAdExt.getTraceFilePath());
            toast.showToast(requireContext(), JniAdExt.getLocalizedString("ad.menu.incoming.send_trace_file.result"));

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onSessionOpened() {
        // Menu items are UI state, so the visibility update is run on the main thread.
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                updateSendFileItem();
            }
        });
    }

    @Override
    public void onSessionClosed() {
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                updateSendFileItem();
            }
        });
    }

    private void copyToClipboard(@NonNull String text) {
        // Nothing is copied and no toast appears for empty text.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        Context context = requireContext();
        if (AppUtils.setClipboardText(context, JniAdExt.getLocalizedString("ad.about.support.nortetra_trace"), text, logger)) {
            toast.showToast(context, JniAdExt.getLocalizedString("ad.status.tooltip.clipboard_text.android"));
        }
    }

    private void scrollToLatest() {
        final TraceLineAdapter localAdapter = this.adapter;
        // With no items, position count minus one would be -1, so there is nothing to scroll to.
        if (localAdapter == null || localAdapter.getItemCount() <= 0) {
            return;
        }

        final RecyclerView recyclerView = this.recyclerView;
        if (recyclerView == null) {
            return;
        }

        recyclerView.scrollToPosition(localAdapter.getItemCount() - 1);
    }

    private void scrollToMatch(@NonNull ScrollDirection direction) {
        final AdEditText localSearchBar = this.searchBar;
        if (localSearchBar == null) {
            return;
        }
        final String searchText = localSearchBar.getText();
        if (TextUtils.isEmpty(searchText)) {
            return;
        }

        final RecyclerView recyclerView = this.recyclerView;
        if (recyclerView == null) {
            return;
        }

        // The cast assumes the list uses a LinearLayoutManager.
        final LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (lm == null) {
            return;
        }

        // The search starts just outside the visible range: if items 10 to 20 are shown, UP checks
        // 9, 8 and so on down to 0, and DOWN checks 21 and onward.
        int pos = direction.startIndex(lm);
        final ArrayList<String> items = traceModel.getItems();
        while (direction.isInRange(pos, items)) {
            final String line = items.get(pos);
            // Matching ignores case and splits the query on runs of spaces, so "Foo  bar" gives
            // the words "foo" and "bar" to matchesAll.
            if (!TextUtils.isEmpty(line) && traceModel.matchesAll(line.toLowerCase(), searchText.toLowerCase().split(" +"))) {
                break;
            }
            pos = direction.nextIndex(pos);
        }

        // Running past either end means no match in that direction, so the end-of-search toast is
        // shown and the list stays put.
        if (!direction.isInRange(pos, items)) {
            toast.showToast(requireContext(), JniAdExt.getLocalizedString("ad.about.support.nortetra_trace.end_of_search"));
            return;
        }

        recyclerView.scrollToPosition(pos);
        // A match cancels any end-of-search toast still showing from an earlier step.
        toast.cancel();
    }

    private void updateSearchHint() {
        final AdEditText localSearchBar = this.searchBar;
        if (localSearchBar == null) {
            return;
        }

        // The current text is applied again because switching mode changes whether that text
        // filters the list or only drives navigation.
        applyFilter(localSearchBar.getText());

        SharedPreferences prefs = MainApplication.getInstance().getPrefs();
        boolean filterSearch = AppUtils.getBooleanPref(prefs, "trace_filter_search", true);
        localSearchBar.setHint(filterSearch
                ? JniAdExt.getLocalizedString("ad.about.support.nortetra_trace.filter.hint")
                : JniAdExt.getLocalizedString("ad.about.support.nortetra_trace.search.hint"));
    }

    private void applyFilter(@NonNull String text) {
        SharedPreferences prefs = MainApplication.getInstance().getPrefs();
        boolean filterSearch = AppUtils.getBooleanPref(prefs, "trace_filter_search", true);
        // Filtering happens only in filter mode with some text; otherwise an empty filter is set.
        traceModel.setFilter(filterSearch && !TextUtils.isEmpty(text)
                ? text
                : "");

        // Up and down buttons appear only in search mode with text, e.g. filter mode off and text
        // "error" shows them, while empty text hides them.
        boolean showNavigationButtons = !filterSearch && !TextUtils.isEmpty(text);
        ViewHelper.setViewVisibility(searchUpButton, showNavigationButtons ? View.VISIBLE : View.GONE);
        ViewHelper.setViewVisibility(searchDownButton, showNavigationButtons ? View.VISIBLE : View.GONE);
    }

    private void updateSendFileItem() {
        MenuItem sendFileItem = this.sendFileItem;
        if (sendFileItem == null) {
            return;
        }
        // Sending the trace file is offered only while an incoming session runs.
        sendFileItem.setVisible(MainApplication.getInstance().isSessionRunning());
    }

    /**
     * Each direction gives its start index, step and bound for scrollToMatch. If no item is
     * visible, the layout manager reports -1, so UP starts at -2 and finds nothing, while DOWN
     * starts at 0.
     */
    private enum ScrollDirection {
        UP {
            @Override
            public int startIndex(@NonNull LinearLayoutManager layoutManager) {
                return layoutManager.findFirstVisibleItemPosition() - 1;
            }

            @Override
            public int nextIndex(int pos) {
                return pos - 1;
            }

            @Override
            public boolean isInRange(int pos, @NonNull ArrayList<String> items) {
                // UP only needs a lower bound because it starts below the first visible item and
                // counts down.
                return pos >= 0;
            }
        },
        DOWN {
            @Override
            public int startIndex(@NonNull LinearLayoutManager layoutManager) {
                return layoutManager.findLastVisibleItemPosition() + 1;
            }

            @Override
            public int nextIndex(int pos) {
                return pos + 1;
            }

            @Override
            public boolean isInRange(int pos, @NonNull ArrayList<String> items) {
                // Valid positions run from 0 to size minus 1, so the loop stops after the last
                // item.
                return pos >= 0 && pos <= items.size() - 1;
            }
        };

        public abstract int startIndex(@NonNull LinearLayoutManager layoutManager);
        public abstract int nextIndex(int pos);
        public abstract boolean isInRange(int pos, @NonNull ArrayList<String> items);
    }

    private final AdEditText.TextListener searchTextListener = new AdEditText.TextListener() {
        @Override
        public void onTextChanged(@NonNull String text) {
            // Each edit reapplies the filter and highlight text, then redraws all rows, since the
            // highlight can change on any row.
            applyFilter(text);

            final TraceLineAdapter localAdapter = adapter;
            if (localAdapter != null) {
                localAdapter.setHighlightText(text);
                localAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public boolean onSubmit(String text) {
            MainView localMainControl = mainControl3;
            if (localMainControl != null) {
                // Submitting the search returns the host to its home view.
                localMainControl.showHome();
            }
            return true;
        }
    };

    /**
     * The filtered view of the trace that the adapter shows; any item change refreshes the whole
     * adapter if one is attached.
     */
    private final StringFilterList traceModel = new StringFilterList() {
        @Override
        public void onItemsChanged() {
            if (adapter == null) {
                return;
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFilterReset() {
            // A reset rebuilds the filtered list from every loaded line in traceLines.
            clear();
            addFiltered(traceLines);
            onItemsChanged();
        }
    };

    /**
     * Recomputes the list's bottom margin after each layout pass, so the list moves with the
     * on-screen keyboard.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            View view = getView();
            if (view == null) {
                return;
            }

            ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
            if (viewTreeObserver == null) {
                return;
            }

            // The listener is removed before changing the margin, because setLayoutParams starts
            // another layout pass that would call it again straight away.
            viewTreeObserver.removeOnGlobalLayoutListener(this);
            updateBottomMargin();
            view.post(new Runnable() {
                @Override
                public void run() {
                    // Re-adding it in a posted runnable puts it back only after the current layout
                    // work is done.
                    viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
                }
            });
        }
    };

    public void updateBottomMargin() {
        if (recyclerView == null) {
            return;
        }

        if (rootView == null) {
            return;
        }

        // Insets come from the window's root, so they include the system bars and the keyboard.
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(rootView.getRootView());
        if (insets == null) {
            return;
        }

        Insets baseInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        Insets overlayInsets = insets.getInsets(WindowInsetsCompat.Type.ime());
        int overlayInset = overlayInsets.bottom;
        int baseInset = baseInsets.bottom;
        // With the keyboard open, the margin is the keyboard height less the system bar height,
        // e.g. 900 minus 48 gives 852; with the keyboard closed the keyboard inset is 0, so the
        // margin is 0.
        int recyclerViewBottomMargin = overlayInset > 0 ? overlayInset - baseInset : overlayInset;

        // The cast requires the list's parent to be a LinearLayout.
        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        ((LinearLayout.LayoutParams) layoutParams).bottomMargin = recyclerViewBottomMargin;
        recyclerView.setLayoutParams(layoutParams);
    }

    @Override
    public void onTraceChanged(boolean force) {
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                final MainApplication app = MainApplication.getInstance();

                // Updates are skipped while live updates are off, unless the call is forced, as
                // when live updates are switched back on.
                if (!force && !AppUtils.getBooleanPref(app.getPrefs(), "trace_instant_updates", true)) {
                    return;
                }

                // The Boolean tells how to apply the result: null means nothing new, true a full
                // reload, false new lines appended after those already held.
                final Pair<ArrayList<String>, Boolean> result = traceLoader.getLinesSince(traceLines.size());
                if (result.second == null) {
                    // nothing to load
                    return;
                }
                else if (result.second) {
                    // full reload
                    traceLines.clear();
                    traceLines.addAll(result.first);
                    // After a full reload, the filtered list is rebuilt from scratch and the whole
                    // adapter refreshed.
                    traceModel.onFilterReset();
                }
                else {
                    // partial load

                    traceLines.addAll(result.first);

                    // The old count marks where new rows start: if 100 rows were shown and 104
                    // match after the rebuild, the adapter is told of 4 rows inserted at 100.
                    final int oldCount = traceModel.getItems().size();
                    traceModel.clear();
                    traceModel.addFiltered(traceLines);

                    if (adapter != null) {
                        adapter.notifyItemRangeInserted(
                            oldCount,
                            traceModel.getItems().size() - oldCount);
                    }
                }

                // Auto-scroll moves to the newest line after every applied update unless the
                // preference is turned off.
                if (!AppUtils.getBooleanPref(app.getPrefs(), "trace_auto_scroll", true)) {
                    return;
                }
                scrollToLatest();
            }
        });
    }

}
