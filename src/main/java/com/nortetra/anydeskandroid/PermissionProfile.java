/*
 * Holds one permission profile as the engine describes it. The @Keep constructor decodes the UTF-8
 * id and title, expands three feature bitmasks into sets and delegates to the main constructor.
 * Whether a feature can be used is decided in layers. Engine config switches first mark file
 * manager, TCP tunnel, VPN and session recording as unavailable. Then the blocked set, or else the
 * per-feature policies and the allowed set, narrow it further. The filter methods let lists search
 * profiles by id or title, and two fixed ids pick out the previous-session and scam-protection
 * profiles.
 */
package com.nortetra.anydeskandroid;

import androidx.annotation.Keep;

import com.nortetra.jni.JniAdExt;

import app.modes.FeaturePolicy;
import app.modes.PrivacyFeature;
import app.input.SettingKey;
import app.netinfo.AddressUtils;

import java.util.HashSet;
import java.util.Hashtable;

public class PermissionProfile implements FileFilter {

    public final String id;
    public final String title;
    public final boolean defaultEnabled;
    public final boolean locked;
    public final boolean visibleInMenu;

    public final boolean remoteAllowed;
    public final boolean fileTransferAllowed;
    public final boolean tunnelAllowed;
    public final boolean vpnAllowed;
    public final boolean recordingAllowed;
    public final boolean clipboardAllowed;

    /**
     * What the settings, the profile lists and the accept dialog read. They are the nine flags of
     * the engine's @Keep constructor, slot by slot: default_ = enabled (offered for incoming
     * sessions), locked = enabledLocked (that switch is locked), display = switchable (the session
     * may switch to or from it; also changeable), remote = custom (user-made), clipboard =
     * hasPassword, transfer = unattendedAccess, recording = unattendedAccessLocked, tunnel =
     * removable, vpn = renamable.
     */
    public final boolean enabled;
    public final boolean enabledLocked;
    public final boolean switchable;
    public final boolean changeable;
    public final boolean custom;
    public final boolean hasPassword;
    public final boolean unattendedAccess;
    public final boolean unattendedAccessLocked;
    public final boolean removable;
    public final boolean renamable;

    private final HashSet<PrivacyFeature> allowedFeatures;
    private final HashSet<PrivacyFeature> blockedFeatures;
    private final HashSet<PrivacyFeature> forcedFeatures;

    /**
     * The three feature sets are stored by reference without copying, so later changes the caller
     * makes to them show up in this profile.
     */
    public PermissionProfile(
            String id,
            String title,
            boolean defaultEnabled,
            boolean locked,
            boolean visibleInMenu,
            boolean remoteAllowed,
            boolean clipboardAllowed,
            boolean fileTransferAllowed,
            boolean recordingAllowed,
            boolean tunnelAllowed,
            boolean vpnAllowed,
            HashSet<PrivacyFeature> allowedFeatures,
            HashSet<PrivacyFeature> blockedFeatures,
            HashSet<PrivacyFeature> forcedFeatures) {
        this.id = id;
        this.defaultEnabled = defaultEnabled;
        this.locked = locked;
        this.visibleInMenu = visibleInMenu;
        this.remoteAllowed = remoteAllowed;
        this.clipboardAllowed = clipboardAllowed;
        this.fileTransferAllowed = fileTransferAllowed;
        this.recordingAllowed = recordingAllowed;
        this.tunnelAllowed = tunnelAllowed;
        this.vpnAllowed = vpnAllowed;
        this.title = title;
        this.allowedFeatures = allowedFeatures;
        this.blockedFeatures = blockedFeatures;
        this.forcedFeatures = forcedFeatures;
        this.enabled = defaultEnabled;
        this.enabledLocked = locked;
        this.switchable = visibleInMenu;
        this.changeable = visibleInMenu;
        this.custom = remoteAllowed;
        this.hasPassword = clipboardAllowed;
        this.unattendedAccess = fileTransferAllowed;
        this.unattendedAccessLocked = recordingAllowed;
        this.removable = tunnelAllowed;
        this.renamable = vpnAllowed;
    }

    /**
     * Bit n of the mask selects the feature whose code is n. For example, mask 5 (binary 101)
     * yields the features with codes 0 and 2. pf_feature_count is skipped, so it never ends up in
     * a set.
     */
    private static HashSet<PrivacyFeature> featuresFromMask(int mask) {
        HashSet<PrivacyFeature> ret = new HashSet<>();
        for (PrivacyFeature feature : PrivacyFeature.values()) {
            if (feature == PrivacyFeature.pf_feature_count) {
                continue;
            }

            int flag = 1 << feature.getCode();
            if (AppUtils.hasIntFlags(mask, flag)) {
                ret.add(feature);
            }
        }
        return ret;
    }

