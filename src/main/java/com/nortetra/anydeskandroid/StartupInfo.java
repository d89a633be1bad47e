package com.nortetra.anydeskandroid;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import com.nortetra.jnilib.Logging;

import java.util.ArrayList;
import java.util.Collections;

/**
 * What the engine is told about the device when its service starts: supported ABIs, system
 * features, the permissions this app holds and the preferred locales. start() marks the end of
 * the app's startup.
 */
public class StartupInfo {
    private final Logging log = new Logging("StartupInfo");
    private final Context context;
    private final long createdAt = SystemClock.uptimeMillis();

    public StartupInfo(Context context) {
        this.context = context;
    }

    public void collect(ArrayList<String> abis, ArrayList<String> features, ArrayList<String> permissions, ArrayList<String> locales) {
        Collections.addAll(abis, Build.SUPPORTED_ABIS);

        PackageManager pm = context.getPackageManager();
        FeatureInfo[] available = pm.getSystemAvailableFeatures();
        if (available != null) {
            for (FeatureInfo f : available) {
                if (f.name != null) {
                    features.add(f.name);
                }
            }
        }

        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (int i = 0; i < info.requestedPermissions.length; ++i) {
                    if ((info.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) {
                        permissions.add(info.requestedPermissions[i]);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            log.warn("cannot read permissions: " + e.getMessage());
        }

        android.os.LocaleList list = context.getResources().getConfiguration().getLocales();
        for (int i = 0; i < list.size(); ++i) {
            locales.add(list.get(i).toLanguageTag());
        }
    }

    /** The service is running: logs how long the start took. */
    public void start() {
        log.info("startup took " + (SystemClock.uptimeMillis() - createdAt) + " ms");
    }
}
