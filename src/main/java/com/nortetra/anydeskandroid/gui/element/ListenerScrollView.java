package com.nortetra.anydeskandroid.gui.element;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports each scroll position change to a single optional listener.
 */
public class ListenerScrollView extends ScrollView
{

    public interface ScrollListener {
        /***
         * Fired when scroll position changes.
         * @param sv ScrollView
         * @param newScrollX new scroll position X
         * @param newScrollY new scroll position Y
         * @param oldScrollX old scroll position X
         * @param oldScrollY old scroll position Y
         */
        void onScrolled(ListenerScrollView sv, int newScrollX, int newScrollY,
                        int oldScrollX, int oldScrollY);
    }

    // ------------------------------------------------------------------------

    private ScrollListener listener=null;

    // ------------------------------------------------------------------------

    public ListenerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // ------------------------------------------------------------------------

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The super call comes first so the view's own scroll handling is finished before the
        // listener runs.
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrolled(this, l, t, oldl, oldt);
        }
    }

    // ------------------------------------------------------------------------

    public void setListener(ScrollListener l) {
        // Replaces any previous listener; passing null stops notifications.
        this.listener = l;
    }

}