    /**
     * Lowercases id and title but not the query, so a match is case-insensitive only when the
     * query is already lowercase.
     */
    private boolean matchesFilter(String query) {
        if ((id.toLowerCase().contains(query)) ||
                (title.toLowerCase().contains(query))) {
            return true;
        }
        return false;
    }

    @Override
    public boolean matchesFilter(String[] queries) {
        // A null array means no filter and matches. Otherwise every query must match the id or the
        // title, so queries are combined with AND, and an empty array also matches.
        if (queries == null) {
            return true;
        }
        for (String query : queries) {
            if (!matchesFilter(query)) return false;
        }
        return true;
    }

    /**
     * Only these four features depend on an engine switch; null and every other feature count as
     * available.
     */
    private boolean isFeatureUnavailable(PrivacyFeature feature) {
        if (feature == null) {
            return false;
        }
        switch (feature) {
            case pf_file_manager:
                return !JniAdExt.getConfigBool(SettingKey.KEY_FEATURE_FILEMANAGER);
            case pf_tcp_tunnel:
                return !JniAdExt.getConfigBool(SettingKey.KEY_FEATURE_TCP_TUNNELING);
            case pf_vpn:
                return !JniAdExt.getConfigBool(SettingKey.KEY_FEATURE_VPN);
            case pf_record_session:
                return !JniAdExt.getConfigBool(SettingKey.KEY_FEATURE_SESSION_RECORDING);
            default:
                return false;
        }
    }

    public boolean isAvailableForUser(PrivacyFeature feature) {
        if (isFeatureUnavailable(feature)) {
            return false;
        }
        if (isBlocked(feature)) {
            return false;
        }
        return true;
    }

    private boolean isBlocked(PrivacyFeature feature) {
        return blockedFeatures.contains(feature);
    }

    public boolean isForced(PrivacyFeature feature) {
        return forcedFeatures.contains(feature);
    }

    public boolean isAllowed(
            PrivacyFeature feature,
            Hashtable<PrivacyFeature, FeaturePolicy> policies) {
        if (isFeatureUnavailable(feature)) {
            return false;
        }

        if (policies != null) {
            FeaturePolicy policy = policies.get(feature);
            // A policy other than fp_user_setting or fp_admin_setting vetoes the feature whatever
            // the profile says. A missing entry, or null policies, leaves the decision to
            // allowedFeatures. For example, an allowed feature under fp_user_setting, or with no
            // entry, gives true. Unlike isAvailableForUser, this check does not consult the
            // blocked set.
            if ((policy != null) &&
                    (policy != FeaturePolicy.fp_user_setting) &&
                    (policy != FeaturePolicy.fp_admin_setting)) {
                return false;
            }
        }
        if (allowedFeatures.contains(feature)) {
            return true;
        }
        return false;
    }

    /**
     * Granted: available and not blocked.
     */
    public boolean isGranted(PrivacyFeature feature) {
        return isAvailableForUser(feature);
    }

    /**
     * Editable: the user may change it, as far as the policies let them.
     */
    public boolean isEditable(PrivacyFeature feature, Hashtable<PrivacyFeature, FeaturePolicy> policies) {
        return isAllowed(feature, policies);
    }

    public boolean isEditable(PrivacyFeature feature) {
        return isAllowed(feature, null);
    }

    /**
     * A built-in profile other than the two special ones.
     */
    public boolean isDefault() {
        return !custom && !isPreviousSession() && !isScamProtection();
    }

    /**
     * The scam protection profile, offered only in some sessions.
     */
    public boolean isRestricted() {
        return isScamProtection();
    }

    public boolean isPreviousSession() {
        return "_previous_session".equals(id);
    }

    public boolean isScamProtection() {
        return "_scam_protection".equals(id);
    }

    @Override
    public String toString() {
        return title;
    }

    @Keep
    public PermissionProfile(
            byte[] id,
            byte[] title,
            boolean default_,
            boolean locked,
            boolean display,
            boolean remote,
            boolean clipboard,
            boolean transfer,
            boolean recording,
            boolean tunnel,
            boolean vpn,
            int allowedFeatureMask,
            int blockedFeatureMask,
            int forcedFeatureMask) {
        // Kept for the engine, which passes byte arrays and bitmasks. The arguments map to the
        // main constructor by position only (display goes to visibleInMenu, transfer to
        // fileTransferAllowed, and so on), so both parameter orders must stay in step.
        this(
                AddressUtils.decodeUtf8(id),
                AddressUtils.decodeUtf8(title),
                default_,
                locked,
                display,
                remote,
                clipboard,
                transfer,
                recording,
                tunnel,
                vpn,
                PermissionProfile.featuresFromMask(allowedFeatureMask),
                PermissionProfile.featuresFromMask(blockedFeatureMask),
                PermissionProfile.featuresFromMask(forcedFeatureMask));
    }
}
