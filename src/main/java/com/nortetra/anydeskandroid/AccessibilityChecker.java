/*
 * Decides whether a given package's accessibility service is enabled. It first asks
 * AccessibilityManager for its enabled services and, if none matches, parses the secure settings
 * list of enabled services. The first pass matches on package name alone and returns at once. The
 * fallback matches a full component name and logs its verdict either way.
 */
package com.nortetra.anydeskandroid;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import com.nortetra.jnilib.Logging;

import java.util.List;

public class AccessibilityChecker {

    public static boolean isAccessibilityServiceEnabled(Context context, String validPackage, Logging log) {
        boolean result = false;

        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (manager != null) {
            List<AccessibilityServiceInfo> serviceList = manager.getEnabledAccessibilityServiceList(
                    AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
            if (serviceList != null) {
                for (AccessibilityServiceInfo s : serviceList) {
                    // Any enabled service whose package equals validPackage counts, whatever its
                    // class name.
                    if (validPackage.equals(s.getResolveInfo().serviceInfo.packageName)) {
                        log.info("acc service " + validPackage + " is enabled");
                        return true;
                    }
                }
            }
        }

        // try settings fallback

        try {
            int accessibility = Settings.Secure.getInt(
                    context.getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);

            // The global accessibility switch must be 1; any other value skips the list and leaves
            // the result false.
            if (accessibility == 1) {
                TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');

                String list = Settings.Secure.getString(
                        context.getContentResolver(),
                        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
                );
                if (list != null) {
                    String colonSeparatedList = list;
                    splitter.setString(colonSeparatedList);

                    // For validPackage "a.b" the expected entry is
                    // "a.b/com.nortetra.adcontrol.AccService"; entries are compared
                    // case-insensitively.
                    String validComponent = validPackage + "/com.nortetra.adcontrol.AccService";
                    while (splitter.hasNext()) {
                        if (splitter.next().equalsIgnoreCase(validComponent)) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        } catch (Settings.SettingNotFoundException e) {
            // A missing setting is only logged, and the method then reports the service as
            // disabled.
            log.error("error getting accessibility setting: " + e.getMessage());
        }

        if (result) {
            log.info("acc service " + validPackage + " is enabled (fallback)");
        } else {
            log.info("acc service " + validPackage + " is disabled");
        }
        return result;
    }



}
