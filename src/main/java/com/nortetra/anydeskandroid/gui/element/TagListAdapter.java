/*
 * Shows a list of tag strings as clickable text items in a RecyclerView. setTags swaps in the list
 * and redraws every item. onBindViewHolder fills each item's text and attaches click and
 * long-click handlers that read the current listener only when they fire, so setListener works
 * whether it is called before or after binding. A tap sends the tag through onText, and a long
 * press sends it through onViewText together with the pressed view.
 */
package com.nortetra.anydeskandroid.gui.element;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nortetra.anydeskandroid.TextEventListener;
import com.nortetra.anydeskandroif.R;

import java.util.ArrayList;

public class TagListAdapter extends RecyclerView.Adapter<TagListAdapter.TagViewHolder>
{
    public TagListAdapter() {
        super();
        // Stable ids let RecyclerView match items across notifyDataSetChanged; the ids come from
        // getItemId.
        setHasStableIds(true);
    }

    static class TagViewHolder extends RecyclerView.ViewHolder {
        public final TextView tagText;
        
        TagViewHolder (View v) {
            super(v);
            this.tagText = (TextView)v.findViewById(R.id.abook_tag_text);
        }
    }
    
    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.abook_tag, parent, false);
        return new TagViewHolder(v);
    }

    @Override
    public void onBindViewHolder(TagViewHolder tvh, final int i) {
        
        String s = mTags.get(i);
        tvh.tagText.setText(s);
        tvh.tagText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextEventListener listener = mListener;
                if (listener != null) {
                    // The string s is captured at bind time, so a recycled holder reports the tag
                    // it was most recently bound to.
                    listener.onText(s);
                }
            }
        });
        tvh.tagText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                TextEventListener listener = mListener;
                if (listener != null) {
                    listener.onViewText(v, s);
                    // The long press is consumed only when a listener exists; otherwise returning
                    // false leaves it to the view's normal handling.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mTags.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the string's hashCode, so equal tag strings get equal ids.
        return mTags.get(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public void setTags(ArrayList<String> tags) {
        // The list is kept by reference, and notifyDataSetChanged rebinds every item because no
        // per-item difference is computed.
        mTags = tags;
        notifyDataSetChanged();
    }

    public void setListener(TextEventListener listener) {
        mListener = listener;
    }

    private ArrayList<String> mTags = new ArrayList<>();
    private TextEventListener mListener = null;
}
