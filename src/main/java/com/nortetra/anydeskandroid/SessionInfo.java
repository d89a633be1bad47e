/*
 * Holds one session's data: id, key, address, public key, flags, time values and a per-feature
 * permission table, plus a mutable connected flag and profile.
 */
package com.nortetra.anydeskandroid;

import java.util.ArrayList;
import java.util.Hashtable;

import app.modes.FeaturePolicy;
import app.modes.PrivacyFeature;

public class SessionInfo {

	public boolean connected = false;
	public final int id;
	public final long sessionKey;
	public final String address;
	public final byte[] publicKey;
	public final long timestamp;
	public final int flags;
	public final long expiry;
	public final boolean trusted;
	public PermissionProfile permissionProfile;
	public final ArrayList<String> messages;
	/**
	 * Hashtable rejects null keys and values, so every feature stored here needs a non-null
	 * policy.
	 */
	public final Hashtable<PrivacyFeature, FeaturePolicy> permissionValues;

	public SessionInfo(int id, long sessionKey, String address, byte[] publicKey, long timestamp, int flags,
	            long expiry, boolean trusted) {
		this.id = id;
		this.sessionKey = sessionKey;
		this.address = address;
		this.publicKey = publicKey;
		this.timestamp = timestamp;
		this.flags = flags;
		this.expiry = expiry;
		this.trusted = trusted;

		// No profile until one is assigned; the message list and permission table start empty and
		// are created for each instance.
		permissionProfile = null;
		messages = new ArrayList<>();
		permissionValues = new Hashtable<>();
	}
}
