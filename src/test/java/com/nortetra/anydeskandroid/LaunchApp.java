package com.nortetra.anydeskandroid;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.nortetra.jni.JniAdExt;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Not a unit test (surefire skips the name): the app, started by RunApp through the manifest's launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        ActivityController<? extends Activity> c = start();
        shadowOf(getMainLooper()).idle();
        System.out.println("Started " + c.get().getComponentName().flattenToShortString());
        printTexts(c.get().getWindow().getDecorView());
    }

    /** Starts the activity that the manifest names as launcher, as the home screen would. */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // the device has shared storage and knows the app's own uid (Environment.isExternalStorageManager)
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(RuntimeEnvironment.getApplication().getApplicationInfo().uid, pkg);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /**
     * Lets the app and the engine settle: runs what waits on the main looper and on JniAdExt's caller
     * thread (where the engine's natives run) until both are idle.
     */
    public static void settle() throws InterruptedException {
        for (int round = 0; round < 3; round++) {
            shadowOf(getMainLooper()).idle();
            Handler caller = ReflectionHelpers.getStaticField(JniAdExt.class, "nativeHandler");
            if (caller != null) {
                CountDownLatch done = new CountDownLatch(1);
                caller.post(done::countDown);
                done.await(10, TimeUnit.SECONDS);
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    private static void printTexts(View v) {
        if (System.getProperty("dumpall") != null) {
            System.out.println("  " + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + " id=" + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-") + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        }
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
