/*
 * Lists rosters as rows with a name and a radio button, checking the row whose mId equals the
 * current roster id that JniAdExt reports when the row is bound. A tap sends the roster to
 * onRosterUpdate, and a long press sends it with the view to onRosterBind, both through one
 * optional listener. The adapter keeps the caller's list object and uses mId as the stable row id,
 * so the caller edits the list and then notifies the adapter.
 */
package com.nortetra.anydeskandroid.gui.element;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetra.anydeskandroid.Roster;
import com.nortetra.anydeskandroid.RosterViewListener;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

import java.util.ArrayList;

public class RosterAdapter extends RecyclerView.Adapter<RosterAdapter.RosterViewHolder>
{
    @Nullable
    private RosterViewListener listener = null;
    @NonNull
    private final ArrayList<Roster> rosters;

    public RosterAdapter(@NonNull final ArrayList<Roster> internalRosters)
    {
        rosters = internalRosters;
        setHasStableIds(true);
    }

    static class RosterViewHolder extends RecyclerView.ViewHolder
    {
        @NonNull
        public final View container;

        @NonNull
        public final AppCompatRadioButton radioButton;

        @NonNull
        public final TextView nameText;

        public RosterViewHolder(@NonNull final View view)
        {
            super(view);

            container = view.findViewById(R.id.abook_roster_container);
            radioButton = view.findViewById(R.id.abook_roster_radio_button);
            nameText = view.findViewById(R.id.abook_roster_name);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RosterViewHolder holder, int position)
    {
        // Captured on each bind, so both click handlers act on the roster this row showed at bind
        // time.
        final Roster roster = rosters.get(position);

        holder.container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (null != listener) listener.onRosterUpdate(roster);
            }
        });

        holder.container.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                if (null != listener)
                {
                    listener.onRosterBind(view, roster);
                    // Consumes the long press only when a listener takes it; without one the press
                    // stays unhandled.
                    return true;
                }
                return false;
            }
        });

        holder.nameText.setText(roster.mName);
        // Evaluated once per bind, so a change of the current roster shows only after the rows are
        // bound again.
        holder.radioButton.setChecked(roster.mId == JniAdExt.getCurrentRosterId());
    }

    @NonNull
    @Override
    public RosterViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType)
    {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.abook_roster, parent, false);
        return new RosterViewHolder(view);
    }

    @Override
    public long getItemId(final int position)
    {
        // Row id is the roster's mId, which matches the stable-ids setting in the constructor.
        return rosters.get(position).mId;
    }

    public void setListener(@NonNull final RosterViewListener listener)
    {
        this.listener = listener;
    }

    @Override
    public int getItemCount()
    {
        return rosters.size();
    }
}
