package com.nortetra.anydeskandroid.incoming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.view.View;
import com.nortetra.anydeskandroid.LaunchApp;
import com.nortetra.anydeskandroid.MainService;
import com.nortetra.anydeskandroid.RemoteControl;
import com.nortetra.anydeskandroid.gui.SettingsPagesTest;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import app.input.SettingKey;
import app.modes.InteractionAllowance;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.util.ReflectionHelpers;

/** Partner API: another app binds MainService; only apps signed like the platform may use it. */
@RunWith(RobolectricTestRunner.class)
public class PartnerApiTest {

    private static final Signature PLATFORM = new Signature(new byte[] {1, 2, 3, 4});
    private static final Signature OTHER = new Signature(new byte[] {9, 8, 7, 6});

    private static void install(String pkg, int uid, Signature signature) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.signingInfo = ReflectionHelpers.callConstructor(SigningInfo.class);
        shadowOf(pi.signingInfo).setSignatures(new Signature[] {signature});
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
        if (uid != 0) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(uid, pkg);
        }
    }

    private static RemoteControl bind() throws Exception {
        LaunchApp.start();
        LaunchApp.settle();
        install("android", 0, PLATFORM);
        return (RemoteControl) Robolectric.buildService(MainService.class).create().get()
                .onBind(new Intent(RuntimeEnvironment.getApplication(), MainService.class));
    }

    @Test
    public void verifiedCallerSetsAndGetsSettings() throws Exception {
        RemoteControl api = bind();
        install("org.example.partner", 10123, PLATFORM);
        ShadowBinder.setCallingUid(10123);

        api.setInteractiveAccess(0);
        assertEquals(InteractionAllowance.ia_allow_never.getCode(), JniAdExt.getConfigInt(SettingKey.KEY_INTERACTIVE_ACCESS));
        api.setOverlayPermissionDialogEnabled(0);
        assertEquals(0, JniAdExt.getConfigInt(SettingKey.KEY_UI_ENABLE_DIALOG_OVERLAY_PERMISSION));
        assertEquals(JniAdExt.getValidPasswordLength("Fictional-Pass-42"), api.getPasswordLength("Fictional-Pass-42"));
        assertEquals(6, api.getVersion());
    }

    @Test
    public void verifiedCallerSetsThePasswordThatTheSecurityPageShows() throws Exception {
        RemoteControl api = bind();
        install("org.example.partner", 10123, PLATFORM);
        ShadowBinder.setCallingUid(10123);

        assertTrue(api.setPassword("Fictional-Pass-42"));
        assertTrue(JniAdExt.isPasswordSet());
        View notice = SettingsPagesTest.openSecurityPage()
                .findViewById(R.id.settings_security_unattended_access_alert_override_passwd);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertTrue(api.setPassword("")); // cleared
        assertFalse(JniAdExt.isPasswordSet());
    }

    @Test
    public void callerSignedOtherwiseIsRefused() throws Exception {
        RemoteControl api = bind();
        install("org.example.stranger", 10124, OTHER);
        ShadowBinder.setCallingUid(10124);

        assertThrows(SecurityException.class, () -> api.setInteractiveAccess(0));
        assertEquals(InteractionAllowance.ia_allow_always.getCode(), JniAdExt.getConfigInt(SettingKey.KEY_INTERACTIVE_ACCESS));
        assertThrows(SecurityException.class, () -> api.getPasswordLength("Fictional-Pass-42"));
    }
}
