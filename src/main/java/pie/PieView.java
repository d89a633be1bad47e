/*
 * Draws a radial menu of up to two rings around a point and turns pointer, confirm, dismiss and
 * D-pad input into enter, exit and select calls on PieItem objects. show sets the centre, makes
 * the root items ring 0 and lays it out; switching to an item with children opens them as ring 1.
 * Pointer moves are converted to polar form around the centre, hit-tested ring by ring, and
 * applied after a 100 ms delay through a main-looper handler, while keys and confirm switch at
 * once. currentItem is the item last switched to and pendingItem the one a switch will move to
 * next; show and clearSelection reset both. Slices are painted from stored paths on this view's
 * canvas, each followed by its item's view at its laid-out position.
 */
package pie;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.netinfo.AppSettings;
import com.nortetra.anydeskandroid.PlatformSupport;
import com.nortetra.anydeskandroid.gui.MessageType;

import java.util.ArrayList;
import java.util.List;

public class PieView extends FrameLayout implements PieInputListener  {

    /**
     * rings always holds exactly this many entries, with null for a closed ring.
     */
    private static final int MAX_RINGS = 2;

    private boolean active;
    /**
     * Menu centre in this view's coordinates, set by show; getPosition returns this same object.
     */
    private Point position;
    /**
     * Reused buffer: first the centre-minus-pointer offset, then after toPolar the angle in x and
     * the distance in y.
     */
    private PointF touchPoint;
    private final ArrayList<PieItem> allItems = new ArrayList<>();
    private final ArrayList<ArrayList<PieItem>> rings = new ArrayList<>(MAX_RINGS);
    /**
     * startRadius is the radius of the empty centre, itemRadius the width of one ring, and
     * radialGap the pixels trimmed from each ring edge; sliceGap and gapAngle are in degrees and
     * only change the drawn path.
     */
    private int startRadius;
    private int itemRadius;
    private int sliceGap;
    private int radialGap;
    private float gapAngle;
    private Paint normalPaint;
    private Paint pressedPaint;
    private Paint hoverPaint;
    private Paint selectedPaint;
    private Paint disabledPaint;
    private Paint disabledSelectedPaint;
    /**
     * Set by switchItem; pendingItem is the target a delayed or direct switch will move to next.
     */
    private PieItem currentItem;
    private PieItem pendingItem;
    private Handler enterHandler;

    public PieView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Converts an offset in place: x becomes an angle in radians measured from straight up and
     * growing towards the left, y becomes the length. E.g. a pointer 30 px left of and 40 px above
     * the centre gives (30, 40), length 50, angle asin(0.6) ≈ 0.64.
     */
    private static void toPolar(PointF pt) {
        float x = pt.x;
        float y = pt.y;
        float len = (float) Math.sqrt(x * x + y * y);
        pt.y = len;

        // Above the centre asin alone is enough; below it the angle is mirrored through π, so
        // results lie between -π/2 and 3π/2, and containsPoint later folds them into 0..2π.
        if (y > 0.0f) {
            pt.x = (float) Math.asin(x / len);
        } else if (y < 0.0f) {
            pt.x = (float) (Math.PI - Math.asin(x / len));
        } else {
            // A point exactly level with the centre lands here, the centre itself included, which
            // also keeps a zero length out of the division.
            pt.x = (float) Math.PI /2;
        }
    }

