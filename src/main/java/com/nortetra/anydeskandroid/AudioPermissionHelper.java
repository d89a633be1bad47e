/*
 * Refreshes microphone transmission in the native layer, requesting the record-audio permission
 * through a launcher registered on a fragment when needed. When disabling, applyAudioTransmit asks
 * the native side to refresh at once. When enabling, it refreshes at once only if the permission
 * request reports true; otherwise the result callback decides after the user answers.
 */
package com.nortetra.anydeskandroid;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import app.input.SettingKey;

import com.nortetra.jni.JniAdExt;

import java.util.Map;

public class AudioPermissionHelper
{
    public interface PermissionDeniedListener
    {
        void onPermissionDenied();
    }

    private final androidx.activity.result.ActivityResultLauncher<String[]> permissionLauncher;

    /**
     * Registration happens in the constructor because AndroidX requires result launchers to be
     * registered before the fragment is started, so this helper must be built early in the
     * fragment's life.
     */
    public AudioPermissionHelper(Fragment fragment, PermissionDeniedListener listener)
    {
        permissionLauncher = fragment.registerForActivityResult(
                new androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions(),
                createPermissionCallback(listener)
        );
    }

    public static boolean hasAudioPermission(Context context)
    {
        return StoragePermissions.hasAllPermissions(context, new String[]{Manifest.permission.RECORD_AUDIO});
    }

    /**
     * Returns the system's rationale hint, which is true after an earlier denial that was not
     * marked permanent; it does not test whether the permission is granted.
     */
    public static boolean hasAudioPermissionInActivity(Activity activity)
    {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO);
    }

    public void applyAudioTransmit(boolean enable, Fragment fragment)
    {
        if (!enable) {
            enableAudioTransmit();
            return;
        }

        if (requestAudioPermission(fragment)) {
            enableAudioTransmit();
        }
    }

    public boolean requestAudioPermission(Fragment fragment)
    {
        return StoragePermissions.requestFragmentPermissions(fragment, new String[]{Manifest.permission.RECORD_AUDIO}, permissionLauncher);
    }

    private static androidx.activity.result.ActivityResultCallback<Map<String, Boolean>> createPermissionCallback(PermissionDeniedListener listener)
    {
        return new androidx.activity.result.ActivityResultCallback<Map<String, Boolean>>() {
            @Override
            public void onActivityResult(Map<String, Boolean> permissions) {
                // A null result map is ignored without notifying anyone.
                if (permissions == null) {
                    return;
                }

                // Transmit is refreshed directly only when every requested permission was granted.
                if (StoragePermissions.allTrue(permissions.values())) {
                    enableAudioTransmit();
                    return;
                }

                // On denial the listener is told and the native state refreshed only when the
                // transmit mode setting is on; with it off, there is nothing to switch off.
                if (JniAdExt.getBoolSetting(SettingKey.KEY_AUDIO_TRANSMIT_MODE)) {
                    listener.onPermissionDenied();
                    enableAudioTransmit();
                }
            }
        };
    }

    private static void enableAudioTransmit()
    {
        JniAdExt.updateAudioTransmit();
    }
}
