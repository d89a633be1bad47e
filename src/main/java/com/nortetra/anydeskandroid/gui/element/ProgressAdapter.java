/*
 * Binds a list of TransferItem entries, such as downloads, uploads and deletes, to RecyclerView
 * rows with an icon, two stacked progress bars, source and target paths, a display name and a
 * close button. onBindViewHolder derives a percentage and an icon from the item's state each time
 * a row is shown. Clicking the close button hands the item and its current position to the
 * OnItemSelectListener. detach drops the context and the listener; after that, clicks are ignored.
 */
package com.nortetra.anydeskandroid.gui.element;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.BidiFormatter;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetra.anydeskandroif.R;
import com.nortetra.anydeskandroid.OnItemSelectListener;
import com.nortetra.anydeskandroid.TransferItem;
import app.modes.TransferType;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.util.ArrayList;

public class ProgressAdapter extends RecyclerView.Adapter<ProgressAdapter.ProgressViewHolder>
{
    /**
     * Holds the row's child views, found once when the holder is created and reused on every bind.
     */
    static class ProgressViewHolder extends RecyclerView.ViewHolder
    {
        public final ImageView icon;
        public final LinearProgressIndicator progressIndicator;
        public final LinearProgressIndicator backgroundIndicator;
        public final TextView titleText;
        public final TextView infoText;
        public final TextView stateText;
        public final ImageView closeButton;

        public ProgressViewHolder(View itemView)
        {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.filemanager_progress_item_details_icon);
            progressIndicator = (LinearProgressIndicator) itemView.findViewById(R.id.filemanager_progress_item_indicator);
            backgroundIndicator = (LinearProgressIndicator) itemView.findViewById(R.id.filemanager_progress_item_background_indicator);
            titleText = (TextView) itemView.findViewById(R.id.filemanager_progress_item_details_title);
            infoText = (TextView) itemView.findViewById(R.id.filemanager_progress_item_details_info);
            stateText = (TextView) itemView.findViewById(R.id.filemanager_progress_item_details_state);
            closeButton = (ImageView) itemView.findViewById(R.id.filemanager_progress_item_icon_close);
        }
    }
    public ProgressAdapter(Context context, ArrayList<TransferItem> items)
    {
        this.context = context;
        this.items = items;
        // The stable id of each row is the TransferItem's id, so ids must be distinct within the
        // list.
        setHasStableIds(true);
    }
    public void detach()
    {
        context = null;
        listener = null;
    }

    @Override
    public void onBindViewHolder(ProgressViewHolder holder, int position)
    {
        TransferItem item = items.get(position);
        // Treats getProgress as a fraction and truncates it. For example, 0.456 becomes 45 and
        // 0.999 becomes 99, so only a progress of 1.0 or more reaches 100.
        int percentage = (int) (item.getProgress() * 100.0f);
        boolean hasErrors = item.errorCount > 0;
        boolean hasMulti = item.fileCount > 1;
        int resourceId = R.drawable.ic_filemanager_progress_delete_file;
        if (item.type == TransferType.t_delete.getCode()) {
            // Within each transfer kind, any errors pick the folder icon, several files pick the
            // plural icon, and one file picks the single-file icon.
            resourceId = hasErrors ? R.drawable.ic_filemanager_progress_delete_folder : (hasMulti ? R.drawable.ic_filemanager_progress_delete_files : R.drawable.ic_filemanager_progress_delete_file);
        } else if (item.type == TransferType.t_download.getCode()) {
            resourceId = hasErrors ? R.drawable.ic_filemanager_progress_download_folder : (hasMulti ? R.drawable.ic_filemanager_progress_download_files : R.drawable.ic_filemanager_progress_download_file);
        } else {
            resourceId = hasErrors ? R.drawable.ic_filemanager_progress_upload_folder : (hasMulti ? R.drawable.ic_filemanager_progress_upload_files : R.drawable.ic_filemanager_progress_upload_file);
        }
        holder.icon.setImageResource(resourceId);

        holder.progressIndicator.setProgress(percentage);
        holder.progressIndicator.setIndicatorColor(item.getIndicatorColor(context));
        holder.backgroundIndicator.setIndicatorColor(item.getBackgroundColor(context));
        holder.backgroundIndicator.setProgress(percentage);
        // The background bar is hidden at 100 percent or more, so only the foreground bar shows
        // for finished transfers.
        holder.backgroundIndicator.setVisibility(percentage >= 100 ? View.INVISIBLE : View.VISIBLE);
        holder.titleText.setText(BidiFormatter.getInstance().unicodeWrap(item.sourcePath));
        holder.infoText.setText(BidiFormatter.getInstance().unicodeWrap(item.targetPath));
        holder.stateText.setText(BidiFormatter.getInstance().unicodeWrap(item.displayName));
        // The close button discards finished transfers and terminates running ones; the listener
        // receives the item and the holder's adapter position.
        holder.closeButton.setImageResource(item.isDone() ? R.drawable.ic_filemanager_progress_discard : R.drawable.ic_filemanager_progress_terminate);
        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // getAdapterPosition reflects the row's current position, not the one captured
                    // at bind time.
                    listener.onItemSelected(item, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public ProgressAdapter.ProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.filemanager_progress_item, parent, false);
        return new ProgressAdapter.ProgressViewHolder(view);
    }

    @Override
    public long getItemId(int position)
    {
        TransferItem item = items.get(position);
        return item.id;
    }

    public void setListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    private Context context;
    private final ArrayList<TransferItem> items;
    private OnItemSelectListener listener = null;
}
