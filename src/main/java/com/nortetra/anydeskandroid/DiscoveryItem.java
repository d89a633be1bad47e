package com.nortetra.anydeskandroid;

import android.graphics.Bitmap;

import app.modes.OnlineStatus;
import app.modes.OperatingSystem;

/**
 * A device found on the local network by auto discovery: its alias (shown as its address when
 * set), the user and computer description it announces, its operating system and user image.
 */
public class DiscoveryItem extends RosterItem2 {
    public final long id;
    public final long cid;
    public final String alias;
    public final String address;
    public final String userName;
    public final String computerName;
    public final OperatingSystem osType;
    public final Bitmap userImage;
    public OnlineStatus onlineState;

    public DiscoveryItem(long id, int status, long cid, OperatingSystem osType, String alias, String remarks,
            String addrInfo, Bitmap userImage) {
        super(4, 0, 0, cid, id, alias, addrInfo, null, "");
        this.id = id;
        this.cid = cid;
        this.alias = alias == null ? "" : alias;
        this.address = this.alias;
        this.userName = remarks;
        this.computerName = addrInfo;
        this.osType = osType;
        this.userImage = userImage;
        this.onlineState = OnlineStatus.fromValue(status, mOnlineState);
    }
}
