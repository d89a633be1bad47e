/*
 * Shows address-book entries with an avatar, names, an online dot, sorted tag chips and an inline
 * index letter, plus a separate sticky header view for the initial at the top of the list. attach
 * stores the header and the RecyclerView, then hooks a scroll listener and a data observer. Both
 * call updateStickyHeader, which rewrites index-letter visibility on the visible children, and
 * detach removes those hooks and the listener. Taps, long presses and tag events forward the bound
 * item to an optional RosterItemListener, and row ids come from each item's mId.
 */
package com.nortetra.anydeskandroid.gui.element;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroid.RosterItem;
import com.nortetra.anydeskandroid.RosterItem2;
import com.nortetra.anydeskandroid.RosterItemListener;
import com.nortetra.anydeskandroid.TextEventListener;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RosterItemAdapter extends RecyclerView.Adapter<RosterItemAdapter.RosterItemViewHolder>
{

    // fields =========================================================================================================

    @Nullable
    private RosterItemListener listener;
    @NonNull
    private final ArrayList<RosterItem> items;
    /**
     * Passed to each row's SpacingDecoration for its tag list.
     */
    private final int spacing;
    private final int padding;

    /**
     * Both are null until attach and again after detach. updateStickyHeader does nothing without a
     * header, and the observer skips its call without a RecyclerView.
     */
    private TextView stickyHeader;
    private RecyclerView recyclerView;

    /**
     * Orders tags shortest first, then alphabetically within one length: "zz", "abc", "ab" sorts
     * to "ab", "zz", "abc".
     */
    @NonNull
    private final Comparator<String> comparator = new Comparator<String>()
    {
        @Override
        public int compare(final String s1, final String s2)
        {
            final int length1 = s1.length();
            final int length2 = s2.length();
            final int diff = length1 - length2;
            if (0 != diff) return diff;
            else return s1.compareTo(s2);
        }
    };

    // methods ========================================================================================================

    static class RosterItemViewHolder extends RecyclerView.ViewHolder
    {
        @NonNull
        public final TextView stickyIndexText;

        @NonNull
        public final View container;

        @NonNull
        public final ImageView avatar;

        @NonNull
        public final TextView primaryText;

        @Nullable
        public final TextView secondaryText;

        @NonNull
        public final View onlineStatus;

        @NonNull
        public final RecyclerView tagsView;

        @NonNull
        public final TagListAdapter tagAdapter;

        /**
         * Each holder creates its own horizontal tag list and adapter once; later binds only swap
         * the tags and the listener.
         */
        public RosterItemViewHolder(@NonNull final View view, final int spacing, final int padding)
        {
            super(view);

            stickyIndexText = view.findViewById(R.id.abook_roster_item_sticky_row_index);
            container = view.findViewById(R.id.abook_roster_item_container);
            avatar = view.findViewById(R.id.abook_roster_item_remote_desk_image);
            primaryText = view.findViewById(R.id.abook_roster_item_primary_text);
            secondaryText = view.findViewById(R.id.abook_roster_item_secondary_text);
            onlineStatus = view.findViewById(R.id.abook_roster_item_online_status);
            tagsView = view.findViewById(R.id.abook_roster_item_tags);
            tagAdapter = new TagListAdapter();
            tagsView.setAdapter(tagAdapter);
            tagsView.setLayoutManager(new LinearLayoutManager(tagsView.getContext(), RecyclerView.HORIZONTAL, false));
            tagsView.addItemDecoration(new SpacingDecoration(spacing, 0, padding));
        }
    }

    /**
     * Recomputes the header on every scroll step, since the rows at the top change.
     */
    @NonNull
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrolled(@NonNull final RecyclerView recyclerView, final int dx, final int dy)
        {
            updateStickyHeader(recyclerView);
        }
    };

    /**
     * Updates the header right after changes, inserts and removals, but only while attached.
     */
    @NonNull
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver()
    {
        @Override
        public void onChanged()
        {
            if (null != recyclerView)
                updateStickyHeader(recyclerView);
        }

        @Override
        public void onItemRangeChanged(final int positionStart, final int itemCount)
        {
            if (null != recyclerView)
                updateStickyHeader(recyclerView);
        }

        @Override
        public void onItemRangeInserted(final int positionStart, final int itemCount)
        {
            if (null != recyclerView)
                updateStickyHeader(recyclerView);
        }

        @Override
        public void onItemRangeRemoved(final int positionStart, final int itemCount)
        {
            if (null != recyclerView)
                updateStickyHeader(recyclerView);
        }
    };

    public RosterItemAdapter(@NonNull final ArrayList<RosterItem> internalItems, final int spacing, final int padding)
    {
        items = internalItems;
        this.spacing = spacing;
        this.padding = padding;
        setHasStableIds(true);
    }

    /**
     * Only the attached children are examined, from top to bottom. The first child shows its
     * letter when it is alone or holds the last item. Otherwise, if it shares its initial with the
     * second child, both inline letters hide and the header shows that initial; if not, the header
     * hides and both letters show. Later children show a letter only when their initial differs
     * from the row above, e.g. top initials A, A, B give header "A", two hidden letters, then a
     * visible "B".
     */
    private void updateStickyHeader(@NonNull final RecyclerView recyclerView)
    {
        if (null == stickyHeader)
            return;

        final int itemsCount = items.size();
        final int childCount = recyclerView.getChildCount();

        // Hidden at the start of each pass, so every early return leaves the header hidden.
        stickyHeader.setVisibility(View.INVISIBLE);

        if (0 == childCount) return; // no items currently visible

        final View child = recyclerView.getChildAt(0);
        if (null == child) return;

        final int viewPosition = recyclerView.getChildAdapterPosition(child);
        // Skips NO_POSITION (-1), which getChildAdapterPosition returns when the child has no
        // current adapter position, and skips positions past the list.
        if (viewPosition < 0 || viewPosition >= itemsCount)
            return;

        final RosterItemViewHolder viewHolder = (RosterItemViewHolder) recyclerView.getChildViewHolder(child);
        if (null == viewHolder) return;

        viewHolder.stickyIndexText.setVisibility(View.VISIBLE);

        // With one visible child or the last item on top, the header stays hidden and that row
        // keeps its letter.
        int pos = viewPosition + 1;
        if (pos >= itemsCount || 1 >= childCount) return;

        final View child1 = recyclerView.getChildAt(1);
        if (null == child1) return;

        final RosterItemViewHolder viewHolder1 = (RosterItemViewHolder) recyclerView.getChildViewHolder(child1);
        if (null == viewHolder1) return;

        RosterItem prev = items.get(viewPosition);
        final RosterItem next = items.get(pos);

        if (prev.initial.equals(next.initial))
        {
            viewHolder.stickyIndexText.setVisibility(View.INVISIBLE);
            viewHolder1.stickyIndexText.setVisibility(View.INVISIBLE);
            stickyHeader.setVisibility(View.VISIBLE);
            stickyHeader.setText(next.initial);
        }
        else
        {
            viewHolder.stickyIndexText.setVisibility(View.VISIBLE);
            viewHolder1.stickyIndexText.setVisibility(View.VISIBLE);
            stickyHeader.setVisibility(View.INVISIBLE);
        }

        // From here on, child k is taken to hold adapter position viewPosition + k, which relies
        // on the children being laid out in adapter order.
        int visibleIndex = 1;
        prev = next;

        while ((1 + pos) < itemsCount && (1 + visibleIndex) < childCount)
        {
            ++pos;
            ++visibleIndex;

            final View child2 = recyclerView.getChildAt(visibleIndex);
            if (null == child2) return;

            final RosterItemViewHolder viewHolder2 = (RosterItemViewHolder) recyclerView.getChildViewHolder(child2);
            if (null == viewHolder2) return;

            final RosterItem item = items.get(pos);

            if (prev.initial.equals(item.initial))
                viewHolder2.stickyIndexText.setVisibility(View.INVISIBLE);
            else
                viewHolder2.stickyIndexText.setVisibility(View.VISIBLE);

            prev = item;
        }
    }

    public void detach()
    {
        // unregisterAdapterDataObserver throws IllegalStateException if the observer is not
        // registered, so detach must follow an attach and must not run twice.
        unregisterAdapterDataObserver(dataObserver);
        // The old view is kept locally so the scroll listener is removed from the view it was
        // added to after the field is cleared.
        final RecyclerView oldRecyclerView = recyclerView;
        recyclerView = null;
        if (null != oldRecyclerView)
            oldRecyclerView.removeOnScrollListener(scrollListener);
        stickyHeader = null;
        listener = null;
    }

    public void attach(@NonNull final TextView stickyHeader, @NonNull final RecyclerView recyclerView)
    {
        this.stickyHeader = stickyHeader;
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
        // registerAdapterDataObserver throws IllegalStateException when the observer is already
        // registered, so a second attach needs a detach in between.
        registerAdapterDataObserver(dataObserver);
    }

    @Override
    public void onBindViewHolder(@NonNull final RosterItemViewHolder holder, final int position)
    {
        final RosterItem item = items.get(position);

        // A thumbnail file that exists is shown over the placeholder image. Otherwise the image is
        // cleared and a gradient from the item's two colors fills the background.
        if (new File(item.mThumbnailPath).exists())
        {
            holder.avatar.setImageResource(R.drawable.unknown_desktop);
            holder.avatar.setImageURI(Uri.parse(item.mThumbnailPath));
        }
        else
        {
            holder.avatar.setImageDrawable(null);
            holder.avatar.setBackground(AppUtils.createGradientDrawable(item.mColor1, item.mColor2));
        }

        // Highlights the entry the native layer reports as opened, matched by mId; a null result
        // selects nothing.
        final RosterItem2 openedItem = JniAdExt.getOpenedRosterItem();
        final boolean isItemOpened = null != openedItem && (openedItem.mId == item.mId);

        holder.container.setSelected(isItemOpened);

        holder.container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                // The listener is read at click time, and the row then takes focus even when there
                // is no listener.
                if (null != listener) listener.onItemOpen(item);
                view.requestFocus();
            }
        });

        holder.container.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(final View view)
            {
                // Consumes the long press only when a listener handles it.
                if (null != listener)
                {
                    listener.onItemMenu(view, item);
                    return true;
                }
                return false;
            }
        });

        final String displayName = item.getDisplayName();

        holder.primaryText.setText(displayName);

        if (null != holder.secondaryText)
        {
            // Leaves the second line empty when the alternate name equals the display name, so the
            // same text never shows twice.
            if (item.getAltDisplayName().equals(displayName))
                holder.secondaryText.setText("");
            else
                holder.secondaryText.setText(item.getAltDisplayName());
        }

        // Only os_online shows the dot; other states use INVISIBLE, which keeps the dot's space in
        // the layout.
        switch (item.mOnlineState)
        {
            case os_online:
                holder.onlineStatus.setVisibility(View.VISIBLE);
                break;
            default:
                holder.onlineStatus.setVisibility(View.INVISIBLE);
                break;
        }

        // The inline letter shows on the first row of each run of equal initials, e.g. initials A,
        // A, B show it on rows 0 and 2. INVISIBLE keeps the letter's space on the other rows.
        int visibility = View.VISIBLE;

        if (position > 0)
        {
            final RosterItem prevItem = items.get(position - 1);
            if (prevItem.initial.equals(item.initial))
                visibility = View.INVISIBLE;
        }

        holder.stickyIndexText.setVisibility(visibility);
        holder.stickyIndexText.setText(item.initial);

        // Tags are copied before sorting, so item.aliases keeps its order. An empty array hides
        // the tag row instead of rebinding it.
        if (0 < item.aliases.length)
        {
            final ArrayList<String> tags = new ArrayList<>();
            tags.ensureCapacity(item.aliases.length);
            for (final String tag : item.aliases)
                tags.add(tag);
            Collections.sort(tags, comparator);
            holder.tagAdapter.setTags(tags);
            // A new listener on each bind captures this item, so tag events from a recycled row
            // report the item the row now shows.
            holder.tagAdapter.setListener(new TextEventListener()
            {
                @Override
                public void onText(final String text)
                {
                    if (null != listener) listener.onTagClicked(item, text);
                }

                @Override
                public void onViewText(final View view, final String text)
                {
                    if (null != listener) listener.onItemAction(view, item, text);
                }
            });
            holder.tagsView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.tagsView.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public RosterItemViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType)
    {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.abook_roster_item, parent, false);
        return new RosterItemViewHolder(view, spacing, padding);
    }

    @Override
    public long getItemId(final int position)
    {
        // Row id is the item's mId, as the stable-ids setting in the constructor requires.
        return items.get(position).mId;
    }

    public void setListener(@Nullable final RosterItemListener listener)
    {
        this.listener = listener;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }
}
