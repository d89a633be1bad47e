package com.nortetra.anydeskandroid;

import androidx.annotation.Keep;

import app.modes.AuthStatus;
import app.netinfo.AddressUtils;

/** The account this client is logged in with, as the engine reports it. */
@Keep
public class AnynetAccountInfo {
    public final AuthStatus mStatus;
    public final String mUsername;
    public final String mFirstName;
    public final String mSurname;
    public final String mOrganization;
    public final String mLicense;
    public final String mUrl;

    @Keep
    public AnynetAccountInfo(byte status, byte[] username, byte[] firstName, byte[] surname, byte[] organization,
            byte[] license, byte[] url) {
        mStatus = AuthStatus.fromValue(status, AuthStatus.as_invalid_token);
        mUsername = AddressUtils.decodeUtf8(username);
        mFirstName = AddressUtils.decodeUtf8(firstName);
        mSurname = AddressUtils.decodeUtf8(surname);
        mOrganization = AddressUtils.decodeUtf8(organization);
        mLicense = AddressUtils.decodeUtf8(license);
        mUrl = AddressUtils.decodeUtf8(url);
    }
}
