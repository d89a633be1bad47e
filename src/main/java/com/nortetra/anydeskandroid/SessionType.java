/*
 * Names session kinds, derives one from client flag bits and says which privacy features each kind
 * may carry in a profile.
 */
package com.nortetra.anydeskandroid;

import app.modes.FeatureFlags;
import app.modes.PrivacyFeature;

public enum SessionType {
    none,
    deskrt,
    filetransfer,
    vpn;

    public static SessionType fromFlags(long clientFlags) {
        boolean flag_vpn = AppUtils.hasLongFlags(clientFlags, FeatureFlags.sf_vpn.getValue());
        boolean flag_files = AppUtils.hasLongFlags(clientFlags, FeatureFlags.sf_files.getValue());
        boolean flag_deskrt = AppUtils.hasLongFlags(clientFlags, FeatureFlags.sf_deskrt.getValue());

        // Files or VPN win only while the deskrt flag is clear, and files is checked first; every
        // other combination, zero included, gives deskrt, so fromFlags never returns none.
        if (flag_files && !flag_deskrt) {
            return SessionType.filetransfer;
        }

        if (flag_vpn && !flag_deskrt) {
            return SessionType.vpn;
        }

        return SessionType.deskrt;
    }

    public boolean allowsProfile(PrivacyFeature identifier) {
        switch (this) {
            case none:
                return false;
            case deskrt:
                return true;
            case filetransfer:
            case vpn:
                // File transfer and VPN sessions accept only the file manager, sysinfo, VPN and
                // TCP tunnel features.
                return (identifier == PrivacyFeature.pf_file_manager ||
                        identifier == PrivacyFeature.pf_sysinfo ||
                        identifier == PrivacyFeature.pf_vpn ||
                        identifier == PrivacyFeature.pf_tcp_tunnel);
        }

        // Needed because the switch has no default; each of the four constants declared here
        // returns earlier.
        return false;
    }
}
