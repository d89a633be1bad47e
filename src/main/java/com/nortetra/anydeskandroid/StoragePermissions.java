package com.nortetra.anydeskandroid;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.nortetra.jni.JniAdExt;
import com.nortetra.jnilib.Logging;

import java.util.Collection;

public class StoragePermissions {

    /**
     * Checks whether the given permissions are granted.
     */
    public static boolean hasAllPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks whether the read/write external storage permission is granted.
     */
    public static boolean hasStorageAccess(Context context) {
        // Below API 30 storage access means holding both legacy permissions; from 30 on, only the
        // "All files" (external storage manager) grant counts.
        if (Build.VERSION.SDK_INT < 30) {
            return hasAllPermissions(context, new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            });
        } else {
            return isManageStorageGranted();
        }
    }

    /**
     * Requests the given permissions from a Fragment.
     * When already granted it will do nothing.
     *
     * @param self The Fragment
     * @param permissions The permissions
     * @param launcher Activity result launcher for the above permission
     * @return True when permission is already granted. False otherwise.
     */
    public static boolean requestFragmentPermissions(Fragment self, String[] permissions, ActivityResultLauncher<String[]> launcher) {
        // The launcher fires only when at least one permission is missing; the caller learns the
        // result through the launcher callback, not this return value.
        if (!hasAllPermissions(self.requireContext(), permissions)) {
            launcher.launch(permissions);
            return false;
        }
        return true;
    }

    /**
     * Similar to `StoragePermissions.requestFragmentPermissions`, but operates on an Activity.
     */
    public static boolean requestActivityPermissions(FragmentActivity self, String[] permissions, ActivityResultLauncher<String[]> launcher) {
        if (!hasAllPermissions(self, permissions)) {
            launcher.launch(permissions);
            return false;
        }
        return true;
    }

    /**
     * Ensures we have storage access from the perspective of a Fragment.
     *
     * When access is missing, it will:
     *  - On Android 11+:
     *    Open the "All files" access settings. If that fails, display a toast with the hint
     *    to grant "All files" under application settings and open the general settings.
     *  - On Android 10 and older:
     *    Request the read/write permissions through the launcher
     *
     * @param self The Fragment
     * @param launcher Activity result launcher for the permissions
     * @return True when storage access is already granted. False otherwise
     */
    public static boolean ensureFragmentStorageAccess(Fragment self, ActivityResultLauncher<String[]> launcher, Logging log) {
        if (Build.VERSION.SDK_INT < 30) {
            return requestFragmentPermissions(self, new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            }, launcher);
        } else {
            // Below API 30 the launcher is used; from 30 on it is ignored, because "All files"
            // access is granted in system settings, not via a runtime permission dialog.
            return ensureAllFilesAccess(self.requireActivity(), log);
        }
    }

    /**
     * Similar to `StoragePermissions.ensureFragmentStorageAccess`, but operates on an Activity.
     */
    public static boolean ensureActivityStorageAccess(FragmentActivity self, ActivityResultLauncher<String[]> launcher, Logging log) {
        if (Build.VERSION.SDK_INT < 30) {
            return requestActivityPermissions(self, new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            }, launcher);
        } else {
            return ensureAllFilesAccess(self, log);
        }
    }

    @TargetApi(Build.VERSION_CODES.R)
    private static boolean ensureAllFilesAccess(Context self, Logging log) {
        if (!hasStorageAccess(self)) {
            // The general settings open, with a toast, only when the dedicated "All files" screen
            // could not be opened.
            if (!AndroidUtils.openAllFilesAccessSettings(self, log)) {
                AndroidUtils.showLongToast(self, JniAdExt.getStringResource("ad.msg.all_files.permission.android"));
                AndroidUtils.openGeneralSettings(self, log);
            }
            // Returns false even when settings opened, since the grant happens later, outside this
            // call.
            return false;
        } else {
            return true;
        }
    }

    @TargetApi(Build.VERSION_CODES.R)
    private static boolean isManageStorageGranted() {
        return Environment.isExternalStorageManager();
    }

    /**
     * Always true on Android 11+, otherwise both storage permission checks have to pass.
     */
    public static boolean hasActivityStorageAccess(Activity activity)
    {
        // shouldShowRequestPermissionRationale is only consulted below API 30; from R on this is true without any check.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                || (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE));
    }

    public static boolean allTrue(Collection<Boolean> values) {
        // Null or empty counts as false, so an empty result set never reads as "all granted".
        return values != null && !values.isEmpty() && !values.contains(false);
    }

    public static boolean allGranted(Collection<Boolean> values) {
        return allTrue(values);
    }

    public static boolean checkOrRequest(Fragment self, ActivityResultLauncher<String[]> launcher, Logging log) {
        return ensureFragmentStorageAccess(self, launcher, log);
    }
}
