package com.nortetra.anydeskandroid.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import androidx.fragment.app.FragmentActivity;
import app.input.MouseOperation;
import app.modes.SessionSetting;
import app.modes.TouchMode;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import enginestub.SessionStub;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Touches, pinch, scroll, keys and the keyboards of the session screen reach the engine's input natives. */
@RunWith(RobolectricTestRunner.class)
public class SessionInputTest {

    @After
    public void leave() throws Exception {
        Session.leave();
    }

    private static final String INPUT = "ad.menu.pie.tooltip.input";

    /** A session to the listed tablet (no password; it takes direct touch). */
    private static FragmentActivity session() throws Exception {
        FragmentActivity a = Session.start();
        Session.open(a, "addr", "615048392");
        return a;
    }

    /** The pie's touch-mode entries set the session's mode on a worker thread; the engine then tells the screen. */
    private static void touchMode(TouchMode mode) throws InterruptedException {
        for (int i = 0; i < 40 && JniAdExt.getSessionInt(SessionSetting.TOUCH_MODE) != mode.getValue(); i++) {
            Thread.sleep(25);
        }
        Session.settle();
    }

    private static List<String> after(int start, int count) throws InterruptedException {
        List<String> all = Session.inputs(start + count);
        return all.subList(start, all.size());
    }

    @Test
    public void touchModesPinchAndScrollReachTheEngine() throws Exception {
        FragmentActivity a = session();
        View surface = a.findViewById(R.id.surfaceview);

        // the screen opened before the peer's answer: direct touch was not known yet, so touchpad
        Session.tap(surface, 100, 100);
        assertEquals(List.of("touchpad-start", "touchpad 1 0 0", "touchpad 2 0 0"), after(0, 3));

        long down = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(Session.touch(down, MotionEvent.ACTION_DOWN, new float[] {100, 100}));
        surface.dispatchTouchEvent(Session.touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[] {100, 100}, new float[] {200, 200}));
        surface.dispatchTouchEvent(Session.touch(down, MotionEvent.ACTION_MOVE, new float[] {50, 50}, new float[] {250, 250}));
        surface.dispatchTouchEvent(Session.touch(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[] {50, 50}, new float[] {250, 250}));
        surface.dispatchTouchEvent(Session.touch(down, MotionEvent.ACTION_UP, new float[] {50, 50}));
        List<String> pinch = after(3, 5);
        assertEquals("zoom-start 150 150 141.42136", pinch.get(1));
        assertEquals("zoom 150 150 282.8427", pinch.get(2));
        assertEquals("zoom-end", pinch.get(3));

        Session.pie(a, INPUT, "ad.menu.pie.tooltip.mouse");
        touchMode(TouchMode.touch_mode_mouse);
        int start = SessionStub.inputs().size();
        Session.tap(surface, 40, 60);
        // a single tap becomes a click when no second tap follows (the click timer)
        assertEquals(List.of("mouse 1 40 60", "mouse 2 40 60"), after(start, 2));

        start = SessionStub.inputs().size();
        MotionEvent wheel = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_SCROLL, 1, new MotionEvent.PointerProperties[] {new MotionEvent.PointerProperties()},
                new MotionEvent.PointerCoords[] {new MotionEvent.PointerCoords()}, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0);
        MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
        c.x = 30;
        c.y = 20;
        c.setAxisValue(MotionEvent.AXIS_VSCROLL, -1f);
        wheel = MotionEvent.obtain(wheel.getDownTime(), wheel.getEventTime(), MotionEvent.ACTION_SCROLL, 1,
                new MotionEvent.PointerProperties[] {new MotionEvent.PointerProperties()}, new MotionEvent.PointerCoords[] {c},
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0);
        surface.dispatchGenericMotionEvent(wheel);
        assertEquals(List.of("vscroll 30 20 -300"), after(start, 1));

        // the peer supports direct touch: the touch goes to it as a pointer event
        Session.pie(a, INPUT, "ad.menu.pie.tooltip.touch");
        touchMode(TouchMode.touch_mode_direct);
        start = SessionStub.inputs().size();
        Session.tap(surface, 10, 10);
        List<String> direct = after(start, 2);
        assertTrue(direct.toString(), direct.get(0).startsWith("motion ") && direct.get(0).endsWith("pointers 1"));

        // a cancelled touch goes to the peer too, so its gesture ends there
        start = SessionStub.inputs().size();
        down = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(Session.touch(down, MotionEvent.ACTION_DOWN, new float[] {10, 10}));
        surface.dispatchTouchEvent(Session.touch(down, MotionEvent.ACTION_CANCEL, new float[] {10, 10}));
        List<String> cancel = after(start, 2);
        assertEquals(cancel.toString(), 2, cancel.size());
        assertEquals("" + MouseOperation.mop_cancel.getProtocolValue(), cancel.get(1).split(" ")[3]);
    }

    @Test
    public void keysAndTheThreeKeyboardsReachTheEngine() throws Exception {
        FragmentActivity a = session();

        Session.key(a, KeyEvent.KEYCODE_A);
        List<String> keys = after(0, 2);
        assertEquals(keys.get(0).split(" ")[1], keys.get(1).split(" ")[1]);
        assertEquals("8", keys.get(1).split(" ")[2]); // the key-up flag

        Session.pie(a, INPUT, "ad.menu.pie.tooltip.unrestricted_keyboard");
        EditText text = a.findViewById(R.id.keyboard_unrestricted_bottom_input);
        View bar = a.findViewById(R.id.keyboard_unrestricted_bottom);
        if (!bar.isShown()) {
            text = a.findViewById(R.id.keyboard_unrestricted_top_input);
        }
        text.setText("Grüße 42");
        int start = SessionStub.inputs().size();
        a.findViewById(bar.isShown() ? R.id.keyboard_unrestricted_bottom_send : R.id.keyboard_unrestricted_top_send)
                .performClick();
        assertTrue(after(start, 1).toString(), after(start, 1).contains("text Grüße 42"));

        // the keyboard switch button's long press offers the keyboards (menu_keyboard_switch)
        assertTrue(a.findViewById(R.id.keyboard_switch).performLongClick());
        Session.settle();
        PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = Session.first(popup.getContentView(), ListView.class);
        int special = -1;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if ("ad.menu.keyboard.special".equals(String.valueOf(((MenuItem) items.getAdapter().getItem(i)).getTitle()))) {
                special = i;
            }
        }
        items.performItemClick(null, special, special);
        Session.settle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.keyboard_special_extended).getVisibility());
        start = SessionStub.inputs().size();
        a.findViewById(R.id.kbs_button_esc).performClick();
        List<String> esc = after(start, 2);
        assertEquals(esc.get(0).split(" ")[1], esc.get(1).split(" ")[1]);
    }
}
