package com.nortetra.anydeskandroid.gui;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.HandlerThread;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.Navigation;
import com.nortetra.anydeskandroid.LaunchApp;
import com.nortetra.anydeskandroif.R;
import java.time.Duration;
import org.robolectric.android.controller.ActivityController;

/** Shared steps of the home-screen tests: the app's start and waiting for its threads. */
final class Home {
    private Home() {
    }

    /** The launcher activity's controller of the last start. */
    static ActivityController<? extends Activity> controller;

    static FragmentActivity start() throws Exception {
        controller = LaunchApp.start();
        FragmentActivity a = (FragmentActivity) controller.get();
        settle();
        return a;
    }

    /** Lets the engine's caller thread finish its queue, then runs what the main looper has due. */
    static void settle() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof HandlerThread && "nativeCaller".equals(t.getName()) && t.isAlive()) {
                shadowOf(((HandlerThread) t).getLooper()).idle();
            }
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Clicks the item of the popup menu (appcompat PopupMenu) shown last, as a user would. */
    static void clickPopupItem(int itemId) throws Exception {
        java.lang.reflect.Field f = Class.forName("android.view.WindowManagerGlobal").getDeclaredField("mViews");
        f.setAccessible(true);
        java.util.List<?> roots = (java.util.List<?>) f.get(android.view.WindowManagerGlobal.getInstance());
        ListView list = find((View) roots.get(roots.size() - 1));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, 0);
                settle();
                return;
            }
        }
        throw new AssertionError("no such item in the popup menu");
    }

    private static ListView find(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = find(((ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    static int destination(FragmentActivity a) {
        return Navigation.findNavController(a, R.id.nav_host_fragment).getCurrentDestination().getId();
    }
}
