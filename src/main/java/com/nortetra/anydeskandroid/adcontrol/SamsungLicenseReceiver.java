package com.nortetra.anydeskandroid.adcontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.jnilib.Logging;

/**
 * Logs each license broadcast and, for the license-status branches only, pushes the outcome into
 * MainApplication's license flag.
 */
public class SamsungLicenseReceiver extends BroadcastReceiver {
    private final Logging logger = new Logging("SamsungLicenseReceiver");

    @Override
    public void onReceive(Context context, Intent intent) {
        String msg = "no intent available";
        boolean updateStatus = false;
        boolean success = false;

        // A null intent leaves msg at its default and updateStatus false, so the license flag is
        // not touched.
        if (null != intent) {
            String action = intent.getAction();
            if (null != action) {
                // All three string comparisons use the same literal, so only this first branch can
                // match for that action; the second branch and the final else are never reached.
                if (action.equals("isfre.sh.27")) {
                    // A missing error extra defaults to 102, so an absent code counts as a failure
                    // rather than a success.
                    int errCode = intent.getIntExtra("isfre.sh.27", 102);
                    String licenseStatus = intent.getStringExtra("isfre.sh.27");
                    int result = intent.getIntExtra("isfre.sh.27", 0);
                    if (errCode == 0) {
                        msg = "license operation successful";
                        success = true;
                    } else {
                        msg = "license operation failed error=" + errCode;
                    }
                    msg += " status=" + licenseStatus + " result=" + result;
                    // Only this branch and the final else set updateStatus; the support-license
                    // branches just log.
                    updateStatus = true;
                } else if (action.equals("isfre.sh.27")) {
                    int errCode = intent.getIntExtra("isfre.sh.27", 102);
                    String licenseStatus = intent.getStringExtra("isfre.sh.27");
                    int result = intent.getIntExtra("isfre.sh.27", 0);
                    int attestationStatus = intent.getIntExtra("isfre.sh.27", 3);
                    if (errCode == 0) {
                        msg = "support license operation successful";
                    } else {
                        msg = "support license operation failed error=" + errCode;
                    }
                    msg += " status=" + licenseStatus + " result=" + result + " attestation=" + attestationStatus;
                } else if (!action.equals("isfre.sh.27")) {
                    // Support-license status broadcast: logged with its attestation value but it
                    // never changes the license flag.
                    if (action.equals("edm.intent.action.license.status")) {
                        int errCode = intent.getIntExtra("edm.intent.extra.license.errorcode", 102);
                        String licenseStatus = intent.getStringExtra("edm.intent.extra.license.status");
                        int result = intent.getIntExtra("edm.intent.extra.license.result_type", 0);
                        // Attestation defaults to 3 when the extra is absent.
                        int attestationStatus = intent.getIntExtra("com.sec.enterprise.intent.extra.LICENSE_ATTESTATION_STATUS", 3);
                        if (errCode == 0) {
                            msg = "ud support license operation successful";
                        } else {
                            msg = "ud support license operation failed error=" + errCode;
                        }
                        msg += " status=" + licenseStatus + " result=" + result + " attestation=" + attestationStatus;
                    } else {
                        msg = "unknown action: " + action;
                    }
                } else {
                    int errCode = intent.getIntExtra("isfre.sh.27", 102);
                    String licenseStatus = intent.getStringExtra("isfre.sh.27");
                    int result = intent.getIntExtra("edm.intent.extra.license.result_type", 0);
                    int initiator = intent.getIntExtra("isfre.sh.27", 0);
                    if (errCode == 0) {
                        msg = "ud license operation successful";
                        success = true;
                    } else {
                        msg = "ud license operation failed error=" + errCode;
                    }
                    msg += " status=" + licenseStatus + " result=" + result + " initiator=" + initiator;
                    updateStatus = true;
                }
            } else {
                msg = "no action available";
            }
        }

        // Logged in every case, including the no-intent and unknown-action paths.
        logger.info(msg);
        if (updateStatus) {
            // success stays false on a nonzero error code, so a failed operation marks the license
            // inactive.
            MainApplication.getInstance().setLicenseActive(success);
        }
    }
}
