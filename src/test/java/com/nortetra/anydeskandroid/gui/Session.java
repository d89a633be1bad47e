package com.nortetra.anydeskandroid.gui;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.nortetra.anydeskandroid.LaunchApp;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import enginestub.SessionStub;
import java.time.Duration;
import pie.PieView;
import java.util.List;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the session-screen tests: opening the connection screen, keys, touches, the pie menu. */
final class Session {
    private Session() {
    }

    /** Runs the main looper for the given time, then lets the engine's caller thread finish. */
    static void settle(long ms) throws InterruptedException {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
        LaunchApp.settle();
    }

    static void settle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            settle(100);
        }
    }

    private static ActivityController<? extends Activity> controller;

    static FragmentActivity start() throws Exception {
        controller = LaunchApp.start();
        FragmentActivity a = (FragmentActivity) controller.get();
        settle();
        return a;
    }

    /**
     * The user leaves the app at the end of a test: the screens unregister (MainActivity keeps its
     * key handlers in a static set, which the next test of the class would otherwise inherit).
     */
    static void leave() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
            settle(10);
        }
    }

    /**
     * Opens the connection screen as MainActivity.connect / handleRecordingFile do (NavHelper with the
     * address or file). The app names the argument with one of MainActivity's encoded strings, which
     * decode to "" here, so the key the connection screen reads is given.
     */
    static void open(FragmentActivity a, String key, String value) throws Exception {
        Bundle args = new Bundle();
        args.putString(key, value);
        NavHelper.navigateToDestinationWithArgs(a, R.id.connectionFragment, args);
        settle();
    }

    static Fragment dialog(FragmentActivity a, String tag) {
        return a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The dialog the engine's connection requests show (connecting, password, code, terminal, closed). */
    static AlertDialog outgoing(FragmentActivity a) {
        DialogFragment f = (DialogFragment) dialog(a, "OutgoingDialog");
        return f == null ? null : (AlertDialog) f.getDialog();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Types into the first text field inside the view (a plain or the app's composite text field). */
    static void type(View v, String text) {
        EditText e = firstEditText(v);
        e.setText(text);
    }

    private static EditText firstEditText(View v) {
        return first(v, EditText.class);
    }

    /** The first view of the type in the tree (depth first). */
    static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T e = first(((ViewGroup) v).getChildAt(i), type);
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    /** Types the connection's password into the engine's password prompt and presses OK. */
    static void password(FragmentActivity a, String password) throws Exception {
        AlertDialog d = outgoing(a);
        type(d.findViewById(R.id.dialog_connection_password_input), password);
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    static void key(FragmentActivity a, int code) throws Exception {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        settle(10);
    }

    /**
     * Chooses a pie-menu entry with the keyboard as a user of a hardware keyboard does: Menu opens
     * the menu, left moves along a ring, up opens the ring of the entry, centre chooses; an entry
     * shows its tooltip when it stays focused. Each argument is the tooltip of one level.
     */
    static void pie(FragmentActivity a, String... tooltips) throws Exception {
        dismissTutorial(a);
        settle(500);
        PieView menu = first(a.findViewById(R.id.pie_container), PieView.class);
        if (menu.isActive()) {
            key(a, KeyEvent.KEYCODE_MENU); // still open (an entry that leaves it open, the tutorial): closed first
        }
        for (int i = 0; i < 3 && !menu.isActive(); i++) {
            key(a, KeyEvent.KEYCODE_MENU);
            settle(100);
        }
        for (int level = 0; level < tooltips.length; level++) {
            String seen = null;
            for (int step = 0; step < 20 && !tooltips[level].equals(seen); step++) {
                if (step > 0) {
                    key(a, KeyEvent.KEYCODE_DPAD_LEFT);
                }
                int shown = ShadowToast.shownToastCount();
                settle(1600);
                seen = ShadowToast.shownToastCount() > shown ? ShadowToast.getTextOfLatestToast() : null;
            }
            if (!tooltips[level].equals(seen)) {
                throw new AssertionError("no pie entry " + tooltips[level]);
            }
            key(a, level + 1 < tooltips.length ? KeyEvent.KEYCODE_DPAD_UP : KeyEvent.KEYCODE_DPAD_CENTER);
        }
        settle();
    }

    /** The session screen's tutorial (tap targets over the screen) starts on its first layout: tapped away. */
    static void dismissTutorial(FragmentActivity a) throws Exception {
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        for (int i = 0; i < 10 && decor.getChildAt(decor.getChildCount() - 1) instanceof TapTargetView; i++) {
            View target = decor.getChildAt(decor.getChildCount() - 1);
            tap(target, 1, 1);
            settle(1000);
        }
    }

    /** A touch event of fingers at the given points (id = index) on the touch screen. */
    static MotionEvent touch(long downTime, int action, float[]... points) {
        int n = points.length;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    static void tap(View v, float x, float y) {
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, new float[] {x, y}));
        v.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, new float[] {x, y}));
    }

    /** Waits (real time: the click timer and the input queue run on their own threads) for the engine's inputs. */
    static List<String> inputs(int atLeast) throws InterruptedException {
        for (int i = 0; i < 30 && SessionStub.inputs().size() < atLeast; i++) {
            Thread.sleep(50);
            settle(10);
        }
        return SessionStub.inputs();
    }
}
