/*
 * Inflates the file manager drag-shadow layout into a frame that lays itself out at its natural
 * size, and exposes an icon and a number badge. clearViews drops the child references, and any
 * setter called after it receives a null view.
 */
package com.nortetra.anydeskandroid.gui.element;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetra.anydeskandroif.R;
import com.nortetra.anydeskandroid.gui.ViewHelper;

public class DragShadowView extends FrameLayout
{
    public DragShadowView(Context context)
    {
        super(context);
        initViews();
    }

    private void initViews()
    {
        inflate(getContext(), R.layout.filemanager_roster_item_drag_shadow, this);
        icon = findViewById(R.id.filemanager_roster_item_drag_shadow_icon);
        badge = findViewById(R.id.filemanager_roster_item_drag_shadow_badge);
        // Measuring and laying out right after inflation gives the view a real size before it is
        // drawn, even though it has no parent.
        remeasure();
    }

    public void clearViews()
    {
        icon = null;
        badge = null;
    }

    public void remeasure()
    {
        // UNSPECIFIED lets the content pick its own size, and laying out at the origin fixes the
        // width and height from that measurement.
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    public void setBadge(int number)
    {
        // Negative counts clamp to zero. For example, -3 shows "0" but stays invisible, 7 shows
        // "7", and 150 shows "99+".
        number = Math.max(0, number);
        String text = String.valueOf(number);
        if (number > 99) {
            text = "99+";
        }
        ViewHelper.setTextSafe(badge, text);
        // INVISIBLE rather than GONE keeps the badge's space, so the shadow's size does not change
        // when the count drops to zero.
        ViewHelper.setViewVisibility(badge, number > 0 ? View.VISIBLE : View.INVISIBLE);
    }
    public void clearIcon()
    {
        ViewHelper.setImageDrawableSafe(icon, null);
    }
    public void setIcon(int resourceId)
    {
        ViewHelper.setImageResourceSafe(icon, resourceId);
    }

    private ImageView icon;
    private TextView badge;
}
