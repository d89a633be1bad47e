package com.nortetra.anydeskandroid.incoming;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import com.nortetra.anydeskandroid.LaunchApp;
import com.nortetra.jni.JniAdExt;
import enginestub.IncomingStub;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Remote input into this device on a Samsung device: the app sets up Knox / plugin injection at its
 * start; Knox has no licence here (its stand-in refuses), so what the engine sends is not injected.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RemoteInputTest {

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void samsungInjectionIsSetUpButKnoxWithoutLicenceInjectsNothing() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        FragmentActivity a = (FragmentActivity) LaunchApp.start().get();
        LaunchApp.settle();
        assertTrue(logged("EventInjectorManagerSamsung", "setting up event injection"));
        assertTrue(logged("SamsungHelper", "deferring license activation"));

        int id = IncomingStub.raiseIncomingRequest(IncomingSessionTest.PEER, "Ada Fictional", IncomingStub.SESSION_DESKTOP, false);
        LaunchApp.settle();
        DialogFragment accept = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("AcceptDialog_" + id);
        ((AlertDialog) accept.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LaunchApp.settle();

        // the engine's input goes to the app's injector chain, which ends at Knox (no licence: refused)
        assertTrue(ReflectionHelpers.getStaticField(JniAdExt.class, "inputInjector") instanceof JniAdExt.EventSink);
        assertFalse(JniAdExt.inject_key_input((byte) 1, 0x41, 0, 0));
        assertFalse(JniAdExt.inject_string_input("hello\0".getBytes("UTF-8")));
    }
}
