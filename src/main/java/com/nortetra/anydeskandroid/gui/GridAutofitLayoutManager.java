package com.nortetra.anydeskandroid.gui;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid whose column count is as many columns of the given width as fit into the available width
 * (at least one); recomputed on each layout.
 */
public class GridAutofitLayoutManager extends GridLayoutManager {

    private final int columnWidth;

    public GridAutofitLayoutManager(Context context, int columnWidth, int orientation, boolean reverseLayout) {
        super(context, 1, orientation, reverseLayout);
        this.columnWidth = columnWidth;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int totalSpace = getOrientation() == VERTICAL
                ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
        if (columnWidth > 0 && totalSpace > 0) {
            setSpanCount(Math.max(1, totalSpace / columnWidth));
        }
        super.onLayoutChildren(recycler, state);
    }
}
