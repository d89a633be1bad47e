// Stand-in for the Samsung Knox SDK class com.samsung.android.knox.license.KnoxEnterpriseLicenseManager
// (the SDK is not served by any package registry). Only the members the app calls. Licence
// activation and deactivation always fail: the result is broadcast to the app as the SDK does, with
// a non-zero error code.
package com.samsung.android.knox.license;

import android.content.Context;
import android.content.Intent;

public class KnoxEnterpriseLicenseManager {
    /** Action and extras of the licence result broadcast, as the app's receiver declares them. */
    private static final String ACTION_LICENSE_STATUS = "isfre.sh.27";
    private static final String EXTRA_LICENSE_ERROR_CODE = "isfre.sh.27";
    /** Error code of a refused licence key. */
    private static final int ERROR_INVALID_LICENSE = 201;

    private final Context context;

    private KnoxEnterpriseLicenseManager(Context context) {
        this.context = context;
    }

    public static KnoxEnterpriseLicenseManager getInstance(Context context) {
        return new KnoxEnterpriseLicenseManager(context);
    }

    public void activateLicense(String licenseKey, String packageName) {
        reportFailure();
    }

    public void deActivateLicense(String licenseKey) {
        reportFailure();
    }

    private void reportFailure() {
        Intent intent = new Intent(ACTION_LICENSE_STATUS);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_LICENSE_ERROR_CODE, ERROR_INVALID_LICENSE);
        context.sendBroadcast(intent);
    }
}
