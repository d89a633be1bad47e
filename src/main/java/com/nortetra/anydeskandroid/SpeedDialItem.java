package com.nortetra.anydeskandroid;

import androidx.annotation.Keep;

import app.netinfo.AddressUtils;

/** A speed dial entry: a device connected to before. The engine creates them. */
@Keep
public class SpeedDialItem extends RosterItem2 {
    public boolean mIsFavorite;

    @Keep
    public SpeedDialItem(long id, long cid, byte[] alias, byte[] hostname, byte[] userDefinedName, byte[] thumbnailPath,
            int color1, int color2, boolean isFavorite) {
        super(0, color1, color2, cid, id, AddressUtils.decodeUtf8(alias), AddressUtils.decodeUtf8(hostname),
                AddressUtils.decodeUtf8(userDefinedName), AddressUtils.decodeUtf8(thumbnailPath));
        this.mIsFavorite = isFavorite;
    }
}
