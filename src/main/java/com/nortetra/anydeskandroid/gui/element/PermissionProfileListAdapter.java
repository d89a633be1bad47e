/*
 * Lists permission profiles in a RecyclerView, one row per entry of the list given to the
 * constructor. The adapter keeps that list by reference, so the caller changes it and then
 * notifies this adapter. Each row shows the title, in bold unless the profile is custom, and a
 * password marker. Taps and long presses are passed on to the single ItemListener.
 */
package com.nortetra.anydeskandroid.gui.element;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nortetra.anydeskandroid.PermissionProfile;
import com.nortetra.anydeskandroif.R;

import java.util.ArrayList;

public class PermissionProfileListAdapter extends RecyclerView.Adapter<PermissionProfileListAdapter.ViewHolder> {

    public interface ItemListener {
        void onProfileClick(PermissionProfile p);
        void onProfileLongClick(View view, PermissionProfile p);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public final View container;
        public final ImageView passwordIcon;
        public final TextView titleText;

        public ViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.permission_profile_item_container);
            passwordIcon = view.findViewById(R.id.permission_profile_item_icon_has_passwd);
            titleText = view.findViewById(R.id.permission_profile_item_text);
        }
    }

    private final ArrayList<PermissionProfile> profiles;
    /**
     * Read when a click happens rather than when the row is bound, so setting or replacing the
     * listener also affects rows already on screen.
     */
    private ItemListener listener = null;

    public PermissionProfileListAdapter(ArrayList<PermissionProfile> profiles) {
        this.profiles = profiles;
        setHasStableIds(true); // Enable stable IDs.
    }

    @Override
    public PermissionProfileListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.permission_profile_item, parent, false);
        return new PermissionProfileListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final PermissionProfile profile = profiles.get(position);

        // A new listener is made on each bind and captures this position's profile; a recycled
        // holder would otherwise report the profile of its previous row.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onProfileClick(profile);
                }
            }
        });

        // Returning false when no listener is set leaves the long press unconsumed.
        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (listener != null) {
                    listener.onProfileLongClick(view, profile);
                    return true;
                }
                return false;
            }
        });

        holder.titleText.setText(profile.title);
        if (profile.custom) {
            holder.titleText.setTypeface(Typeface.DEFAULT);
        } else {
            holder.titleText.setTypeface(Typeface.DEFAULT_BOLD);
        }

        // INVISIBLE keeps the icon's space, so titles line up whether or not the profile has a
        // password.
        int hp = profile.hasPassword ? View.VISIBLE : View.INVISIBLE;
        holder.passwordIcon.setVisibility(hp);
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    /**
     * Stable ids come from the profile's hashCode, so that value must stay the same for as long as
     * the profile is listed; the int result is widened to long.
     */
    @Override
    public long getItemId(int i) {
        return profiles.get(i).hashCode();
    }

    public void setItemListener(ItemListener l) {
        listener = l;
    }

}
