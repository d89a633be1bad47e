package app.control;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.nortetra.anydeskandroid.KeyCodeTable;

import app.control2.CodePointConverter;
import app.input.MouseOperation;
import app.input.PointerEvent;
import app.modes.KeyOperation;
import app.modes.MouseEventFlags;

/**
 * Turns the input the engine sends (mouse, keys, text, touch) into Android input events for the
 * target injector. Coordinates are the screen's; subclasses may map them.
 */
public class InputInjector2
{
    private InputInjector target;
    private boolean leftDown;
    private long mouseDownTime;
    private long touchDownTime;

    public void setTarget(InputInjector target)
    {
        this.target = target;
    }

    protected float mapX(float x)
    {
        return x;
    }

    protected float mapY(float y)
    {
        return y;
    }

    public void onInputStart()
    {
    }

    /**
     * Ends a held left button, so nothing stays pressed after the input ends.
     */
    public void onInputEnd()
    {
        if(leftDown)
        {
            leftDown = false;
            inject(mouseEvent(mouseDownTime, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        }
    }

    /**
     * The left button is the finger: its down and up bits press and lift it, moves while it is held
     * drag it. The wheel scrolls vertically.
     */
    public boolean onMouse(int x, int y, int buttons, int wheel)
    {
        float mx = mapX(x);
        float my = mapY(y);
        boolean ok = true;

        if((buttons & MouseEventFlags.left_down.getValue()) != 0 && !leftDown)
        {
            leftDown = true;
            mouseDownTime = SystemClock.uptimeMillis();
            ok = inject(mouseEvent(mouseDownTime, MotionEvent.ACTION_DOWN, mx, my, 0));
        }
        else if(leftDown && (buttons & MouseEventFlags.left_up.getValue()) == 0)
        {
            ok = inject(mouseEvent(mouseDownTime, MotionEvent.ACTION_MOVE, mx, my, 0));
        }

        if((buttons & MouseEventFlags.left_up.getValue()) != 0 && leftDown)
        {
            leftDown = false;
            ok &= inject(mouseEvent(mouseDownTime, MotionEvent.ACTION_UP, mx, my, 0));
        }

        if(wheel != 0)
        {
            long now = SystemClock.uptimeMillis();
            ok &= inject(mouseEvent(now, MotionEvent.ACTION_SCROLL, mx, my, Math.signum(wheel)));
        }
        return ok;
    }

    /**
     * A key operation presses and releases the Android key mapped from the key code; a character
     * operation, or a key without mapping, types the character.
     */
    public boolean onKey(byte type, int code, int orgCode, int unicode)
    {
        int androidCode = KeyCodeTable.lookupPrimaryOrZero(code);
        if(type == KeyOperation.op_char.getValue() || androidCode == 0)
        {
            return onText(CodePointConverter.fromCodePoint(unicode));
        }

        long now = SystemClock.uptimeMillis();
        boolean ok = inject(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, androidCode, 0));
        ok &= inject(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, androidCode, 0));
        return ok;
    }

    public boolean onText(String text)
    {
        InputInjector target = this.target;
        return target != null && target.injectText(text);
    }

    /**
     * A touch event: the operation's op code is the motion action, the pointers come with their
     * ids and positions.
     */
    public boolean onMotion(PointerEvent event)
    {
        if(event == null || event.pointerIds == null || event.operation == null) return false;

        int count = Math.min(event.pointerIds.length, Math.min(event.pressures.length, event.contactSizes.length));
        if(count < 1) return false;

        long now = SystemClock.uptimeMillis();
        if(event.operation == MouseOperation.mop_start) touchDownTime = now;

        int action = event.operation.getOpCode();
        if(event.operation == MouseOperation.mop_pointer_down || event.operation == MouseOperation.mop_pointer_up)
        {
            // the pointer that goes down or up is named by its id
            for(int i = 0; i < count; ++i)
            {
                if(event.pointerIds[i] == event.width)
                {
                    action |= i << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    break;
                }
            }
        }

        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for(int i = 0; i < count; ++i)
        {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = event.pointerIds[i];
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = mapX(event.pressures[i]);
            coords[i].y = mapY(event.contactSizes[i]);
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        MotionEvent motionEvent = MotionEvent.obtain(touchDownTime, now, action, count, props, coords,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        return inject(motionEvent);
    }

    private MotionEvent mouseEvent(long downTime, int action, float x, float y, float vscroll)
    {
        MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties() };
        props[0].id = 0;
        props[0].toolType = MotionEvent.TOOL_TYPE_FINGER;
        MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords() };
        coords[0].x = x;
        coords[0].y = y;
        coords[0].pressure = 1;
        coords[0].size = 1;
        int source = InputDevice.SOURCE_TOUCHSCREEN;
        if(action == MotionEvent.ACTION_SCROLL)
        {
            props[0].toolType = MotionEvent.TOOL_TYPE_MOUSE;
            coords[0].setAxisValue(MotionEvent.AXIS_VSCROLL, vscroll);
            source = InputDevice.SOURCE_MOUSE;
        }
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 1, props, coords,
                0, 0, 1, 1, 0, 0, source, 0);
    }

    private boolean inject(MotionEvent event)
    {
        InputInjector target = this.target;
        try
        {
            return target != null && target.injectEvent(event);
        }
        finally
        {
            event.recycle();
        }
    }

    private boolean inject(KeyEvent event)
    {
        InputInjector target = this.target;
        return target != null && target.injectEvent(event);
    }
}
