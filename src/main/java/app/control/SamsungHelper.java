/*
 * Activates and deactivates KNOX licenses and reports device admin and DeX status. The KNOX API
 * level is read once in the constructor and is 0 when the query throws, which turns every license
 * call into a no-op through isKnoxAvailable. Activation and deactivation need the activation key.
 * Requests made before it arrives are kept in pendingAction and replayed by applyPendingAction
 * once setActivationKey and setSupportKey have both supplied keys. The synchronized methods share
 * the keys and the pending action through the instance lock.
 */
package app.control;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.nortetra.anydeskandroid.adcontrol.AdDeviceAdminReceiver;
import com.nortetra.jnilib.Logging;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.dex.DexManager;
import com.samsung.android.knox.license.EnterpriseLicenseManager;
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

public class SamsungHelper
{
    private enum PendingAction
    {
        none,
        activate,
        deactivate
    }

    private final Logging log = new Logging("SamsungHelper");
    private final DevicePolicyManager devicePolicy;
    private final int apiLevel;
    private final ComponentName adminComponent;

    private final Context context;
    private String activationKey = null;
    private String supportKey = null;
    private PendingAction pendingAction = PendingAction.none;

    public SamsungHelper(Context context)
    {
        this.context = context;
        this.adminComponent = new ComponentName(context, AdDeviceAdminReceiver.class);
        devicePolicy = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

        int level = 0;
        try
        {
            // Catching Throwable rather than Exception also absorbs linkage errors raised when the
            // KNOX classes cannot be loaded, leaving the level at 0.
            level = EnterpriseDeviceManager.getAPILevel();
        }
        catch(Throwable ignored)
        {
            // KNOX is not available
        }

        apiLevel = level;
        log.info("KNOX API level " + apiLevel);
    }

    /**
     * Only levels 1 to 21 reach a license manager call: below 11 the key alone is passed, and from
     * 11 to 21 the package name is added. A missing support key is logged, not deferred.
     */
    private void activateSupportLicense()
    {
        if(!isKnoxAvailable()) return;

        log.info("activating support license for KNOX API level " + apiLevel);

        String licenseKey = supportKey;
        if(licenseKey == null)
        {
            log.error("no support license key available");
            return;
        }

        try
        {
            if(apiLevel <= 21)
            {
                log.info("activating legacy license");
                EnterpriseLicenseManager licenseManager = EnterpriseLicenseManager.getInstance(context);
                if(apiLevel < 11)
                {
                    // legacy KNOX API
                    licenseManager.activateLicense(licenseKey);
                }
                else
                {
                    licenseManager.activateLicense(licenseKey, context.getPackageName());
                }
            }
        }
        catch(Throwable e)
        {
            logActivationFailure(e.getMessage());
        }
    }

    /**
     * Runs with the lock held and calls the synchronized activate or deactivate method, which
     * re-enters the same lock. It waits until both keys are set even for deactivation, then clears
     * the pending action whether or not the call succeeded.
     */
    private synchronized void applyPendingAction()
    {
        if(activationKey == null || supportKey == null)
        {
            return;
        }

        if(pendingAction == PendingAction.activate)
        {
            activateLicense();
        }
        else if(pendingAction == PendingAction.deactivate)
        {
            deactivateLicense();
        }
        pendingAction = PendingAction.none;
    }

    public synchronized void activateLicense()
    {
        if(!isKnoxAvailable()) return;

        log.info("activating license for KNOX API level " + apiLevel);

        String licenseKey = activationKey;
        if(licenseKey == null)
        {
            pendingAction = PendingAction.activate;
            log.info("deferring license activation");
            return;
        }

        try
        {
            // Levels above 5 use the newer license manager; levels 1 to 5 go through the support
            // license path, which for those levels makes the single-argument call.
            if(apiLevel > 5)
            {
                log.info("activating license");
                KnoxEnterpriseLicenseManager.getInstance(context).activateLicense(licenseKey, context.getPackageName());
            }
            else
            {
                // older API levels use the support license
                activateSupportLicense();
            }
        } catch(Throwable e)
        {
            logActivationFailure(e.getMessage());
        }
    }

    public synchronized void deactivateLicense()
    {
        if(!isKnoxAvailable()) return;

        String licenseKey = activationKey;
        if(licenseKey == null)
        {
            pendingAction = PendingAction.deactivate;
            log.info("deferring license deactivation");
            return;
        }

        try
        {
            // For levels 1 to 5 no deactivation call is made and a failure is logged instead.
            if(apiLevel > 5)
            {
                log.info("deactivating license");
                KnoxEnterpriseLicenseManager.getInstance(context).deActivateLicense(licenseKey);
            }
            else
            {
                // not supported on older API levels
                logDeactivationFailure("no api available");
            }
        } catch(Throwable e)
        {
            logDeactivationFailure(e.getMessage());
        }
    }

    public boolean isAdminActive()
    {
        if(devicePolicy != null)
        {
            return devicePolicy.isAdminActive(adminComponent);
        }
        return false;
    }

    public boolean isDexActivated()
    {
        // DeX is only queried from API level 25; a missing manager or any throwable yields false.
        if(apiLevel < 25) return false;

        try
        {
            EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
            if(edm != null)
            {
                DexManager dexManager = edm.getDexManager();
                if(dexManager != null)
                {
                    return dexManager.isDexActivated();
                }
            }
        }
        catch(Throwable ignored)
        {
            // dex not available...
        }
        return false;
    }

    /**
     * Setting a key can trigger a deferred activation or deactivation, so the key is stored before
     * the replay.
     */
    public synchronized void setActivationKey(String activationKey)
    {
        this.activationKey = activationKey;
        applyPendingAction();
    }

    public synchronized void setSupportKey(String supportKey)
    {
        this.supportKey = supportKey;
        applyPendingAction();
    }

    private void logActivationFailure(String error)
    {
        log.error("failed to activate license: " + error);
    }

    private void logDeactivationFailure(String error)
    {
        log.error("failed to deactivate license: " + error);
    }

    public int getApiLevel()
    {
        return apiLevel;
    }

    public ComponentName getAdminComponent()
    {
        return adminComponent;
    }

    public boolean isKnoxAvailable()
    {
        return apiLevel > 0;
    }

    /**
     * An unavailable KNOX, at level 0, also counts as legacy.
     */
    public boolean isLegacyApi()
    {
        return apiLevel < 11;
    }

    public void refreshSupportLicense(boolean activateLicense)
    {
        activateSupportLicense();
    }

}
