/*
 * Names session kinds and derives one from client flag bits. Files or VPN win only while the
 * deskrt flag is clear, and files is checked first. Every other combination, zero included, yields
 * deskrt, so fromFlags never returns none or playback.
 */
package com.nortetra.anydeskandroid;

import app.modes.FeatureFlags;

public enum ExtendedSessionType {
	none,
	deskrt,
	playback,
	filetransfer,
	vpn;

	public static ExtendedSessionType fromFlags(long clientFlags) {
		boolean flag_vpn = AppUtils.hasLongFlags(clientFlags, FeatureFlags.sf_vpn.getValue());
		boolean flag_files = AppUtils.hasLongFlags(clientFlags, FeatureFlags.sf_files.getValue());
		boolean flag_deskrt = AppUtils.hasLongFlags(clientFlags, FeatureFlags.sf_deskrt.getValue());

		if (flag_files && !flag_deskrt) {
			return ExtendedSessionType.filetransfer;
		}

		if (flag_vpn && !flag_deskrt) {
			return ExtendedSessionType.vpn;
		}

		return ExtendedSessionType.deskrt;
	}
}
