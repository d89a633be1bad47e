package com.nortetra.jnilib.nativeconst;

import androidx.annotation.Keep;

/** Gateway, subnet and DNS of one route, as handed to the engine (AddressUtils.getNetIdInfos). */
@Keep
public class NetIdInfo {
    public byte[] mGatewayIp;
    public long mGatewayMac;
    public byte[] mNetAddr;
    public byte mPrefixLength;
    public byte[] mDnsIp;
}
