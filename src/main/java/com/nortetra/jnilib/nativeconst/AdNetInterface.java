package com.nortetra.jnilib.nativeconst;

import androidx.annotation.Keep;

/** One network interface as handed to the engine (AddressUtils.getNetInterfaces). */
@Keep
public class AdNetInterface {
    public final int mIndex;
    public final long mHwAddr;
    public final byte[] mAddr;
    public final byte[] mMask;
    public final String mName;
    public final String mComment;

    public AdNetInterface(int index, long hwaddr, byte[] addr, byte[] mask, String name, String comment) {
        mIndex = index;
        mHwAddr = hwaddr;
        mAddr = addr;
        mMask = mask;
        mName = name;
        mComment = comment;
    }
}
