/*
 * Feeds a RecyclerView home list made of mixed entries, choosing a layout and holder for each
 * entry by its mType code and binding that entry's text, images, colors and click handlers. The
 * mType value goes through getItemViewType to onCreateViewHolder, which inflates one of the layout
 * ids given to the constructor. It then reaches onBindViewHolder, which casts the holder and the
 * entry to the matching pair and calls one bind method. Every click handler forwards to the single
 * HomeListener from setListener, reading it when the click happens. The image, combined-text and
 * colored-text bind methods also report a show event to the native layer each time they run.
 */
package com.nortetra.anydeskandroid.gui.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.TooltipCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetra.anydeskandroid.AndroidUtils;
import com.nortetra.anydeskandroid.BitmapEntry;
import com.nortetra.anydeskandroid.DiscoveryItem;
import com.nortetra.anydeskandroid.ExtendedScheduleItem;
import com.nortetra.anydeskandroid.HomeListener;
import com.nortetra.anydeskandroid.ListEntry;
import com.nortetra.anydeskandroid.RosterItem;
import com.nortetra.anydeskandroid.RosterItemListener;
import com.nortetra.anydeskandroid.ScheduleItem;
import com.nortetra.anydeskandroid.SectionItem;
import com.nortetra.anydeskandroid.SpeedDialItem;
import com.nortetra.anydeskandroid.TelemetryAdPage;
import com.nortetra.anydeskandroid.ThumbnailItem;
import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroif.R;

import java.io.File;
import java.util.ArrayList;

import app.input.OsNames;
import app.modes.InviteEvent;
import app.modes.OnlineStatus;

/**
 * Keeps the caller's list by reference rather than copying it, so anyone who changes that list
 * must notify the adapter before the next layout.
 */