    /**
     * Writes a text snapshot of the menu into the content description, only when
     * PlatformSupport.isRestricted() returns true. Each ring becomes a {...} block with one
     * [name,inner,outer,start,sweep,state] entry per item, and a closed ring stays {}.
     */
    private void updateContentDescription() {
        if (PlatformSupport.isRestricted())
        {
            String desc = "";
            if (!active) {
                desc = "closed";
            } else {
                desc = "pie=";
                for (int i = 0; i < MAX_RINGS; ++i) {
                    final ArrayList<PieItem> ring = rings.get(i);
                    desc += "{";
                    if (ring != null) {
                        final int N = ring.size();
                        for (int j = 0; j < N; ++j) {
                            PieItem item = ring.get(j);
                            desc += "[";
                            desc += item.getName();
                            desc += ",";
                            desc += item.getInnerRadius();
                            desc += ",";
                            desc += item.getOuterRadius();
                            desc += ",";
                            desc += item.getStartAngle();
                            desc += ",";
                            desc += item.getSweep();
                            desc += ",";
                            // State bits are 1 enabled, 2 hovered, 4 selected; an enabled,
                            // selected item gives 5.
                            int itemState = 0;
                            itemState |= item.isEnabled() ? 1 : 0;
                            itemState |= item.isHovered() ? 2 : 0;
                            itemState |= item.isSelected() ? 4 : 0;
                            desc += itemState;
                            desc += "]";
                        }
                    }
                    desc += "}";
                }
            }
            setContentDescription(desc);
        }
    }

    /**
     * A switch still waiting on its 100 ms delay runs first, so the newest target is the one
     * selected. The exit after onSelect cancels the tooltip and clears focus, which lets a later
     * move back onto the same item count as a new entry.
     */
    private void activateCurrent() {
        if (currentItem != pendingItem) {
            switchItem(currentItem, pendingItem);
        }
        PieItem item = currentItem;
        if (item != null) {
            item.onSelect();
            if (item.isFocused()) {
                item.onExit();
            }
        }
    }

