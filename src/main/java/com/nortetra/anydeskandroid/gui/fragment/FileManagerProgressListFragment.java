/*
 * Lists file transfers in a RecyclerView. The ProgressAdapter reads a local copy of the transfers
 * held by the shared view model. The copy is reloaded when the fragment starts and whenever the
 * native layer reports a list update, which is posted to the main thread. Selecting an item
 * removes it from the model, cancels it natively and updates the list. A layout attribute read in
 * onInflate decides whether the surrounding card and title are visible.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetra.anydeskandroid.AndroidUtils;
import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.anydeskandroid.OnItemSelectListener;
import com.nortetra.anydeskandroid.TransferItem;
import com.nortetra.anydeskandroid.gui.MainView;
import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroid.gui.element.ProgressAdapter;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import com.nortetra.jnilib.Logging;

import java.util.ArrayList;

import app.session.FileManagerViewModel;

public class FileManagerProgressListFragment extends Fragment
    implements OnItemSelectListener, JniAdExt.ListUpdateListener
{
    private FileManagerViewModel fileBrowser;
    private final Logging log = new Logging("FileManagerProgressListFragment");

    private RecyclerView recyclerView;
    private ProgressAdapter adapter;

    /**
     * main control (activity)
     */
    private MainView mainControl = null;
    /**
     * Read from the first attribute of the FileManagerProgressListFragment styleable when the
     * fragment is inflated from XML; otherwise it stays false, which hides the card.
     */
    private boolean cardVisible = false;

    /**
     * The adapter is given this same list object, so refreshes replace its contents in place
     * rather than swapping references.
     */
    private final ArrayList<TransferItem> items = new ArrayList<>();

    // items and adapter may be not initialized yet
    @SuppressLint("NotifyDataSetChanged")
    private void refreshItems()
    {
        if (fileBrowser == null)
        {
            return;
        }

        ArrayList<TransferItem> list = fileBrowser.getTransfers();
        if (list == null)
        {
            return;
        }

        RecyclerView.Adapter adapter = this.adapter;
        if (adapter == null)
        {
            return;
        }

        items.clear();
        items.addAll(list);

        adapter.notifyDataSetChanged();
    }

    // items and adapter may be not initialized yet
    @SuppressLint("NotifyDataSetChanged")
    private void refreshItemAt(int position)
    {
        if (fileBrowser == null)
        {
            return;
        }

        ArrayList<TransferItem> list = fileBrowser.getTransfers();
        if (list == null)
        {
            return;
        }

        RecyclerView.Adapter adapter = this.adapter;
        if (adapter == null)
        {
            return;
        }

        items.clear();
        items.addAll(list);

        try
        {
            adapter.notifyItemRemoved(position);
        }
        catch (Throwable err)
        {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        if (!(context instanceof MainView))
        {
            throw new RuntimeException(context + " must implement IMainControl");
        }
        mainControl = (MainView) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MainApplication app = MainApplication.getInstance();
        fileBrowser = app.getTransferState();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_filemanager_progresslist, container, false);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        fileBrowser = null;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The adapter is detached and unhooked before both references are dropped. Later refresh
        // calls then see a null adapter and return.
        adapter.detach();
        recyclerView.setAdapter(null);
        recyclerView.setLayoutManager(null);
        recyclerView = null;
        adapter = null;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mainControl = null;
    }

    @Override
    public void onItemSelected(TransferItem item, int position)
    {
        // Ignores null items and calls made after the model has been released in onDestroy.
        if ((item == null) || (fileBrowser == null))
        {
            return;
        }

        // The model is updated before the refresh so that the reloaded list already lacks the
        // item; the native transfer is cancelled by the same id.
        fileBrowser.removeTransfer(item.id);
        JniAdExt.cancelTransfer(item.id);

        refreshItemAt(position);
    }

    @Override
    public void onInflate(@NonNull Context context, @NonNull AttributeSet attrs, @Nullable Bundle savedInstanceState)
    {
        super.onInflate(context, attrs, savedInstanceState);
        try
        {
            // Index 0 is the first attribute in the styleable. If reading fails, the error is
            // logged and cardVisible keeps its previous value.
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FileManagerProgressListFragment);
            cardVisible = array.getBoolean(0, false);
            array.recycle();
        }
        catch (final Throwable ex)
        {
            log.explode("exception while processing attrs", ex);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        JniAdExt.setListUpdateListener(this);
        // Reloading on start picks up any changes made while the fragment was stopped and not
        // listening.
        refreshItems();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        JniAdExt.setListUpdateListener(null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        CardView cardView = view.findViewById(R.id.file_transfer_progress_card);
        TextView title = view.findViewById(R.id.file_transfer_card_progress_title);
        recyclerView = view.findViewById(R.id.filemanager_progress);

        {
            int visibility = cardVisible ? View.VISIBLE : View.GONE;
            ViewHelper.setViewVisibility(cardView, visibility);

            String historyTitle = JniAdExt.translate("ad.file_browser.history");
            ViewHelper.setTextSafe(title, historyTitle);
        }

        // A new adapter is built for each view over the same items list; refreshItems fills it
        // once the fragment starts.
        adapter = new ProgressAdapter(getContext(), items);
        adapter.setListener(this);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onListUpdated()
    {
        // Native list updates may arrive off the main thread, and the RecyclerView must be updated
        // on it.
        AndroidUtils.runOnMainThread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        refreshItems();
                    }
                }
        );
    }
}
