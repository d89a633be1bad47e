// Stand-in for the Samsung Knox SDK class com.samsung.android.knox.license.EnterpriseLicenseManager
// (the SDK is not served by any package registry). Only the members the app calls. Licence
// activation always fails: the result is broadcast to the app as the SDK does, with a non-zero
// error code.
package com.samsung.android.knox.license;

import android.content.Context;
import android.content.Intent;

public class EnterpriseLicenseManager {
    /** Action and extras of the licence result broadcast, as the app's receiver declares them. */
    private static final String ACTION_LICENSE_STATUS = "edm.intent.action.license.status";
    private static final String EXTRA_LICENSE_STATUS = "edm.intent.extra.license.status";
    private static final String EXTRA_LICENSE_ERROR_CODE = "edm.intent.extra.license.errorcode";
    /** Error code of a refused licence key. */
    private static final int ERROR_INVALID_LICENSE = 201;

    private final Context context;

    private EnterpriseLicenseManager(Context context) {
        this.context = context;
    }

    public static EnterpriseLicenseManager getInstance(Context context) {
        return new EnterpriseLicenseManager(context);
    }

    public void activateLicense(String licenseKey) {
        reportFailure();
    }

    public void activateLicense(String licenseKey, String packageName) {
        reportFailure();
    }

    private void reportFailure() {
        Intent intent = new Intent(ACTION_LICENSE_STATUS);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_LICENSE_STATUS, "fail");
        intent.putExtra(EXTRA_LICENSE_ERROR_CODE, ERROR_INVALID_LICENSE);
        context.sendBroadcast(intent);
    }
}