    private void disableDrawingCache() {
        // setDrawingCacheEnabled is only called below Android P (API 28).
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P) {
            setDrawingCacheEnabled(false);
        }
    }

    /**
     * Later checks override earlier ones: selected beats disabled, disabled beats hovered, hovered
     * beats pressed, and normal paint is the fallback. An item without a view is skipped entirely,
     * slice included.
     */
    private void drawItem(Canvas canvas, PieItem pieItem) {
        Paint itemPaint = normalPaint;
        if (pieItem.getView() != null) {
            if (pieItem.isPressed()){
                itemPaint = pressedPaint;
            }
            if (pieItem.isHovered()) {
                itemPaint = hoverPaint;
            }
            if (!pieItem.isEnabled()) {
                itemPaint = disabledPaint;
            }
            if (pieItem.isSelected()) {
                if (pieItem.isEnabled()) {
                    itemPaint = selectedPaint;
                } else {
                    itemPaint = disabledSelectedPaint;
                }
            }
            if (itemPaint != null) {
                canvas.drawPath(pieItem.getPath(), itemPaint);
                View view = pieItem.getView();
                // The label view is drawn straight onto this canvas, shifted to where layoutRing
                // placed it; save and restore keep the shift from reaching later items.
                final int saveCount = canvas.save();
                canvas.translate(view.getX(), view.getY());
                view.draw(canvas);
                canvas.restoreToCount(saveCount);
            }
        }
    }

    /**
     * Moves selection and focus from oldItem to newItem and opens newItem's children as the next
     * ring. With a null newItem only the exit happens: if oldItem had children, current and
     * pending are cleared and the rings are left as they are; otherwise currentItem stays oldItem,
     * now unfocused.
     */
    private void switchItem(PieItem oldItem, PieItem newItem) {
        if (enterHandler != null) {
            // Cancelling a queued delayed switch keeps a stale one from running after this direct
            // call.
            enterHandler.removeMessages(MessageType.MSG_PIE_ENTER_NEW_ITEM.getCode());
        }
        if (oldItem != null && oldItem.isFocused()) {
            oldItem.onExit();
        }
        if (newItem != null) {
            if (!newItem.isFocused()) {
                newItem.onEnter();
            }
            // clear the rings outside the ring of 'newItem';
            // its child ring is added below
            for (int i = newItem.getDepth() + 1; i < MAX_RINGS; ++i) {
                // With two rings, a root item at depth 0 closes ring 1 here, and a child at depth
                // 1 closes nothing.
                this.rings.set(i, null);
            }

            // unselect all items on the same level for radio behaviour
            if (oldItem != null && newItem.getDepth() <= oldItem.getDepth()) {
                // Moving outward to a child leaves the parent selected; moving sideways or inward
                // deselects the old item, e.g. going from a depth-1 child back to a depth-0 root.
                oldItem.setSelected(false);
            }
            List<PieItem> newRing = rings.get(newItem.getDepth());
            if (newRing != null) {
                for (PieItem item : newRing) {
                    item.setSelected(false);
                }
            }
            // Select the current item
            newItem.setSelected(true);

            if (newItem.hasChildren()) {
                // setRing ignores level 2 and above, so children of a depth-1 item never open; it
                // also clears the children's selection and lays them out while the menu is active.
                setRing(newItem.getChildren(), newItem.getDepth() + 1);
            }
            currentItem = newItem;
        } else {
            if (oldItem != null && oldItem.hasChildren()) {
                // close the ring
                currentItem = null;
                pendingItem = null;
            }
        }
        invalidate();
    }

    /**
     * Maps a D-pad key to its target item. Left and right step around the current ring and need a
     * current item. Up moves one ring out, goes into the root ring when nothing is current, and
     * returns the current item when it is already in the outermost ring. Down moves one ring in.
     * Other keys and closed or empty rings give null.
     */
    private PieItem findNeighbor(int keyCode) {
        PieItem neighbor = null;
        PieItem currentItem = this.currentItem;
        int ringNo = 0;
        switch(keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (currentItem == null) {
                    return neighbor;
                }
                ringNo = currentItem.getDepth();
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (currentItem != null) {
                    ringNo = currentItem.getDepth() + 1;
                    if (ringNo >= MAX_RINGS) {
                        neighbor = currentItem;
                        return neighbor;
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (currentItem == null) {
                    return neighbor;
                }
                ringNo = currentItem.getDepth() - 1;
                if (ringNo < 0) {
                    return neighbor;
                }
                break;
            default:
                return neighbor;
        }
        ArrayList<PieItem> items = rings.get(ringNo);
        if (items == null) {
            return neighbor;
        }
        int N = items.size();
        if ((N > 0)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // next or previous item in circle
                    int offset = -1;
                    for (int i = 0; i < N; ++i) {
                        if (items.get(i) == currentItem) {
                            offset = i;
                            break;
                        }
                    }
                    // If the current item is not in this ring, no neighbour is found.
                    if (offset >= 0) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            // Left takes the next index and right the previous, wrapping: with 4
                            // items, left from index 3 gives 4 % 4 = 0, and right from index 0
                            // gives (0 + 3) % 4 = 3.
                            offset += 1;
                        } else {
                            offset += N - 1;
                        }
                        neighbor = items.get(offset % N);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // middle item of the ring above
                    neighbor = items.get(N / 2);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // selected item in ring below or middle item
                    for (int i = 0; i < N; ++i) {
                        PieItem test = items.get(i);
                        // The selected item in the inner ring is normally the current item's
                        // parent, since moving outward leaves the parent selected.
                        if (test.isSelected()) {
                            neighbor = test;
                            break;
                        }
                    }
                    if (neighbor == null) {
                        neighbor = items.get(N / 2);
                    }
                    break;
            }
        }

        return neighbor;
    }

    /**
     * Hit-tests the polar point ring by ring from the centre out and stops at the first closed
     * ring. Every item in a ring gets the same radii from layoutRing, so the first item's radii
     * decide whether the ring is hit before any angles are compared. The centre hole, gaps between
     * rings and space outside them give null.
     */
    private PieItem findItemAt(PointF pt) {
        for (int i = 0; i < MAX_RINGS; ++i) {
            final ArrayList<PieItem> ring = rings.get(i);
            if (ring == null) {
                break;
            }
            final int N = ring.size();
            if (N > 0 && containsRadius(pt, ring.get(0))) {
                for (int j = 0; j < N; ++j) {
                    final PieItem item = ring.get(j);
                    if (containsPoint(pt, item)) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    private void init(Context context) {
        // Runs the delayed switch queued by onPointerMove, reading currentItem and pendingItem
        // when it fires, not when it was queued.
        enterHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MessageType.MSG_PIE_ENTER_NEW_ITEM.getCode()) {
                    switchItem(currentItem, pendingItem);
                }
            }
        };

        // Filling each ring slot with null lets rings.get and rings.set take any index below
        // MAX_RINGS.
        for (int i = 0; i < MAX_RINGS; ++i) {
            rings.add(null);
        }
        float DPI = AppSettings.getDensityDpi();
        setDpi(DPI);
        sliceGap = 0;
        // These match what setmSliceGap(0) would set.
        gapAngle = 0.1f;
        radialGap = 2;
        active = false;
        // A FrameLayout skips onDraw unless this flag is cleared.
        setWillNotDraw(false);
        disableDrawingCache();

        // the position is relative to this view
        position = new Point(0, 0);
        touchPoint = new PointF(0, 0);

        normalPaint = new Paint();
        normalPaint.setColor(Color.rgb(42, 150, 188));
        normalPaint.setAntiAlias(true);
        pressedPaint = new Paint();
        pressedPaint.setColor(Color.rgb(224, 96, 64));
        pressedPaint.setAntiAlias(true);
        hoverPaint = new Paint();
        hoverPaint.setColor(Color.rgb(96,188,120));
        hoverPaint.setAntiAlias(true);
        selectedPaint = new Paint();
        selectedPaint.setColor(Color.rgb(235, 167, 30));
        selectedPaint.setAntiAlias(true);
        disabledPaint = new Paint();
        disabledPaint.setColor(Color.rgb(150,150,150));
        disabledPaint.setAntiAlias(true);
        disabledSelectedPaint = new Paint();
        disabledSelectedPaint.setColor(Color.rgb(120,120,120));
        disabledSelectedPaint.setAntiAlias(true);
    }

    /**
     * Compares the point's angle with an item's slice using strict bounds, so a point exactly on a
     * slice edge belongs to neither neighbour. The sweep must be positive, which layoutRing
     * guarantees.
     */
    private static boolean containsPoint(PointF pt, PieItem item) {
        // Normalize to [0..2*PI]
        float start = (float) (item.getStartAngle() % (2.0 * Math.PI));
        float sweep = item.getSweep();
        float touch = (float) (pt.x % (2.0 * Math.PI));
        if (start < 0.0) {
            start += 2.0 * Math.PI;
        }
        if (touch < 0.0) {
            touch += 2.0 * Math.PI;
        }
        // The second test catches slices running past 2π: start 5.5 with sweep 1.0 ends at 6.5,
        // and a touch at 0.1 matches because 0.1 + 2π ≈ 6.38.
        boolean result =  (start < touch && (start + sweep > touch))
                || (start < (touch + Math.PI * 2) && (start + sweep > (touch + Math.PI * 2)));
        return result;
    }

    /**
     * Picks an arc that fits inside the view, splits it evenly among the items, centres each label
     * view in its slice, and stores angles, radii and a drawn path in each item. It reads
     * position, width and height, so these must be set first; a null ring does nothing.
     */
    private void layoutRing(List<PieItem> ring, int level) {
        if (ring == null) {
            return;
        }
        // With startRadius 192, itemRadius 288 and radialGap 2, ring 0 spans 194 to 478 and ring 1
        // spans 482 to 766. rr is the outer edge of ring 1 at every level, so both rings choose
        // their arc from the same edge distances.
        int r0 = startRadius + (level * itemRadius) + radialGap;
        int r1 = startRadius + ((level + 1) * itemRadius) - radialGap;
        int rr = startRadius + (2 * itemRadius) - radialGap;

        final int w = getWidth();
        final int h = getHeight();
        final int pie_x = position.x;
        final int pie_y = position.y;
        // pie_x, nearX, pie_y and nearY are the distances from the centre to the left, right, top
        // and bottom edges. The nearest edge picks the branch, and the ring opens away from it.
        final int nearY = h - pie_y;
        final int nearX = w - pie_x;

        float start, sweep;
        // dir 1 lays slices out with increasing angle and -1 with decreasing angle; the value held
        // in sweep is the arc's end angle.
        int dir;
        if (nearX <= pie_x && nearX <= pie_y && nearX <= nearY) {
            // right center of circle
            if (rr > pie_y) {
                // Near a corner the arc is cut where a circle of radius rr crosses the other edge.
                // A point at angle θ from up lies rr·cos θ above the centre, so with pie_y at half
                // of rr the arc starts at acos(0.5) = π/3.
                start = (float) (Math.acos(pie_y / (double) rr));
            } else if (rr > nearX) {
                start = (float) (3 * Math.PI / 2 + Math.acos(nearX / (double) rr));
            } else {
                start = 0;
            }

            if (rr > nearY) {
                sweep = (float) (Math.PI - Math.acos(nearY / (double) rr));
            } else if (rr > nearX) {
                sweep = (float) (3 * Math.PI / 2 - Math.acos(nearX / (double) rr));
            } else {
                sweep = (float) (Math.PI);
            }
            dir = 1;
        } else if (nearY <= pie_y && nearY <= pie_x && nearY <= nearX) {
            // bottom center of circle
            if (rr > pie_x) {
                start = (float) (Math.PI / 2 - Math.acos(pie_x / (double) rr));
            } else if (rr > nearY) {
                start = (float) (Math.PI - Math.acos(nearY / (double) rr));
            } else {
                start = (float) Math.PI / 2;
            }

            if (rr > nearX) {
                sweep = (float) (Math.acos(nearX / (double) rr) + 3 * Math.PI / 2);
            } else if (rr > nearY) {
                sweep = (float) (Math.acos(nearY / (double) rr) + Math.PI);
            } else {
                sweep = (float) (3 * Math.PI / 2);
            }
            dir = -1;
        } else if (pie_x <= nearX && pie_x <= pie_y && pie_x <= nearY) {
            // left center of circle
            if (rr > pie_y) {
                start = (float) (2 * Math.PI - Math.acos(pie_y / (double) rr));
            } else if (rr > pie_x) {
                start = (float) (Math.PI / 2 - Math.acos(pie_x / (double) rr));
            } else {
                start = 0;
            }

            if (rr > nearY) {
                sweep = (float) (Math.acos(nearY / (double) rr) + Math.PI);
            } else if (rr > pie_x) {
                sweep = (float) (Math.PI / 2 + Math.acos(pie_x / (double) rr));
            } else {
                sweep = (float) (Math.PI);
            }
            dir = -1;
        } else {
            // top center of circle
            if (rr > pie_x) {
                start = (float) (Math.PI / 2 + Math.acos(pie_x / (double) rr));
            } else if (rr > pie_y) {
                start = (float) Math.acos(pie_y / (double) rr);
            } else {
                start = (float) (Math.PI / 2);
            }

            if (rr > nearX) {
                sweep = (float) (3 * Math.PI / 2 - Math.acos(nearX / (double) rr));
            } else if (rr > pie_y) {
                sweep = (float) (2 * Math.PI - Math.acos(pie_y / (double) rr));
            } else {
                sweep = (float) (3 * Math.PI / 2);
            }
            dir = 1;
        }

        // In the right-edge case, start 0 and end π give a span of π, so four items get π/4 each;
        // the bottom case gives -π, so every sliceArc is negative.
        final float sliceWidth = angularSpan(start, sweep, dir);
        float currentStart = start;
        final int N = ring.size();
        // An empty ring divides by zero here, but the loop then has nothing to visit.
        final float sliceArc = sliceWidth / N;
        for (PieItem item : ring) {
            View view = item.getView();
            if (view != null) {
                view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                final int w2 = view.getMeasuredWidth();
                final int h2 = view.getMeasuredHeight();
                // Labels sit on the ring's middle radius at the slice's middle angle, using
                // toPolar's mapping: angle 0 is straight above the centre and π/2 straight to its
                // left.
                final int r = ((r1 - r0) / 2) + r0;
                final int l = position.x - (int) (r * Math.sin(currentStart + (sliceArc / 2))) - w2 / 2;
                final int t = position.y - (int) (r * Math.cos(currentStart + (sliceArc / 2))) - h2 / 2;
                view.layout(l, t, l + w2, t + h2);
            }

            // The drawn path uses degrees from toRotation, shifted by sliceGap at both ends and
            // widened by gapAngle at its end. The stored geometry keeps the exact radian bounds,
            // so hit testing ignores these gaps.
            float newStart = toRotation(currentStart) - (dir * sliceGap);
            float newSweep = currentStart + sliceArc;
            float newEnd = toRotation(newSweep) + dir * (gapAngle + sliceGap);
            Path path = createSlicePath(newStart, newEnd, r1, r0, position);
            // A negative slice is stored from its lower angle with a positive sweep, e.g. start
            // π/2 with sliceArc -π/4 is stored as start π/4, sweep π/4.
            if (sliceArc > 0) {
                item.setGeometry(currentStart, sliceArc, r0, r1, path);
            } else {
                item.setGeometry(newSweep, -sliceArc, r0, r1, path);
            }
            currentStart = newSweep;
        }
    }

    /**
     * Returns the signed arc from start to end in direction dir, in (-2π, 2π); equal angles give
     * 0, not a full circle. Example: start π/2, end 3π/2, dir -1 fold to 3π/2 and π/2, their
     * difference -π wraps to π, and the result is -π.
     */
    private float angularSpan(float start, float sweep, int dir) {
        final double pi2 = Math.PI * 2.0;
        final float s1 = (float) ((start * dir) % pi2);
        final float s2 = (float) ((sweep * dir) % pi2) ;
        float tmp =
                (s2 < 0.0f ? (float) (s2 + pi2) : s2)
                        - (s1 < 0.0f ? (float) (s1 + pi2) : s1);
        tmp = (tmp < 0.0f ? (float) (tmp + pi2) : tmp);
        return tmp * dir;
    }

    /**
     * Builds a ring segment: an outer arc from start to end, then the inner arc from end back to
     * start, closed into one shape. Angles are Canvas degrees, 0 pointing right and growing
     * clockwise; the true flag starts a fresh contour at the outer arc.
     */
    private Path createSlicePath(float start, float end, int r1, int r0, Point C) {
        RectF R1 = new RectF(C.x - r1, C.y - r1, C.x + r1, C.y + r1);
        RectF R0 = new RectF(C.x - r0, C.y - r0, C.x + r0, C.y + r0);

        Path path = new Path();
        // create the slice path for clipping and hit detection
        path.arcTo(R1, start, end - start, true);
        path.arcTo(R0, end, start - end); // reverse
        path.close();
        return path;
    }

    /**
     * Leaves only the root ring open. Items in the closed ring keep their selected flag until
     * setRing clears it when that ring opens again.
     */
    private void clearSelection() {
        for (PieItem item : allItems) {
            item.setSelected(false);
        }
        rings.set(1, null);
        PieItem oldItem = currentItem;
        currentItem = null;
        if (oldItem != null && oldItem.isFocused()) {
            oldItem.onExit();
        }
        pendingItem = null;
        invalidate();
    }

    /**
     * Converts this view's radians (0 up, growing towards the left) to Canvas degrees: 0 gives
     * 270, which is up, and π/2 gives 180, which is left.
     */
    private float toRotation(double radian) {
        return (float) (270 - (radian * 180) / Math.PI);
    }

    /**
     * Reads the distance from pt.y. Both bounds are strict, so a point on a ring edge or in the
     * radialGap space misses.
     */
    private static boolean containsRadius(PointF pt, PieItem item) {
        return item.getInnerRadius() < pt.y && item.getOuterRadius() > pt.y;
    }

    /**
     * Out-of-range levels are ignored. Clearing selection means a reopened ring starts with
     * nothing selected, and layout waits until the menu is active, since show lays out all rings
     * itself.
     */
    private void setRing(ArrayList<PieItem> items, int level) {
        if (level < 0 || level >= MAX_RINGS) {
            return;
        }
        rings.set(level, items);
        for (PieItem item : items) {
            item.setSelected(false);
        }
        if (active) {
            layoutRing(items, level);
        }
    }

    private void layoutAll() {
        for (int i = 0; i < MAX_RINGS; ++i) {
            layoutRing(rings.get(i), i);
        }
    }

    /**
     * Opens the menu centred at (x, y) in this view's coordinates, starting with nothing selected
     * and only the root ring open.
     */
    public void show(int x, int y, boolean useCenterItem) {
        position.x = x;
        position.y = y;
        active = true;
        currentItem = null;
        pendingItem = null;

        for (PieItem item : allItems) {
            item.setSelected(false);
        }
        for (int i = 0; i < MAX_RINGS; ++i) {
            rings.set(i, null);
        }

        // Ring 0 is the allItems list itself, not a copy, so later addItem or clearItems calls
        // change it directly.
        rings.set(0, allItems);
        // With useCenterItem the middle root item is switched to at once, e.g. index 2 of 5 items,
        // opening its children before the full layout below.
        if (useCenterItem) {
            final ArrayList<PieItem> ring = rings.get(0);
            if (ring != null) {
                final int N = ring.size();
                if (N > 0) {
                    PieItem centerItem = ring.get(N / 2);
                    pendingItem = centerItem;
                    switchItem(currentItem, pendingItem);
                }
            }
        }
        // Layout runs after active is set and the rings are filled, because layoutRing reads
        // position and the view size.
        layoutAll();
        postInvalidate();
    }

    /**
     * Converts window coordinates to this view's coordinates, then to a polar offset from the
     * centre. A new target becomes pendingItem and replaces any queued switch, so switchItem runs
     * only after 100 ms without the target changing. Ignored while the menu is hidden.
     */
    @Override
    public void onPointerMove(int x, int y) {
        final int[] location = new int[2];
        getLocationInWindow(location);
        x -= location[0];
        y -= location[1];
        if (active) {
            // Centre minus pointer: positive x is left of the centre and positive y above it, as
            // toPolar expects.
            touchPoint.x = position.x - x;
            touchPoint.y = position.y - y;
            toPolar(touchPoint);

            final PieItem oldItem = currentItem;
            final PieItem newItem = findItemAt(touchPoint);

            // do not activate item if back to the current item
            // (just left entered child ring)
            // or it is the pending item already
            if ((newItem != oldItem || (oldItem != null && !oldItem.isFocused()))
                    && newItem != pendingItem) {
                pendingItem = newItem;
                if (enterHandler != null) {
                    enterHandler.removeMessages(MessageType.MSG_PIE_ENTER_NEW_ITEM.getCode());
                    enterHandler.sendEmptyMessageDelayed(MessageType.MSG_PIE_ENTER_NEW_ITEM.getCode(), 100);
                }
            }
            // check if touch is outside the radius of root ring
            // and deselect all items
            if (touchPoint.y < startRadius) {
                // Inside the centre hole the selection is dropped at once, without the delay.
                clearSelection();
            }
        }
    }

    @Override
    public void onDismiss() {
        if (active) {
            hide();
        }
    }

    public void addItem(PieItem pieItem) {
        // Root items always get depth 0, whatever depth they had before.
        pieItem.setDepth(0);
        allItems.add(pieItem);
    }

    public void clearItems() {
        allItems.clear();
    }

    /**
     * Drops ring, item, paint and handler references; the items' own release is not called here.
     */
    public void release() {
        for (int i = 0; i < MAX_RINGS; ++i) {
            rings.set(i, null);
        }
        clearItems();
        currentItem = null;
        pendingItem = null;
        touchPoint = null;
        normalPaint = null;
        pressedPaint = null;
        hoverPaint = null;
        selectedPaint = null;
        disabledPaint = null;
        disabledSelectedPaint = null;
        // With the handler gone, onPointerMove and switchItem skip queuing and cancelling delayed
        // switches.
        enterHandler = null;
    }

    @Override
    public void onConfirm() {
        if (active) {
            activateCurrent();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (active) {
            // Rings are drawn from the centre out, items in list order.
            for (int ringNo = 0; ringNo < MAX_RINGS; ringNo++) {
                ArrayList<PieItem> ring = rings.get(ringNo);
                if (ring != null) {
                    int N = ring.size();
                    for (int i = 0; i < N; ++i) {
                        PieItem pieItem = ring.get(i);
                        drawItem(canvas, pieItem);
                    }
                }
            }
        }
        // The content description is refreshed on every draw, including while hidden.
        updateContentDescription();
    }

    /**
     * Only clears the flag and redraws; selection, rings and the current item remain until the
     * next show resets them.
     */
    public void hide() {
        active = false;
        postInvalidate();
    }

    public void setDpi(float dpi) {
        // start ring radius and ring width scale with the screen density
        startRadius = (int) (0.4d * dpi);
        itemRadius = (int) (0.6d * dpi);
    }

    public void setmSliceGap(int sliceGap)
    {
        this.sliceGap = sliceGap;
        // The 0.1-degree widening of each slice's end applies only when sliceGap is 0 or negative.
        gapAngle = sliceGap > 0 ? 0 : 0.1f;
    }

    public void setmRadialGap(int radialGap)
    {
        this.radialGap = radialGap;
    }

    public void setStartRadius(int radius) {
        // Replaces the density-based value from setDpi until setDpi runs again.
        startRadius = radius;
    }

    public void setItemRadius(int radius) {
        itemRadius = radius;
    }

    public Point getPosition() {
        return position;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Handles back and D-pad keys while the menu is open, reporting them handled on both key down
     * and key up, though only key up acts. Other keys, or any key while hidden, return false.
     * D-pad moves switch items at once, with none of the pointer delay.
     */
    public boolean onKeyEvent(KeyEvent event) {
        boolean eventProcessed = false;
        if (!active) {
            return eventProcessed;
        }
        final int action = event.getAction();
        final int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (action == KeyEvent.ACTION_UP) {
                    hide();
                }
                eventProcessed = true;
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (action == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        // Confirms the current item just as onConfirm does.
                        activateCurrent();
                    } else {
                        final PieItem oldItem = currentItem;
                        final PieItem newItem = findNeighbor(keyCode);

                        // Same test as onPointerMove: an unchanged target is entered again only if
                        // it lost focus, e.g. after centre confirmed it.
                        if ((newItem != oldItem || (oldItem != null && !oldItem.isFocused()))
                                && newItem != pendingItem) {
                            pendingItem = newItem;
                            switchItem(currentItem, pendingItem);
                        }

                        // E.g. down while a root item is current asks for ring -1, which
                        // findNeighbor answers with null.
                        if (newItem == null) {
                            // no more choices - close menu on down key
                            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                                hide();
                            }
                        }
                    }
                }
                eventProcessed = true;
                break;
        }
        return eventProcessed;
    }
}
