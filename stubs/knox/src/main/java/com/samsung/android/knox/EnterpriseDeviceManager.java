// Stand-in for the Samsung Knox SDK class com.samsung.android.knox.EnterpriseDeviceManager (the SDK is
// not served by any package registry). Only the members the app calls. Licence activation through
// the license managers of this stand-in always reports failure.
package com.samsung.android.knox;

import android.content.Context;

import com.samsung.android.knox.dex.DexManager;
import com.samsung.android.knox.remotecontrol.RemoteInjection;

public class EnterpriseDeviceManager {
    /** The Knox API level this stand-in reports. */
    private static final int API_LEVEL = 35;

    private final Context context;

    private EnterpriseDeviceManager(Context context) {
        this.context = context;
    }

    public static int getAPILevel() {
        return API_LEVEL;
    }

    public static EnterpriseDeviceManager getInstance(Context context) {
        return new EnterpriseDeviceManager(context);
    }

    public DexManager getDexManager() {
        return new DexManager();
    }

    public RemoteInjection getRemoteInjection() {
        return new RemoteInjection();
    }
}
