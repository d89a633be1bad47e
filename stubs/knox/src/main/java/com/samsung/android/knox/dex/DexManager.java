// Stand-in for the Samsung Knox SDK class com.samsung.android.knox.dex.DexManager (the SDK is not
// served by any package registry). Only the members the app calls.
package com.samsung.android.knox.dex;

public class DexManager {
    /** There is no Samsung DeX here. */
    public boolean isDexActivated() {
        return false;
    }
}
