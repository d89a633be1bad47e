/*
 * Builds a pie item in one call: constructs it with its name and listener, sets the tooltip, then
 * attaches a text or icon view. create is the same as createIconItem. A null tooltip leaves the
 * item without the delayed tooltip toast.
 */
package pie;

import android.content.Context;

public class PieItemFactory {

    public static PieItem createTextItem(Context context, String name, String label, String tooltip, PieItemListener listener) {
        PieItem item = new PieItem(name, listener);
        item.setTooltip(tooltip);
        item.initTextView(context, label);
        return item;
    }

    public static PieItem create(Context context, String name, int imageRes, String tooltip, PieItemListener listener) {
        return createIconItem(context, name, imageRes, tooltip, listener);
    }

    public static PieItem createIconItem(Context context, String name, int imageRes, String tooltip, PieItemListener listener) {
        PieItem item = new PieItem(name, listener);
        item.setTooltip(tooltip);
        item.initIconView(context, imageRes);
        return item;
    }

}
