package com.nortetra.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.input.LicenseKey;
import app.input.SettingKey;
import com.nortetra.anydeskandroid.MainApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The core layer as the app's start leaves it: MainApplication has started the engine. */
@RunWith(RobolectricTestRunner.class)
public class EngineStartTest {

    @Test
    public void applicationStartsTheEngineWithAnOwnId() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertTrue(JniAdExt.isInitialized());
        assertNotEquals(0L, JniAdExt.getOwnCid());
    }

    @Test
    public void settingWrittenThroughJniAdExtReadsBack() {
        JniAdExt.setConfigString(SettingKey.KEY_DISPLAY_NAME, "Office PC");
        assertEquals("Office PC", JniAdExt.getConfigString(SettingKey.KEY_DISPLAY_NAME));
        boolean before = JniAdExt.getConfigBool(SettingKey.KEY_ONLINE_STATUS_RECEIVE);
        JniAdExt.setConfigBool(SettingKey.KEY_ONLINE_STATUS_RECEIVE, !before);
        assertEquals(!before, JniAdExt.getConfigBool(SettingKey.KEY_ONLINE_STATUS_RECEIVE));
    }

    @Test
    public void licenceFeaturesAreRefused() {
        assertFalse(JniAdExt.hasLicenseFeature(LicenseKey.KEY_LICENSE_FEATURE_FILE_MANAGER));
        assertEquals(0, JniAdExt.getLicenseLimit(LicenseKey.KEY_LICENSE_FEATURE_TCP_TUNNEL_FORWARD_LIMIT));
    }
}
