/*
 * Immutable roster entry with an id, a name and flag bits, which lists can filter by name; the
 * @Keep constructor decodes a UTF-8 name before delegating.
 */
package com.nortetra.anydeskandroid;

import androidx.annotation.Keep;

import app.modes.PersonalRosterFeature;
import app.netinfo.AddressUtils;

@Keep
public class Roster implements FileFilter {

    public final long mId;
    public final String mName;
    public final int mFlags;

    public Roster(final long id, final String name, final int flags) {
        mId = id;
        mName = name;
        mFlags = flags;
    }

    public boolean isPersonal() {
        return AppUtils.hasIntFlags(mFlags, PersonalRosterFeature.rf_personal_roster.getValue());
    }

    private boolean matchesFilter(String query) {
        // A null or empty query matches everything. The name is lowercased but the query is not,
        // so a query with uppercase letters cannot match.
        if ((query == null) || query.isEmpty()) {
            return true;
        }
        if (mName.toLowerCase().contains(query)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean matchesFilter(String[] queries) {
        // A null array matches; otherwise every query must match the name, so the queries combine
        // with AND.
        if (queries == null) {
            return true;
        }
        for (String query : queries) {
            if (!matchesFilter(query)) return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return mName;
    }

    @Keep
    public Roster(
            long id,
            byte[] name,
            int flags) {
        this(id, AddressUtils.decodeUtf8(name), flags);
    }
}
