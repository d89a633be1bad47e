package com.nortetra.anydeskandroid;

import com.nortetra.jni.JniAdExt;

import app.input.SettingKey;
import app.modes.OnlineStatus;

/**
 * List entry for a roster entry, carrying ids, names, a thumbnail path and an online state,
 * matched against filter words and shown under several name choices.
 */
public class RosterItem2 extends ListEntry {
    public final long mCid, mId;
    public final String mAlias, mHostname, mUserDefinedName, mThumbnailPath;

    public OnlineStatus mOnlineState;

    public RosterItem2(int type, int color1, int color2, long cid, long id, String alias, String hostname, String userDefinedName, String thumbnailPath) {
        super(type, color1, color2);
        this.mCid = cid;
        this.mId = id;
        this.mAlias = alias;
        this.mHostname = hostname;
        this.mUserDefinedName = userDefinedName;
        this.mThumbnailPath = thumbnailPath;

        // When receiving online status is disabled in config, the state starts as unmonitored;
        // otherwise it starts as unknown.
        if (!JniAdExt.isConfigEnabled(SettingKey.KEY_ONLINE_STATUS_RECEIVE)) {
            mOnlineState = OnlineStatus.os_unmonitored;
        } else {
            mOnlineState = OnlineStatus.os_unknown;
        }
    }

    /**
     * Each word arrives lower-cased from the filter list. The item matches if the word is a
     * substring of the lower-cased alias, hostname or user-defined name, or of the text
     * AndroidUtils.toUnsignedString gives for the cid.
     */
    protected boolean matchesFilter(String f) {
        if (f == null || f.isEmpty() ||
            (mAlias != null && mAlias.toLowerCase().contains(f)) ||
            (mHostname != null && mHostname.toLowerCase().contains(f)) ||
            (mUserDefinedName != null && mUserDefinedName.toLowerCase().contains(f)) ||
            AndroidUtils.toUnsignedString(mCid).contains(f)
        ) {
            return true;
        }
        return false;
    }

    /**
     * The four name getters differ only in which AndroidUtils helper picks among the fields and in
     * the field order; the display names try the user-defined name first.
     */
    public String getAddr() {
        return AndroidUtils.pickNonEmptyOrRawSize(this.mAlias, this.mCid, this.mHostname);
    }

    public String getAltDisplayName() {
        return AndroidUtils.pickNonEmptyOrSizeDefault(this.mUserDefinedName, this.mAlias, this.mCid, this.mHostname);
    }

    public String getDisplayName() {
        return AndroidUtils.pickNonEmpty(this.mUserDefinedName, this.mAlias, this.mCid, this.mHostname);
    }

    public String getPrettyAddr() {
        return AndroidUtils.pickNonEmptyOrSize(this.mAlias, this.mCid, this.mHostname);
    }
}