public class HomeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<ListEntry> items;
    /**
     * Layout resources inflated per view type: text for types 1, 6, 7 and unknown types, image for
     * 2, title for 3, discovery for 4, roster for 5 and speed dial for 0.
     */
    private final int textLayoutId;
    private final int speedDialLayoutId;
    private final int imageLayoutId;
    private final int titleLayoutId;
    private final int discoveryLayoutId;
    private final int rosterLayoutId;
    /**
     * When true, combined-text entries (type 3) take their title and text colors from the entry;
     * when false both lines use colorMotdCombinedTextLine.
     */
    private final boolean useThemeTextColor;
    /**
     * Expected width/height ratio of image slots; 0 makes needsFitCenter fit-center every non-null
     * bitmap.
     */
    private final float imageAspectRatio;
    /**
     * Drawn into thumbnail slots before any thumbnail file is loaded.
     */
    private final int placeholderImageRes;
    /**
     * Fetched once when the adapter is built and shown as the caption on fixed-text image cards.
     */
    private final String moreInfoText;

    /**
     * Stays null until setListener is called; while it is null, clicks do nothing and long clicks
     * return false.
     */
    private HomeListener listener = null;

    public HomeListAdapter(ArrayList<ListEntry> items,
                           int speedDialLayoutId,
                           int textLayoutId,
                           int imageLayoutId,
                           int titleLayoutId,
                           int discoveryLayoutId,
                           boolean useThemeTextColor,
                           int rosterLayoutId,
                           float imageAspectRatio,
                           int placeholderImageRes)
    {
        this.items = items;
        this.speedDialLayoutId = speedDialLayoutId;
        this.textLayoutId = textLayoutId;
        this.imageLayoutId = imageLayoutId;
        this.titleLayoutId = titleLayoutId;
        this.discoveryLayoutId = discoveryLayoutId;
        this.useThemeTextColor = useThemeTextColor;
        this.rosterLayoutId = rosterLayoutId;
        this.imageAspectRatio = imageAspectRatio;
        this.placeholderImageRes = placeholderImageRes;
        this.moreInfoText = com.nortetra.jni.JniAdExt.getLocalizedString("ad.motd.more_info");

        // Stable ids let RecyclerView match entries across data changes, so getItemId has to give
        // each shown entry a distinct id.
        setHasStableIds(true);
    }

    /**
     * The discovery layout may offer either line1/line2 or the four separate fields, and
     * bindDiscovery fills whichever set it finds.
     */
    private static class DiscoveryViewHolder extends RecyclerView.ViewHolder {
        public final View background;
        public final CardView card;
        public final ImageView userImage;

        public final TextView line1;
        public final TextView line2;

        public final TextView userName;
        public final TextView compName;
        public final TextView os;
        public final TextView addr;
        public final ImageView onlineState;

        public DiscoveryViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.dial_card);
            background = itemView.findViewById(R.id.discovery_background);
            userImage = itemView.findViewById(R.id.discovery_user_image);
            line1 = itemView.findViewById(R.id.discovery_line1);
            line2 = itemView.findViewById(R.id.discovery_line2);
            userName = itemView.findViewById(R.id.discovery_user_name);
            compName = itemView.findViewById(R.id.discovery_comp_name);
            os = itemView.findViewById(R.id.discovery_os);
            addr = itemView.findViewById(R.id.discovery_addr);
            onlineState = itemView.findViewById(R.id.discovery_online_state);
        }
    }

    /**
     * Holder for type 3: an image with a title line and a text line.
     */
    private static class MotdImageTextViewHolder extends RecyclerView.ViewHolder {
        public final View background;
        public final CardView card;
        public final ImageView image;
        public final TextView title;
        public final TextView text;
        public MotdImageTextViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.dial_card);
            background = itemView.findViewById(R.id.motd_background);
            image = itemView.findViewById(R.id.motd_image);
            title = itemView.findViewById(R.id.motd_title);
            text = itemView.findViewById(R.id.motd_text);
        }
    }

    /**
     * Holder for type 2: a full-card image with an optional caption; fixedText is null when the
     * layout lacks that view.
     */
    private static class MotdFixedTextViewHolder extends RecyclerView.ViewHolder {
        public final View background;
        public final CardView card;
        public final ImageView image;
        public final TextView fixedText;
        public MotdFixedTextViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.dial_card);
            background = itemView.findViewById(R.id.motd_background);
            image = itemView.findViewById(R.id.motd_image);
            fixedText = itemView.findViewById(R.id.motd_fixed_text);
        }
    }

    /**
     * Holder for types 1, 6, 7 and unknown types, all inflated from the text layout.
     */
    static private class MotdTextViewHolder extends RecyclerView.ViewHolder {
        public final View background;
        public final CardView card;
        public final TextView title;
        public final TextView text;
        public final TextView link;

        public MotdTextViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.dial_card);
            background = itemView.findViewById(R.id.motd_background);
            title = itemView.findViewById(R.id.motd_title);
            text = itemView.findViewById(R.id.motd_text);
            link = itemView.findViewById(R.id.motd_link);

            // Limits the text to as many lines as its laid-out height holds, so long text ends in
            // an ellipsis instead of being clipped mid-line.
            text.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on the first call, so this runs once per holder;
                    // later rebinds keep the line limit from that first layout.
                    text.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int availableHeight = text.getHeight();
                    int lineHeight = text.getLineHeight();
                    // Whole lines that fit, rounded down: a 100 px view with 24 px lines gives 4.
                    int lineCount = availableHeight / lineHeight;
                    text.setMaxLines(lineCount);
                    text.setEllipsize(TextUtils.TruncateAt.END);
                }
            });
        }
    }


    /**
     * Speed-dial card views; the favorite star here is clickable and shows the entry's favorite
     * flag.
     */
    static private class SpeedDialViewHolder extends RecyclerView.ViewHolder {
        public final CardView card;
        public final ImageView image;
        public final TextView name;
        public final TextView nameAlt;
        public final ImageView onlineState;
        public final ImageView favoriteState;

        public SpeedDialViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.dial_card);
            image = itemView.findViewById(R.id.dial_image);
            name = itemView.findViewById(R.id.dial_name);
            nameAlt = itemView.findViewById(R.id.dial_name_alt);
            onlineState = itemView.findViewById(R.id.dial_online_state);
            favoriteState = itemView.findViewById(R.id.dial_favorite_state);
        }
    }

    /**
     * Same views as the speed-dial card, but bindRosterItem hides the favorite star.
     */
    static private class RosterViewHolder extends RecyclerView.ViewHolder {
        public final CardView card;
        public final ImageView image;
        public final TextView name;
        public final TextView nameAlt;
        public final ImageView onlineState;
        public final ImageView favoriteState;

        public RosterViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.dial_card);
            image = itemView.findViewById(R.id.dial_image);
            name = itemView.findViewById(R.id.dial_name);
            nameAlt = itemView.findViewById(R.id.dial_name_alt);
            onlineState = itemView.findViewById(R.id.dial_online_state);
            favoriteState = itemView.findViewById(R.id.dial_favorite_state);
        }
    }

    /**
     * Can be called before or after binding, because each handler reads the field when it is
     * clicked.
     */
    public void setListener(HomeListener listener) {
        this.listener = listener;
    }

    /**
     * Takes each id from the entry's own key for its type; any other type gets 0.
     */
    @Override
    public long getItemId(int position) {
        final ListEntry item = items.get(position);
        switch (item.mType) {
            case 0:
                return ((SpeedDialItem) item).mCid;
            case 1:
            case 2:
            case 3:
                // message entries use their negated id
                return -((ScheduleItem) item).category;
            case 4:
                return ((DiscoveryItem) item).id;
            case 5:
                return ((RosterItem) item).mId;
            default:
                return 0;
        }
    }

    /**
     * The view type is the entry's mType, so the same codes drive onCreateViewHolder and
     * onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).mType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType)
    {
        Context context = parent.getContext();
        LayoutInflater inflater;

        switch (viewType) {
            case 0:
                inflater = LayoutInflater.from(context);
                View speedDialView = inflater.inflate(speedDialLayoutId, parent, false);
                return new SpeedDialViewHolder(speedDialView);
            // Type 2 pairs the image layout with the fixed-caption holder, and type 3 pairs the
            // title layout with the image-text holder.
            case 2:
                inflater = LayoutInflater.from(context);
                View imageView = inflater.inflate(imageLayoutId, parent, false);
                return new MotdFixedTextViewHolder(imageView);
            case 3:
                inflater = LayoutInflater.from(context);
                View motdView = inflater.inflate(titleLayoutId, parent, false);
                return new MotdImageTextViewHolder(motdView);
            // Colored text (1), section links (6) and telemetry (7) share the text layout and
            // holder.
            case 1:
            case 6:
            case 7:
                inflater = LayoutInflater.from(context);
                View textView = inflater.inflate(textLayoutId, parent, false);
                return new MotdTextViewHolder(textView);
            case 4:
                inflater = LayoutInflater.from(context);
                View discoveryView = inflater.inflate(discoveryLayoutId, parent, false);
                return new DiscoveryViewHolder(discoveryView);
            case 5:
                inflater = LayoutInflater.from(context);
                View rosterView = inflater.inflate(rosterLayoutId, parent, false);
                return new RosterViewHolder(rosterView);
            // Unknown types still get a text holder so RecyclerView has a view; onBindViewHolder
            // leaves it unbound.
            default:
                inflater = LayoutInflater.from(parent.getContext());
                View fallbackView = inflater.inflate(textLayoutId, parent, false);
                return new MotdTextViewHolder(fallbackView);
        }
    }

    /**
     * Chooses FIT_CENTER when the bitmap's ratio differs from imageAspectRatio by more than 10%,
     * and CENTER_CROP otherwise; a null bitmap gives false.
     */
    private boolean needsFitCenter(RecyclerView.ViewHolder viewHolder, final Bitmap bitmap) {
        if (bitmap != null)
        {
            // A zero target means there is no ratio to match, so the image is never cropped.
            if (imageAspectRatio == 0)
                return true;

            // For example, 1600x900 gives 1.78; against a target of 1.5 that is 1.19, so it is
            // fitted, while against 1.7 it is 1.05 and is cropped.
            float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
            ratio = ratio / imageAspectRatio;
            if (ratio > 1.1f || ratio < 0.9f)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Binds a type 2 image card and reports a show event on every bind, so each rebind or scroll
     * back into view counts again.
     */
    public void bindMotdImage(MotdFixedTextViewHolder holder, final BitmapEntry item) {
        com.nortetra.jni.JniAdExt.reportMotdEvent(item.category, InviteEvent.evt_show);
        holder.image.setImageBitmap(item.bitmap);

        if (needsFitCenter(holder, item.bitmap)) {
            holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        TooltipCompat.setTooltipText(holder.card, item.link);
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMotdClick(item.category, item.link);
                }
            }
        });
        // Returns true only when a listener handled the long press, which consumes it; otherwise
        // the press is left unconsumed.
        holder.card.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onMotdLongClick(v, item.category, item.startTime, item.link);
                    return true;
                } else {
                    return false;
                }
            }
        });

        // The caption view is optional in the image layout, so it is filled only when present.
        if (holder.fixedText != null) {
            holder.fixedText.setText(moreInfoText);
        }
    }

    /**
     * Binds a type 3 card: the thumbnail as the image, title2 as the title and path as the text
     * line.
     */
    public void bindMotdText(MotdImageTextViewHolder holder, final ThumbnailItem item) {
        com.nortetra.jni.JniAdExt.reportMotdEvent(item.category, InviteEvent.evt_show);
        holder.image.setImageBitmap(item.thumbnail);
        holder.title.setText(item.title2);
        holder.text.setText(item.path);

        if (useThemeTextColor) {
            // With theme colors on, the entry's width and height fields are used as the color ints
            // for the title and the text.
            holder.title.setTextColor(item.width);
            holder.text.setTextColor(item.height);
        } else {
            int textColor = AndroidUtils.getColor(holder.title.getContext(),
                                                  R.color.colorMotdCombinedTextLine);
            holder.title.setTextColor(textColor);
            holder.text.setTextColor(textColor);
        }

        // The same ratio rule as the image card decides whether the thumbnail is fitted or
        // cropped.
        if (needsFitCenter(holder, item.thumbnail)) {
            holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        TooltipCompat.setTooltipText(holder.card, item.link);
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMotdClick(item.category, item.link);
                }
            }
        });

        holder.card.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onMotdLongClick(v, item.category, item.startTime, item.link);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Binds a type 6 section card with a gradient background; it reports no show event, and a
     * click passes only the entry's tag.
     */
    public void bindMotdLink(MotdTextViewHolder holder, final SectionItem item) {
        holder.background.setBackground(AndroidUtils.createGradientDrawable(item.mColor1, item.mColor2));
        holder.title.setText(item.label);
        holder.text.setText(item.subLabel);

        // The entry's hint becomes the link line and also the card's tooltip.
        ViewHelper.setTextSafe(holder.link, item.hint);

        TooltipCompat.setTooltipText(holder.card, item.hint);
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSectionItemClick(item.tag);
                }
            }
        });

        // Long press does nothing, but still replaces any long-click listener left on the card by
        // an earlier bind.
        holder.card.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
    }

    /**
     * Binds a type 1 card with a gradient background, subject as the title and organizer as the
     * text.
     */
    public void bindColoredText(MotdTextViewHolder holder,
                                final ExtendedScheduleItem item)
    {
        com.nortetra.jni.JniAdExt.reportMotdEvent(item.category, InviteEvent.evt_show);
        holder.background.setBackground(
                AndroidUtils.createGradientDrawable(item.mColor1, item.mColor2));
        holder.title.setText(item.subject);
        holder.text.setText(item.organizer);

        // reminderMinutes and repeatInterval are used as the title and text color ints.
        holder.title.setTextColor(item.reminderMinutes);
        holder.text.setTextColor(item.repeatInterval);

        // These cards have no link line, so it is removed from the layout.
        ViewHelper.setViewVisibility(holder.link, View.GONE);

        TooltipCompat.setTooltipText(holder.card, item.link);
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMotdClick(item.category, item.link);
                }
            }
        });
        holder.card.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onMotdLongClick(v, item.category, item.startTime, item.link);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Binds a discovery card: an online-state icon, a gradient background, the user image, then
     * either the two-line or the four-field text layout.
     */
    public void bindDiscovery(DiscoveryViewHolder holder, final DiscoveryItem item) {
        String userName = item.userName;
        String compName = item.computerName;
        String osName = OsNames.getOsName(item.osType);
        // The address line defaults to the grouped form of the numeric id and is replaced by
        // item.address when that is non-empty.
        String addr = AndroidUtils.formatGroupedNumber(item.id);
        if (item.address != null && !item.address.isEmpty()) {
            addr = item.address;
        }

        // Unmonitored hides the icon but keeps its space; offline and online get their own icons,
        // and any other state gets the n/a icon.
        if (item.onlineState == OnlineStatus.os_unmonitored) {
            holder.onlineState.setVisibility(View.INVISIBLE);
        } else {
            holder.onlineState.setVisibility(View.VISIBLE);
            switch (item.onlineState) {
                case os_offline:
                    holder.onlineState.setImageResource(R.drawable.ic_online_off);
                    break;
                case os_online:
                    holder.onlineState.setImageResource(R.drawable.ic_online_on);
                    break;
                default:
                    holder.onlineState.setImageResource(R.drawable.ic_online_na);
                    break;
            }
        }

        holder.background.setBackground(
                AndroidUtils.createGradientDrawable(item.mColor1, item.mColor2));

        holder.userImage.setImageBitmap(item.userImage);

        if (holder.line1 != null && holder.line2 != null) {
            // For example, user "ann", computer "pc1" and OS "Linux" give "ann, pc1 (Linux)"; if
            // the computer name equals the user name it is not repeated.
            String line1 = "";
            if (userName != null && !userName.isEmpty()) {
                line1 += userName;
            }
            if (compName != null && !compName.isEmpty() && !compName.equals(userName)) {
                if (!line1.isEmpty()) {
                    line1 += ", ";
                }
                line1 += compName;
            }
            if (osName != null) {
                line1 += " (" + osName + ")";
            }
            holder.line1.setText(line1);
            holder.line2.setText(addr);
        } else {
            // Four-field layout: the user name is blanked when it is null or equals the computer
            // name, so the same name does not appear twice.
            if (userName != null && !userName.equals(compName)) {
                holder.userName.setText(userName);
            } else {
                holder.userName.setText("");
            }

            holder.compName.setText(compName);
            holder.os.setText(osName);
            holder.addr.setText(addr);
        }

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDiscoveryItemClick(item);
                }
            }
        });
        holder.card.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onDiscoveryItemLongClick(v, item);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Binds a roster card: a gradient behind the placeholder or thumbnail, open and menu handlers,
     * the names and the online icon.
     */
    public void bindRosterItem(RosterViewHolder holder, final RosterItem item) {
        File thumbFile = new File(item.mThumbnailPath);
        holder.image.setBackground(AndroidUtils.createGradientDrawable(item.mColor1, item.mColor2));
        holder.image.setImageResource(placeholderImageRes); // clear old image
        // Only an existing thumbnail file replaces the placeholder, so a missing file shows the
        // placeholder rather than the old picture of a recycled card.
        if (thumbFile.exists()) {
            holder.image.setImageURI(Uri.parse(item.mThumbnailPath));
        }

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copied into a local variable typed as RosterItemListener; the assignment
                // compiles because HomeListener is a RosterItemListener.
                RosterItemListener listener = HomeListAdapter.this.listener;
                if (listener != null)
                {
                    listener.onItemOpen(item);
                }
            }
        });
        holder.card.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                RosterItemListener listener = HomeListAdapter.this.listener;
                if (listener != null)
                {
                    listener.onItemMenu(v, item);
                    return true;
                } else {
                    return false;
                }
            }
        });

        holder.name.setText(item.getDisplayName());
        // The alternate name view is optional in the layout.
        if (holder.nameAlt != null)
        {
            holder.nameAlt.setText(item.getAltDisplayName());
        }
        if (item.mOnlineState == OnlineStatus.os_unmonitored) {
            holder.onlineState.setVisibility(View.INVISIBLE);
        } else {
            holder.onlineState.setVisibility(View.VISIBLE);
            switch (item.mOnlineState) {
                case os_offline:
                    holder.onlineState.setImageResource(R.drawable.ic_online_off);
                    break;
                case os_online:
                    holder.onlineState.setImageResource(R.drawable.ic_online_on);
                    break;
                default:
                    holder.onlineState.setImageResource(R.drawable.ic_online_na);
                    break;
            }
        }
        // Roster entries show no favorite star.
        if (holder.favoriteState != null)
        {
            holder.favoriteState.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Binds a speed-dial card the same way as a roster card, and also shows a favorite star with
     * its own click handler.
     */
    public void bindSpeedDialItem(SpeedDialViewHolder holder, final SpeedDialItem item) {
        File thumbFile = new File(item.mThumbnailPath);
        holder.image.setBackground(AndroidUtils.createGradientDrawable(item.mColor1, item.mColor2));
        holder.image.setImageResource(placeholderImageRes); // clear old image
        if (thumbFile.exists()) {
            holder.image.setImageURI(Uri.parse(item.mThumbnailPath));
        }

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                {
                    listener.onSpeedDialClick(item);
                }
            }
        });
        holder.card.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null)
                {
                    listener.onSpeedDialLongClick(v, item);
                    return true;
                } else {
                    return false;
                }
            }
        });

        holder.name.setText(item.getDisplayName());
        if (holder.nameAlt != null)
        {
            holder.nameAlt.setText(item.getAltDisplayName());
        }
        if (item.mOnlineState == OnlineStatus.os_unmonitored) {
            holder.onlineState.setVisibility(View.INVISIBLE);
        } else {
            holder.onlineState.setVisibility(View.VISIBLE);
            switch (item.mOnlineState) {
                case os_offline:
                    holder.onlineState.setImageResource(R.drawable.ic_online_off);
                    break;
                case os_online:
                    holder.onlineState.setImageResource(R.drawable.ic_online_on);
                    break;
                default:
                    holder.onlineState.setImageResource(R.drawable.ic_online_na);
                    break;
            }
        }
        // Filled star for favorites and outline star otherwise, set on every bind so that recycled
        // cards do not keep the old state.
        if (item.mIsFavorite) {
            holder.favoriteState.setImageResource(R.drawable.ic_star_filled);
        } else {
            holder.favoriteState.setImageResource(R.drawable.ic_star);
        }
        // The star's own handler means tapping it toggles favorite through the listener instead of
        // opening the entry.
        holder.favoriteState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                {
                    listener.onFavoriteClick(item);
                }
            }
        });
    }

    /**
     * Casts the holder and the entry by view type and calls the matching bind method; types with
     * no case are left unbound.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ListEntry item = items.get(position);
        // If the holder was created for a different type than the entry now at this position,
        // binding is skipped so the casts below cannot fail.
        if (holder.getItemViewType() != item.mType) {
            return;
        }
        switch (holder.getItemViewType()) {
            case 0:
                bindSpeedDialItem((SpeedDialViewHolder)holder, (SpeedDialItem) item);
                break;
            case 2:
                bindMotdImage((MotdFixedTextViewHolder) holder, (BitmapEntry) item);
                break;
            case 4:
                bindDiscovery((DiscoveryViewHolder) holder, (DiscoveryItem) item);
                break;
            case 5:
                bindRosterItem((RosterViewHolder) holder, (RosterItem) item);
                break;
            case 3:
                bindMotdText((MotdImageTextViewHolder) holder, (ThumbnailItem) item);
                break;
            case 1:
                bindColoredText((MotdTextViewHolder) holder, (ExtendedScheduleItem) item);
                break;
            case 7:
                bindTelemetry((MotdTextViewHolder)holder, (TelemetryAdPage)item);
                break;
            case 6:
                bindMotdLink((MotdTextViewHolder) holder, (SectionItem) item);
                break;
        }
    }

    /**
     * Binds a type 7 consent card: a gradient background, the consent title and text, and an
     * underlined settings link, all in the telemetry text color.
     */
    public void bindTelemetry(MotdTextViewHolder holder, final TelemetryAdPage item) {
        holder.background.setBackground(
                AndroidUtils.createGradientDrawable(item.mColor1, item.mColor2));
        final String title = item.getConsentTitle();
        final String text = item.getConsentText();
        holder.title.setText(title);
        holder.text.setText(text);
        // The settings text is wrapped in an HTML underline tag and parsed, so the link line shows
        // underlined.
        final Spanned settingsUnderlined = AndroidUtils.fromHtml("<u>" + item.getSettingsLinkText() + "</u>");
        ViewHelper.setTextSafe(holder.link, settingsUnderlined);

        int textColor = AndroidUtils.getColor(holder.title.getContext(),
                                              R.color.colorTelemetryText);
        holder.title.setTextColor(textColor);
        holder.text.setTextColor(textColor);
        ViewHelper.setTextColorSafe(holder.link, textColor);

        TooltipCompat.setTooltipText(holder.card, item.getSettingsLinkText());
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTelemetryClick();
                }
            }
        });
        holder.card.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onTelemetryLongClick(v);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Equals the size of the shared list, so it changes as soon as the caller edits that list.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }
}
