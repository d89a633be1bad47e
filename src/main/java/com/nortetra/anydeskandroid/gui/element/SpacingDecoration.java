/*
 * Adds horizontal gaps around RecyclerView items, giving the first and last items their own edge
 * margins and swapping which margin they use when the layout direction is right-to-left. For
 * example, in a left-to-right layout with spacing 8, start 16 and end 24, three items get offsets
 * of 16/8, 8/8 and 8/24.
 */
package com.nortetra.anydeskandroid.gui.element;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int horizontalMargin;
    private final int startMargin;
    private final int endMargin;

    /**
     * spacingBetween is applied to both sides of each item, so two neighbors end up 2 *
     * spacingBetween apart.
     */
    SpacingDecoration(int spacingBetween, int startMargin, int endMargin) {
        this.horizontalMargin = spacingBetween;
        this.startMargin = startMargin;
        this.endMargin = endMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Without an adapter, no offsets are set.
        if (adapter == null) {
            return;
        }
        int itemPosition = parent.getChildAdapterPosition(view);
        int itemCount = adapter.getItemCount();

        outRect.left = horizontalMargin;
        outRect.right = horizontalMargin;

        boolean isLayoutRtl = parent.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // In right-to-left layouts, item 0's left offset takes endMargin and the last item's right
        // offset takes startMargin. A single item gets both edge margins.
        if (isLayoutRtl) {
            if (itemPosition == 0) {
                outRect.left = endMargin;
            }
            if (itemPosition == itemCount - 1) {
                outRect.right = startMargin;
            }
        } else {
            if (itemPosition == 0) {
                outRect.left = startMargin;
            }
            if (itemPosition == itemCount - 1) {
                outRect.right = endMargin;
            }
        }
    }
}
