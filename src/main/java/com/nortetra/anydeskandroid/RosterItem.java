/*
 * Roster entry whose nickname and alias strings widen name search, plus an uppercase initial for
 * display. The @Keep constructor decodes the engine's byte arrays and splits the alias list before
 * delegating.
 */
package com.nortetra.anydeskandroid;

import androidx.annotation.Keep;

import app.netinfo.AddressUtils;

public class RosterItem extends RosterItem2 {

    public final String nickname;
    public final String[] aliases;
    public final String initial;

    public RosterItem(int rank, int groupId, long rosterId, long accessTime, String rosterAlias,
                      String addressBookName, String alias, String description, String nickname,
                      String[] aliases) {
        // Passes the constant 5 first, and gives addressBookName before rosterAlias, the reverse
        // of this constructor's parameter order. Both orders must be kept in step if either
        // signature changes.
        super(5, rank, groupId, rosterId,
                accessTime, addressBookName, rosterAlias, alias, description);
        this.nickname = nickname;
        this.aliases = aliases;

        // getDisplayName comes from RosterItem2 and runs after super has set its fields. For
        // example, "bob" gives the initial "B", and an empty name gives "".
        String text = getDisplayName();
        if (text.length() > 0) {
            initial = text.substring(0, 1).toUpperCase();
        } else {
            initial = "";
        }
    }

    @Override
    protected boolean matchesFilter(String query) {
        // Falls back to the nickname and then to each non-null alias only when RosterItem2 finds
        // no match. These strings are lowercased but the query is not.
        if (!super.matchesFilter(query)) {
            if (nickname != null) {
                if (nickname.toLowerCase().contains(query)) {
                    return true;
                }
            }
            if (aliases != null) {
                for (String alias : aliases) {
                    if (alias == null) {
                        continue;
                    }
                    if (alias.toLowerCase().contains(query)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Keep
    public RosterItem(
            int rank,
            int group,
            long rosterId,
            long accessTime,
            byte[] rosterAlias,
            byte[] addressBookName,
            byte[] alias,
            byte[] description,
            byte[] nickname,
            byte[] aliases) {
        // The aliases arrive as one byte array, which is decoded to a string and then split into
        // an array by AddressUtils.decodeList.
        this(
                rank,
                group,
                rosterId,
                accessTime,
                AddressUtils.decodeUtf8(rosterAlias),
                AddressUtils.decodeUtf8(addressBookName),
                AddressUtils.decodeUtf8(alias),
                AddressUtils.decodeUtf8(description),
                AddressUtils.decodeUtf8(nickname),
                AddressUtils.decodeList(AddressUtils.decodeUtf8(aliases)));
    }
}
