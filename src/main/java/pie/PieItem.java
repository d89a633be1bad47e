/*
 * Holds one slice of a radial menu: its label view, its nesting depth and children, the angle and
 * radius geometry PieView assigns, and the pressed, hovered, selected, enabled and focus flags
 * read when drawing. Enter, exit and select calls are forwarded to an optional listener. Entering
 * also starts a 1.5-second main-looper timer that shows the tooltip as a short toast, and exiting
 * cancels it. Depth is copied from the parent when addChild runs and is not passed on later.
 */
package pie;

import android.content.Context;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.anydeskandroif.R;
import com.nortetra.anydeskandroid.gui.MessageType;

import java.util.ArrayList;

public class PieItem implements PieItemListener {

    /**
     * Items opened as the next ring out when PieView switches to this item; each has a depth one
     * more than this item's.
     */
    private final ArrayList<PieItem> children;
    private final String name;
    private float startAngle;
    private float sweep;
    private int innerRadius;
    private int outerRadius;
    private Path path;
    private View view;
    private boolean pressed;
    private boolean selected;
    private boolean hovered;
    private boolean enabled;
    private boolean focused;
    private String tooltip;
    private PieItemListener listener;
    /**
     * Ring index: 0 for items given to PieView.addItem, parent depth plus one for children.
     */
    private int depth;
    /**
     * Carries the delayed tooltip message; release sets it to null, after which enter and exit
     * skip the tooltip steps.
     */
    private Handler handler;

    public PieItem(String name, PieItemListener listener){
        this.name = name;
        this.listener = listener;
        children = new ArrayList<>();
        enabled = true;
        hovered = false;
        focused = false;
        depth = 0;
        // Bound to the main looper, so the toast is shown on the UI thread whichever thread calls
        // onEnter.
        handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MessageType.MSG_PIE_TOOLTIP.getCode()) {
                    // The tooltip is read again when the message arrives, so setting it to null
                    // after scheduling suppresses the toast.
                    if (tooltip != null) {
                        AppUtils.showShortToast(MainApplication.getInstance().getApplicationContext(), tooltip);
                    }
                }
            }
        };

    }

    public ArrayList<PieItem> getChildren()
    {
        return children;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * An unavailable item stays in the menu but is drawn disabled.
     */
    public boolean isAvailable() {
        return isEnabled();
    }

    public void setAvailable(boolean available) {
        setEnabled(available);
    }

    public boolean isPressed() {
        return pressed;
    }

    public boolean isHovered() {
        return hovered;
    }

    public String getName() {
        return name;
    }

    public float getStartAngle(){
        return startAngle;
    }

    public float getSweep(){
        return sweep;
    }

    public int getInnerRadius(){
        return innerRadius;
    }

    public int getOuterRadius(){
        return outerRadius;
    }

    public Path getPath(){
        return path;
    }

    public View getView(){
        return view;
    }

    @Override
    public void onEnter() {
        if (listener != null) {
            listener.onEnter();
        }
        // Focus marks an enter without a matching exit; PieView reads it to avoid repeating enter
        // or exit calls.
        focused = true;
        if (tooltip != null && handler != null) {
            handler.sendEmptyMessageDelayed(MessageType.MSG_PIE_TOOLTIP.getCode(), 1500L);
        }
    }

    @Override
    public void onExit() {
        if (listener != null) {
            listener.onExit();
        }
        focused = false;
        if (tooltip != null && handler != null) {
            // Removes any queued tooltip message, so leaving within 1.5 seconds shows nothing.
            handler.removeMessages(MessageType.MSG_PIE_TOOLTIP.getCode());
        }
    }

    public int getDepth() {
        return depth;
    }

    public boolean hasChildren(){
        return children.size() > 0;
    }

    public boolean isFocused() {
        return focused;
    }

    void setDepth(int depth) {
        this.depth = depth;
    }

    public void addChild(PieItem item){
        // E.g. a root at depth 0 gives its children depth 1; changing the parent's depth
        // afterwards leaves these children unchanged.
        item.setDepth(depth + 1);
        children.add(item);
    }

    public void clearChildren() {
        children.clear();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setHovered(boolean hovered) {
        this.hovered = hovered;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        if (view != null)
        {
            // Keeps the label view's selected state in step with the item's own flag.
            view.setSelected(selected);
        }
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    /**
     * Only stored here: PieView's hit test reads the angles and radii, and its drawing reads the
     * path.
     */
    public void setGeometry (float aStart, float aSweep, int r0, int r1, Path path){
        startAngle = aStart;
        sweep = aSweep;
        innerRadius = r0;
        outerRadius = r1;
        this.path = path;
    }

    public void initTextView(Context context, String text)
    {
        TextView tv = new TextView(context);
        tv.setTextColor(AppUtils.getColor(context, R.color.colorPieText));
        // The size value is interpreted as pixels.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.dimenToPx(context.getResources(),R.dimen.pie_text_size));
        tv.setText(text);
        // Replaces any earlier view; PieView measures and positions it during ring layout.
        view = tv;
    }

    public void initIconView(Context context, int resId){
        ImageView iv = new ImageView(context);
        iv.setImageResource(resId);
        iv.setScaleType(ImageView.ScaleType.CENTER);
        iv.setColorFilter(AppUtils.getColor(context, R.color.colorPieText));
        view = iv;
    }

    @Override
    public void onSelect() {
        // A listener that keeps the default onSelect receives onSelected instead.
        if (listener != null) {
            listener.onSelect();
        }
    }

    public void release() {
        // Messages already in the queue keep their own handler reference and can still show the
        // toast.
        handler = null;
        children.clear();
        listener = null;
        view = null;
    }

    public void setPressed(boolean state) {
        pressed = state;
    }

}
