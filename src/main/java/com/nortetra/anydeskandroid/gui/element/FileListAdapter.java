/*
 * Binds a list of FileEntry rows to RecyclerView items that show icon, name, date, size and an
 * optional selection checkbox, and reports clicks, long clicks, checkbox changes and raw touches
 * to a ViewEventListener. Each bind installs fresh listeners that capture that row's entry.
 * Touches on the container and on the scrollable name and date first go to onRosterMotionEvent;
 * only if it returns false does a GestureDetector see them. The name and date detector turns taps
 * and long presses into clicks on the container. detach drops the context, the listener and the
 * detectors so that callbacks arriving later do nothing.
 */
package com.nortetra.anydeskandroid.gui.element;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.BidiFormatter;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetra.anydeskandroif.R;
import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroid.FileEntry;
import com.nortetra.anydeskandroid.ViewEventListener;
import app.session.FileManagerViewModel;

import java.util.ArrayList;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.ItemViewHolder>
{
    /**
     * Holds the row's child views, found once when the holder is created and reused on every bind.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder
    {
        public final View container;
        public final ImageView icon;
        public final HorizontalScrollView nameScroll;
        public final TextView nameText;
        public final HorizontalScrollView dateScroll;
        public final TextView dateText;
        public final TextView sizeText;
        public final CheckBox checkBox;
        public final View paddingRight;

        public ItemViewHolder(View itemView)
        {
            super(itemView);
            container = itemView.findViewById(R.id.filemanager_roster_item_container);
            icon = (ImageView) itemView.findViewById(R.id.filemanager_roster_item_icon);
            nameScroll = (HorizontalScrollView) itemView.findViewById(R.id.filemanager_roster_item_details_name_container);
            nameText = (TextView) itemView.findViewById(R.id.filemanager_roster_item_details_name);
            dateScroll = (HorizontalScrollView) itemView.findViewById(R.id.filemanager_roster_item_details_datetime_container);
            dateText = (TextView) itemView.findViewById(R.id.filemanager_roster_item_details_datetime);
            sizeText = (TextView) itemView.findViewById(R.id.filemanager_roster_item_details_size);
            checkBox = (CheckBox) itemView.findViewById(R.id.filemanager_roster_item_checkbox);
            paddingRight = itemView.findViewById(R.id.filemanager_roster_item_content_padding_right);
        }
    }

    /**
     * Base gesture callbacks. Only onDown acts, reporting the pointer id and position through
     * onDragScroll; every callback returns false.
     */
    class FileGestureListener implements  GestureDetector.OnGestureListener
    {
        @Override
        public boolean onDown(MotionEvent e)
        {
            if (actionListener != null) {
                // The action index picks the pointer that caused this event, so with several
                // fingers down the position belongs to the pointer that just went down.
                int actionIndex = e.getActionIndex();
                actionListener.onDragScroll(e.getPointerId(actionIndex), e.getX(actionIndex), e.getY(actionIndex));
            }
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e)
        {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }

    /**
     * Returns false in every case, so the view's own touch handling, such as scrolling and click
     * detection, still runs after the detector has seen the event.
     */
    private class GestureTouchListener implements View.OnTouchListener
    {
        private GestureDetector detector;

        GestureTouchListener(GestureDetector detector)
        {
            this.detector = detector;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            // the detector only runs while a listener is set and has not consumed the event
            if (actionListener != null && !actionListener.onRosterMotionEvent(event) && detector != null) {
                detector.onTouchEvent(event);
            }
            return false;
        }

        /**
         * After this call the listener still forwards events to onRosterMotionEvent but no longer
         * runs a detector.
         */
        public void clearDetector()
        {
            detector = null;
        }
    }


    /**
     * Package-private and nullable; while it is null, clicks, long clicks and checkbox changes are
     * ignored.
     */
    ViewEventListener actionListener = null;

    private Context context;
    private final ArrayList<FileEntry> items;
    /**
     * Starts true, so checkboxes show until setSelectionMode(false) is called and rows are bound
     * again.
     */
    private boolean selectionMode = true;

    /**
     * Every bind overwrites these two fields, so they hold only the detectors created by the
     * latest bind, and detach clears only those.
     */
    private GestureTouchListener nameTouchListener = null;
    private GestureTouchListener itemTouchListener = null;

    public FileListAdapter(Context context, ArrayList<FileEntry> items) {
        this.context = context;
        this.items = items;
        // With stable ids, getItemId must return a distinct id for each entry, so every entry
        // needs an assigned index before it is shown.
        setHasStableIds(true);
    }
    public void detach()
    {
        context = null;
        actionListener = null;
        if (nameTouchListener != null) {
            nameTouchListener.clearDetector();
            nameTouchListener = null;
        }
        if (itemTouchListener != null) {
            itemTouchListener.clearDetector();
            itemTouchListener = null;
        }
    }

    /**
     * Shows the pressed state for about 100 ms as visual feedback for a tap forwarded from another
     * view.
     */
    static void flashPressed(View view)
    {
        if (view == null) {
            return;
        }
        view.setPressed(true);
        view.postOnAnimationDelayed(new Runnable() {
            @Override
            public void run() {
                view.setPressed(false);
            }
        }, 100);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(ItemViewHolder holder, int position)
    {
        // The entry is captured here, so the listeners below act on the entry that was current at
        // bind time.
        FileEntry entry = items.get(position);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onItemClick(entry);
                }
            }
        });
        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (actionListener != null) {
                    // getAdapterPosition gives the holder's current position, which can differ
                    // from the bind-time position after the list changes.
                    actionListener.onItemLongClick(v, entry, holder.getAdapterPosition());
                    return  true;
                }
                return  false;
            }
        });
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onItemTouched(entry);
                }
                holder.checkBox.requestFocus();
            }
        });
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean checked) {
                if (actionListener != null) {
                    // The third argument is true when the row was the last item at bind time; the
                    // position is the one captured by this bind.
                    actionListener.onItemSelected(entry, checked, position == getItemCount() - 1);
                }
            }
        });

        // The name and date sit inside horizontal scroll views, so this detector turns a tap on
        // them into a flashed press plus a click on the container, and a long press into a long
        // click on the container.
        GestureDetector nameDetector = new GestureDetector(context, new FileGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                flashPressed(holder.container);
                holder.container.performClick();
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Performing a long click on the container lets its own long-click handling
                // start the drop action.
                holder.container.performLongClick();
            }
        });
        nameTouchListener = new GestureTouchListener(nameDetector);
        holder.nameScroll.setOnTouchListener(nameTouchListener);
        holder.dateScroll.setOnTouchListener(nameTouchListener);
        // Uses only the base callbacks, so the container detector reports onDown through
        // onDragScroll and does nothing else.
        GestureDetector containerDetector = new GestureDetector(context, new FileGestureListener());
        itemTouchListener = new GestureTouchListener(containerDetector);
        holder.container.setOnTouchListener(itemTouchListener);
        holder.icon.setImageResource(entry.isDirectory() ? R.drawable.ic_filemanager_folder : R.drawable.ic_filemanager_file);
        // Hidden entries are drawn with their icon at half opacity.
        holder.icon.setAlpha(entry.isHidden() ? 0.5f : 1.0f);

        holder.nameText.setText(BidiFormatter.getInstance().unicodeWrap(entry.fileName));
        // Entries without a write time get an empty date, and parent links hide the date view
        // completely.
        holder.dateText.setText(entry.hasWriteTime() ? BidiFormatter.getInstance().unicodeWrap(FileManagerViewModel.formatDate(entry.writeTime)) : "");
        holder.dateText.setVisibility(entry.isParentLink() ? View.GONE : View.VISIBLE);
        holder.sizeText.setText(entry.hasSize() ? BidiFormatter.getInstance().unicodeWrap(AppUtils.formatFileSize(context, entry.size)) : "");
        // Directories hide the size column, and files without a size show an empty text.
        holder.sizeText.setVisibility(entry.isDirectory() ? View.GONE : View.VISIBLE);
        // Outside selection mode the checkbox is GONE. In selection mode, parent links get
        // INVISIBLE, which keeps the column aligned with the other rows.
        holder.checkBox.setVisibility(selectionMode ? (entry.isParentLink() ? View.INVISIBLE : View.VISIBLE) : View.GONE);
        // The change listener is installed before this call, so if the checked state differs from
        // the recycled view's, onItemSelected fires during binding.
        holder.checkBox.setChecked(entry.isSelected());
        // The right padding appears only when the checkbox is GONE, filling the space it leaves.
        holder.paddingRight.setVisibility(holder.checkBox.getVisibility() != View.GONE ? View.GONE : View.VISIBLE);
    }

    @Override
    public FileListAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.filemanager_roster_item, parent, false);
        return new FileListAdapter.ItemViewHolder(view);
    }

    @Override
    public long getItemId(int position)
    {
        FileEntry entry = items.get(position);
        // An entry without an assigned index cannot get a stable id, so binding it throws instead
        // of returning a duplicate id.
        if (!entry.isIndexAssigned()) {
            throw new RuntimeException(entry.getFullPath() + "does not have id set");
        }
        return entry.getIndex();
    }

    public void setActionListener(ViewEventListener listener) {
        actionListener = listener;
    }
    public void setSelectionMode(boolean mode) { selectionMode = mode; }

    @Override
    public int getItemCount()
    {
        return items.size();
    }
}
