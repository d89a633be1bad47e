/*
 * Shows a list of strings as text rows in a RecyclerView and reports a long press on a row to one
 * optional listener, together with the row's adapter position at bind time. The adapter keeps the
 * caller's list object itself, so the caller edits that list and then notifies the adapter. Stable
 * ids come from each string's hash, which lets RecyclerView match rows across data changes.
 */
package com.nortetra.anydeskandroid.gui.element;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetra.anydeskandroif.R;

import java.util.ArrayList;

public class AclAdapter extends RecyclerView.Adapter<AclAdapter.AclViewHolder>
{
    /**
     * Receives the pressed text view and the position the row had when it was last bound.
     */
    public interface OnItemLongClickListener
    {
        void onItemLongClick(@NonNull View view, int position);
    }

    // fields =========================================================================================================

    @NonNull
    private final ArrayList<String> items;
    @Nullable
    private OnItemLongClickListener listener;

    // methods ========================================================================================================

    static class AclViewHolder extends RecyclerView.ViewHolder
    {
        @NonNull
        public final TextView textView;

        public AclViewHolder(@NonNull final View view)
        {
            super(view);

            textView = view.findViewById(R.id.acl_item_text);
        }
    }

    public AclAdapter(@NonNull final ArrayList<String> internalItems)
    {
        items = internalItems;
        // With stable ids RecyclerView relies on getItemId to match rows, so equal strings share
        // one id.
        setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(@NonNull final AclAdapter.AclViewHolder holder, final int position)
    {
        final String item = items.get(position);

        // The listener field is read when the press happens, so setting or clearing it later also
        // affects rows that are already bound.
        holder.textView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                if (null != listener)
                {
                    listener.onItemLongClick(view, position);
                    // Consumes the press only when a listener handled it; with none, returning
                    // false leaves the event unhandled.
                    return true;
                }
                return false;
            }
        });

        holder.textView.setText(item);
    }

    @NonNull
    @Override
    public AclAdapter.AclViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType)
    {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.acl_item, parent, false);
        return new AclViewHolder(view);
    }

    public void setListener(@Nullable final AclAdapter.OnItemLongClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public long getItemId(final int position)
    {
        final String item = items.get(position);
        return item.hashCode();
    }
}
