package com.nortetra.anydeskandroid.incoming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Bundle;
import com.nortetra.anydeskandroid.LaunchApp;
import com.nortetra.jni.JniAdExt;
import app.input.SettingKey;
import app.modes.InteractionAllowance;
import enginestub.IncomingStub;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Managed configuration: the device admin's app restrictions become the engine's group policies. */
@RunWith(RobolectricTestRunner.class)
public class ManagedConfigurationTest {

    @Test
    public void restrictionsLockAndPresetEngineSettings() throws Exception {
        LaunchApp.start();
        LaunchApp.settle();
        Context app = RuntimeEnvironment.getApplication();
        Bundle restrictions = new Bundle();
        restrictions.putInt("ac.overrides.ad.security.interactive_access", InteractionAllowance.ia_allow_never.getCode());
        restrictions.putString("ac.defaults.ad.ui.display_name", "Front Desk");
        restrictions.putString("unknown.key", "ignored");
        shadowOf(app.getSystemService(RestrictionsManager.class)).setApplicationRestrictions(restrictions);
        app.sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        LaunchApp.settle();

        // locked: the user's change does not take, and the engine turns away a peer's request
        assertTrue(JniAdExt.isConfigOverridden(SettingKey.KEY_INTERACTIVE_ACCESS));
        JniAdExt.setConfigInt(SettingKey.KEY_INTERACTIVE_ACCESS, InteractionAllowance.ia_allow_always.getCode());
        assertEquals(InteractionAllowance.ia_allow_never.getCode(), JniAdExt.getConfigInt(SettingKey.KEY_INTERACTIVE_ACCESS));
        assertEquals(-1, IncomingStub.raiseIncomingRequest(IncomingSessionTest.PEER, "Ada Fictional", IncomingStub.SESSION_DESKTOP, false));

        // a default: preset, but the user may change it
        assertEquals("Front Desk", JniAdExt.getConfigString(SettingKey.KEY_DISPLAY_NAME));
        JniAdExt.setConfigString(SettingKey.KEY_DISPLAY_NAME, "Reception");
        assertEquals("Reception", JniAdExt.getConfigString(SettingKey.KEY_DISPLAY_NAME));
    }
}
