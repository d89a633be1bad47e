/*
 * After the normal measure pass, the widest laid-out line plus the left and right compound padding
 * is compared with the measured width, and if it is smaller the view is measured again with that
 * width as an AT_MOST limit while the height spec stays unchanged.
 */
package com.nortetra.anydeskandroid.gui.element;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/* special textview that shrinks to take only as much space as its text needs.
 */
public class TightTextView extends AppCompatTextView {

    private float getMaxLineWidth(Layout layout) {
        int n = layout.getLineCount();
        float max=0;
        for(int i=0;i<n;i++) {
            if( layout.getLineWidth(i) > max )
                max = layout.getLineWidth(i);
        }
        return max;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Layout layout = getLayout();
        if (layout != null) {
            // Example: lines of 80.3 and 120.6 px with 8 px padding on each side give 121 + 16 =
            // 137, so a view first measured at 300 px is remeasured to at most 137 px.
            int width = (int) Math.ceil(getMaxLineWidth(layout))
                        + getCompoundPaddingLeft()
                        + getCompoundPaddingRight();
            if (width < getMeasuredWidth()) {
                super.onMeasure(
                        MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                        heightMeasureSpec);
            }
        }
    }

    public TightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
