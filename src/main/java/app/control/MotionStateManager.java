/*
 * Validates mouse operations per pointer id against a state machine of none, gesture and hovering,
 * plus an expected pointer count. applyOp creates a record for an unseen id and works out the
 * state and count the op needs and the ones it leads to. It commits them only when both the stored
 * state and the event's pointer count match. A mismatch is logged and the record falls back to
 * msNone with one pointer, so a gesture or hover must begin again with start or hover enter.
 * getState reports msNone for unknown ids, and reset drops all records.
 */
package app.control;

import app.input.MouseOperation;
import com.nortetra.jnilib.Logging;

import java.util.Hashtable;

public class MotionStateManager
{
    private final Logging log = new Logging("MotionStateManager");
    private class PointerState
    {
        public PointerState(int pointerId)
        {
            this.pointerId = pointerId;
            reset();
        }

        public void reset()
        {
            pointerCount = 1;
            state = MotionState.msNone;
        }

        public final int pointerId;

        public int pointerCount;
        public MotionState state = MotionState.msNone;
    }
    private Hashtable<Integer, PointerState> states = new Hashtable<Integer, PointerState>();

    public MotionState getState(int pointerId)
    {
        PointerState ps = states.get(pointerId);
        return (ps == null) ? MotionState.msNone : ps.state;
    }

    /**
     * Example: after start with one pointer, a pointer down with eventPointerCount 2 expects 1+1=2
     * and stores 2. A pointer up then expects 2 and stores 1, and finish expects a stored and
     * event count of 1.
     */
    public boolean applyOp(int pointerId, MouseOperation op, int eventPointerCount)
    {
        PointerState ps = states.get(pointerId);
        if(ps == null)
        {
            ps = new PointerState(pointerId);
            states.put(pointerId, ps);
        }

        boolean err = false;
        String errString = "unexpected op";

        // state expected before the op and state after it
        MotionState state = ps.state;
        MotionState nextState = state;
        // pointer count expected before the op and pointer count after it
        int estPC = ps.pointerCount;
        int nextPC = estPC;

        switch(op)
        {
            case mop_none:
                err = true;
                errString = "";
                break;
            case mop_start:
                state = MotionState.msNone;
                nextState = MotionState.msGesture;
                estPC = 1;
                break;
            case mop_move:
                state = MotionState.msGesture;
                break;
            // The event count must already include the new pointer, hence the stored count plus
            // one.
            case mop_pointer_down:
                ++estPC;
                state = MotionState.msGesture;
                ++nextPC;
                break;
            case mop_pointer_up:
                state = MotionState.msGesture;
                --nextPC;
                // Lifting the last tracked pointer would leave zero and is rejected.
                err = nextPC < 1;
                break;
            case mop_btn_press:
                state = MotionState.msGesture;
                break;
            case mop_btn_release:
                state = MotionState.msGesture;
                break;
            case mop_finish:
                state = MotionState.msGesture;
                nextState = MotionState.msNone;
                err = estPC != 1;
                break;
            // The event is checked against the stored count, but the count is restored to one
            // whatever it was.
            case mop_cancel:
            {
                state = MotionState.msGesture;
                nextState = MotionState.msNone;
                nextPC = 1;
                break;
            }
            case mop_hover_enter:
                state = MotionState.msNone;
                nextState = MotionState.msHovering;
                estPC = 1;
                break;
            case mop_hover_exit:
                state = MotionState.msHovering;
                nextState = MotionState.msNone;
                estPC = 1;
                break;
            case mop_hover_move:
                state = MotionState.msHovering;
                estPC = 1;
                break;
            // Unlisted ops expect the stored state, so only the pointer count is checked and
            // nothing changes.
            default:
                break;
        }

        if(!err)
        {
            // verify pointer count
            if(eventPointerCount != estPC)
            {
                err = true;
                errString = "unexpected pointer count";
            }
        }
        if(!err)
        {
            // verify state
            if(ps.state != state) err = true;
            errString = "unexpected op";
        }

        if(err)
        {
            log.error(errString + " src=" + ps.pointerId + " state=" + ps.state + " op=" + op + " pc="
                    + eventPointerCount + " expectedPC=" + estPC);
            ps.reset();
        }
        else
        {
            ps.pointerCount = nextPC;
            ps.state = nextState;
        }

        return !err;
    }

    public void reset()
    {
        states.clear();
    }
}
