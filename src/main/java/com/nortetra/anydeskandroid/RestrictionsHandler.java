/*
 * Reads Android app restrictions and passes them to the native engine as group policies. start
 * registers a receiver for restriction-change broadcasts and applies the current set once; each
 * later broadcast reapplies the whole set. Loading walks each restriction key, turns its value
 * into a string, and sorts it into default or override lists by key prefix, with the prefix
 * stripped. The four lists are then handed together to JniAdExt.setGroupPolicies.
 */
package com.nortetra.anydeskandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionsManager;
import android.os.Bundle;

import com.nortetra.jni.JniAdExt;
import com.nortetra.jnilib.Logging;

import java.util.ArrayList;

public class RestrictionsHandler {
    private final Logging logger = new Logging("RestrictionsHandler");
    private final Context context;
    private RestrictionsReceiver receiver;

    public RestrictionsHandler(Context context) {
        this.context = context;
    }

    private void applyRestrictions() {
        ArrayList<String> defaultKeys = new ArrayList<>();
        ArrayList<String> defaultValues = new ArrayList<>();
        ArrayList<String> overrideKeys = new ArrayList<>();
        ArrayList<String> overrideValues = new ArrayList<>();

        loadRestrictions(defaultKeys, defaultValues, overrideKeys, overrideValues);
        JniAdExt.setGroupPolicies(defaultKeys, defaultValues, overrideKeys, overrideValues);
    }

    /**
     * The value is probed by type in a fixed order: string first, then boolean, then int.
     */
    private String readRestrictionValue(Bundle restrictions, String key) {
        {
            String sval = restrictions.getString(key);
            if (sval != null) {
                return sval;
            }
        }

        {
            // Reading with both defaults tells a stored boolean apart from a missing or
            // differently typed one: only a real boolean gives the same result for false and true.
            boolean bval = restrictions.getBoolean(key, false);
            if (bval == restrictions.getBoolean(key, true)) {
                return Boolean.toString(bval);
            }
        }

        {
            // Same two-default probe as for booleans, with 0 and 1.
            int ival = restrictions.getInt(key, 0);
            if (ival == restrictions.getInt(key, 1)) {
                return Integer.toString(ival);
            }
        }

        // Any other value type is skipped by loadRestrictions.
        logger.warn("restriction with " + key + " has unimplemented class");
        return null;
    }

    private void registerReceiver() {
        // The null check keeps repeated start calls from registering a second receiver.
        if (receiver == null) {
            receiver = new RestrictionsReceiver();
            context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        }
    }

    private class RestrictionsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.info("restrictions update received");
            applyRestrictions();
        }
    }

    public void loadRestrictions(ArrayList<String> defaultKeys, ArrayList<String> defaultValues, ArrayList<String> overrideKeys, ArrayList<String> overrideValues) {
        RestrictionsManager restrictionsManager = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
        Bundle restrictions = restrictionsManager.getApplicationRestrictions();
        if (restrictions == null) {
            return; // no restrictions service on this device: nothing is managed
        }

        // Keys and values are added in pairs, so each key list stays index-aligned with its value
        // list.
        for (String key : restrictions.keySet()) {
            String value = this.readRestrictionValue(restrictions, key);
            if (value == null) {
                continue;
            }

            if (key.startsWith("ac.defaults.")) {
                // 12 and 13 are the prefix lengths, so "ac.defaults.foo" yields key "foo" and
                // "ac.overrides.foo" also yields "foo".
                defaultKeys.add(key.substring(12));
                defaultValues.add(value);
            } else if (key.startsWith("ac.overrides.")) {
                overrideKeys.add(key.substring(13));
                overrideValues.add(value);
            } else {
                logger.error("invalid restriction: '" + key + "'");
            }
        }
    }

    public void start() {
        registerReceiver();
        logger.info("applying initial restrictions");
        applyRestrictions();
    }
}
