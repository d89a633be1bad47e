/*
 * Works out how far the app's setup has got by running individual checks (notifications, storage,
 * battery optimization, overlay, microphone and two kinds of control plugin) and folding them into
 * one overall state. Each check returns a tri-state Boolean: true passes, false fails, and null
 * means the check does not apply on this device or in this situation. Activity checks need an
 * Activity for permission and package lookups, while global checks only read the MainApplication
 * singleton and the default plugin from ControlAppRegistry. getSetupState runs them in a fixed
 * priority order and returns at the first failure, so earlier checks hide later ones.
 */
package com.nortetra.anydeskandroid;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import app.control.ControlAppRegistry;
import app.control.PluginInfo;
import app.input.SettingKey;
import app.modes.AutoMonitorMode;
import com.nortetra.jni.JniAdExt;

/**
 * Holds only static members; all plugin state is read from MainApplication.getInstance() on each
 * call rather than stored here, so results reflect the moment of the call.
 */
public class SetupStatus {
    /**
     * Names each check that evaluateActivityCheck, evaluateGlobalCheck or
     * getNotificationChannelState can answer; the plugin status methods also return some of these
     * values to mark which step is still pending.
     */
    public enum SetupCheck {
        /**
         * Notification permission has been granted.
         */
        NOTIFICATIONS,

        /**
         * Notifications are not blocked for the background channel.
         */
        NOTIFICATIONS_CHANNEL_BACKGROUND,

        /**
         * Notifications are not blocked for the heads-up channel.
         */
        NOTIFICATIONS_CHANNEL_HEADSUP,

        /**
         * Storage access has been granted.
         */
        FILE_ACCESS,

        /**
         * Battery optimization has been deactivated for the app.
         */
        BATTERY,

        /**
         * The AD1 plugin is installed.
         */
        AD1_PLUGIN_INSTALL,

        /**
         * No consent is pending for the AD1 plugin.
         */
        AD1_PLUGIN_CONSENT,

        /**
         * No activation is pending for the AD1 plugin.
         */
        AD1_PLUGIN_ACTIVATE,

        /**
         * No update is pending for the AD1 plugin.
         */
        AD1_PLUGIN_UPDATE,

        /**
         * No consent or activation is pending for the AD1 plugin.
         */
        AD1_PLUGIN_POST_INSTALLATION_COMPLETED,

        /**
         * No consent, activation or update is pending for the AD1 plugin.
         */
        AD1_PLUGIN_POST_INSTALLATION_AND_UPDATE_COMPLETED,

        /**
         * Battery optimization has been deactivated for the AD1 plugin.
         */
        AD1_PLUGIN_BATTERY,

        /**
         * The manufacturer plugin is installed.
         */
        MANUFACTURER_PLUGIN_INSTALL,

        /**
         * No consent is pending for the manufacturer plugin.
         */
        MANUFACTURER_PLUGIN_CONSENT,

        /**
         * No update is pending for the manufacturer plugin.
         */

        MANUFACTURER_PLUGIN_UPDATE,

        /**
         * No consent or update is pending for the manufacturer plugin.
         */
        MANUFACTURER_PLUGIN_POST_INSTALLATION_AND_UPDATE_COMPLETED,

        /**
         * Battery optimization has been deactivated for the manufacturer plugin.
         */
        MANUFACTURER_PLUGIN_BATTERY,

        /**
         * The "Draw over other apps" permission has been granted.
         */
        OVERLAY,

        /**
         * The microphone permission has been granted while an audio transmit mode is active.
         */
        MICROPHONE,
    }

    /**
     * Ordered by severity; getSetupState returns CRITICAL as soon as a required item fails and
     * WARNING for the first optional one that fails.
     */
    public enum SetupState {
        /**
         * All checks have passed.
         */
        COMPLETED,

        /**
         * Some optional settings are missing.
         */
        WARNING,

        /**
         * Required permissions are not set or required plugins are missing.
         */
        CRITICAL,
    }

    /**
     * Runtime permission set passed to StoragePermissions.hasAllPermissions; it is only consulted
     * on API 33 and newer.
     */
    public static final String[] NOTIFICATION_PERMISSIONS = { Manifest.permission.POST_NOTIFICATIONS };

    /**
     * Below API 33 notifications need no runtime permission, so only the system's enabled flag
     * counts; from API 33 both the flag and the granted permission are required.
     */
    private static boolean hasNotificationPermission(@NonNull Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return areNotificationsEnabled(activity);
        }
        return areNotificationsEnabled(activity) && StoragePermissions.hasAllPermissions(activity, NOTIFICATION_PERMISSIONS);
    }

    /**
     * Priority order is consent, then activation, then update, so a plugin with both consent and
     * update pending reports AD1_PLUGIN_CONSENT. Callers test for the completed value, which comes
     * back only when none of the three is pending. Returns null when there is no MainApplication
     * instance.
     */
    public static SetupCheck getAd1PluginStatus(@NonNull PluginInfo app) {
        final MainApplication mainApplication = MainApplication.getInstance();
        if (mainApplication == null) {
            return null;
        }
        if (isAd1ConsentPlugin(app)) {
            return SetupCheck.AD1_PLUGIN_CONSENT;
        } else if (mainApplication.isAd1PluginActivationPending()) {
            return SetupCheck.AD1_PLUGIN_ACTIVATE;
        } else if (isAd1UpdatePlugin(app)) {
            return SetupCheck.AD1_PLUGIN_UPDATE;
        }
        return SetupCheck.AD1_PLUGIN_POST_INSTALLATION_AND_UPDATE_COMPLETED;
    }

    /*
     * Returns the plugin status without examining a pending update.
     */
    public static SetupCheck getAd1PluginStatusWithoutUpdate(@NonNull PluginInfo app) {
        // Same order as getAd1PluginStatus but with the update step dropped, so a plugin waiting
        // only for an update still reports AD1_PLUGIN_POST_INSTALLATION_COMPLETED.
        final MainApplication mainApplication = MainApplication.getInstance();
        if (mainApplication == null) {
            return null;
        }
        if (isAd1ConsentPlugin(app)) {
            return SetupCheck.AD1_PLUGIN_CONSENT;
        } else if (mainApplication.isAd1PluginActivationPending()) {
            return SetupCheck.AD1_PLUGIN_ACTIVATE;
        }
        return SetupCheck.AD1_PLUGIN_POST_INSTALLATION_COMPLETED;
    }

    /**
     * Manufacturer plugins have no activation step, so only consent (first) and update are
     * checked. Returns null when there is no MainApplication instance.
     */
    public static SetupCheck getManufacturerPluginStatus(@NonNull PluginInfo app) {
        final MainApplication mainApplication = MainApplication.getInstance();
        if (mainApplication == null) {
            return null;
        }

        if (isManufacturerConsentPlugin(app)) {
            return SetupCheck.MANUFACTURER_PLUGIN_CONSENT;
        } else if (isManufacturerUpdatePlugin(app)) {
            return SetupCheck.MANUFACTURER_PLUGIN_UPDATE;
        }

        return SetupCheck.MANUFACTURER_PLUGIN_POST_INSTALLATION_AND_UPDATE_COMPLETED;
    }

    /**
     * Null results are skipped because Boolean.FALSE.equals(null) is false, so a check that does
     * not apply never lowers the state. The notification channel checker may be null, which makes
     * both channel checks fail on Oreo and newer.
     */
    public static SetupState getSetupState(@NonNull Activity activity, NotificationHelper notificationChannelChecker) {
        // Missing storage access outranks everything else, including the plugin rules below.
        if (Boolean.FALSE.equals(SetupStatus.evaluateActivityCheck(activity, SetupStatus.SetupCheck.FILE_ACCESS))) {
            return SetupStatus.SetupState.CRITICAL;
        }

        // Plugin results are computed once up front because the two WARNING shortcuts and the
        // later CRITICAL checks both use them.
        final Boolean isAd1PluginInstallCheck = evaluateGlobalCheck(SetupStatus.SetupCheck.AD1_PLUGIN_INSTALL);
        final Boolean isAd1PluginPostInstallAndUpdateCompleteCheck = evaluateGlobalCheck(SetupStatus.SetupCheck.AD1_PLUGIN_POST_INSTALLATION_AND_UPDATE_COMPLETED);

        final Boolean isManufacturerPluginInstallCheck = evaluateActivityCheck(activity, SetupStatus.SetupCheck.MANUFACTURER_PLUGIN_INSTALL);
        final Boolean isManufacturerPluginAndUpdateCompleteCheck = evaluateActivityCheck(activity, SetupStatus.SetupCheck.MANUFACTURER_PLUGIN_POST_INSTALLATION_AND_UPDATE_COMPLETED);

        // A device with exactly one plugin family installed and finished is only a warning.
        // Example: AD1 install true, manufacturer install false, AD1 post-install true gives
        // WARNING here, before the manufacturer failure below can return CRITICAL. Either branch
        // skips all the notification, battery, overlay and microphone checks.
        if (Boolean.TRUE.equals(isAd1PluginInstallCheck) && Boolean.FALSE.equals(isManufacturerPluginInstallCheck) && Boolean.TRUE.equals(isAd1PluginPostInstallAndUpdateCompleteCheck)) {
            return SetupStatus.SetupState.WARNING;
        } else if (Boolean.FALSE.equals(isAd1PluginInstallCheck) && Boolean.TRUE.equals(isManufacturerPluginInstallCheck) && Boolean.TRUE.equals(isManufacturerPluginAndUpdateCompleteCheck)) {
            return SetupStatus.SetupState.WARNING;
        }

        // Reached when neither shortcut matched, so any false plugin result from here on is
        // CRITICAL, even when the other family is not applicable and returned null.
        if (Boolean.FALSE.equals(isAd1PluginInstallCheck)) {
            return SetupStatus.SetupState.CRITICAL;
        }

        if (Boolean.FALSE.equals(isAd1PluginPostInstallAndUpdateCompleteCheck)) {
            return SetupStatus.SetupState.CRITICAL;
        }

        if (Boolean.FALSE.equals(isManufacturerPluginInstallCheck)) {
            return SetupStatus.SetupState.CRITICAL;
        }

        if (Boolean.FALSE.equals(isManufacturerPluginAndUpdateCompleteCheck)) {
            return SetupStatus.SetupState.CRITICAL;
        }

        // Everything below is optional; the first failure returns WARNING, in the order
        // notifications, both channels, app battery, both plugin battery checks, overlay,
        // microphone.
        if (Boolean.FALSE.equals(evaluateActivityCheck(activity, SetupStatus.SetupCheck.NOTIFICATIONS))) {
            return SetupStatus.SetupState.WARNING;
        }

        if (Boolean.FALSE.equals(getNotificationChannelState(activity, notificationChannelChecker, SetupStatus.SetupCheck.NOTIFICATIONS_CHANNEL_BACKGROUND))) {
            return SetupStatus.SetupState.WARNING;
        }

        if (Boolean.FALSE.equals(getNotificationChannelState(activity, notificationChannelChecker, SetupStatus.SetupCheck.NOTIFICATIONS_CHANNEL_HEADSUP))) {
            return SetupStatus.SetupState.WARNING;
        }

        if (Boolean.FALSE.equals(SetupStatus.evaluateGlobalCheck(SetupStatus.SetupCheck.BATTERY))) {
            return SetupStatus.SetupState.WARNING;
        }

        if (Boolean.FALSE.equals(SetupStatus.evaluateGlobalCheck(SetupStatus.SetupCheck.AD1_PLUGIN_BATTERY))) {
            return SetupStatus.SetupState.WARNING;
        }

        if (Boolean.FALSE.equals(SetupStatus.evaluateActivityCheck(activity, SetupStatus.SetupCheck.MANUFACTURER_PLUGIN_BATTERY))) {
            return SetupStatus.SetupState.WARNING;
        }

        if (Boolean.FALSE.equals(SetupStatus.evaluateActivityCheck(activity, SetupStatus.SetupCheck.OVERLAY))) {
            return SetupStatus.SetupState.WARNING;
        }

        if (Boolean.FALSE.equals(SetupStatus.evaluateActivityCheck(activity, SetupStatus.SetupCheck.MICROPHONE))) {
            return SetupState.WARNING;
        }

        // Reached only when every applicable check passed or returned null.
        return SetupStatus.SetupState.COMPLETED;
    }

    /**
     * True when the given plugin has the same id as the AD1 plugin that MainApplication lists for
     * battery optimization; false when either is missing.
     */
    private static boolean isAd1BatteryPlugin(@NonNull PluginInfo app) {
        final MainApplication mainApplication = MainApplication.getInstance();
        if (mainApplication == null) {
            return false;
        }

        final PluginInfo currentAd1BatteryStateApp = mainApplication.getAd1BatteryPlugin();
        return currentAd1BatteryStateApp != null && app.getId().equals(currentAd1BatteryStateApp.getId());
    }

    private static boolean isManufacturerBatteryPlugin(@NonNull PluginInfo app) {
        final MainApplication mainApplication = MainApplication.getInstance();
        if (mainApplication == null) {
            return false;
        }

        final PluginInfo manufacturerBatteryStateApp = mainApplication.getManufacturerBatteryPlugin();
        return manufacturerBatteryStateApp != null && app.getId().equals(manufacturerBatteryStateApp.getId());
    }

    /**
     * Returns null below Oreo, where channels do not exist, and for any check other than the two
     * channel values. On Oreo and newer, missing notification permission or a null checker gives
     * false before any channel is queried.
     */
    public static Boolean getNotificationChannelState(@NonNull Activity activity, NotificationHelper notificationChannelChecker, SetupCheck setupCheck) {
        switch (setupCheck) {
            case NOTIFICATIONS_CHANNEL_BACKGROUND: {
                // Checks the channel with id nortetra.
                if (AppUtils.isOreoOrNewer()) {
                    return hasNotificationPermission(activity) && notificationChannelChecker != null && !notificationChannelChecker.isChannelBlocked("nortetra");
                }
                break;
            }
            case NOTIFICATIONS_CHANNEL_HEADSUP: {
                if (AppUtils.isOreoOrNewer()) {
                    return hasNotificationPermission(activity) && notificationChannelChecker != null && !notificationChannelChecker.isChannelBlocked("nortetra_headsup");
                }
                break;
            }
        }
        // Null here means the channel check is not applicable.
        return null;
    }

    /**
     * Returns null for checks that do not apply, including every global check. Plugin checks need
     * remote control support, a manufacturer app found on the device and a MainApplication
     * instance. All manufacturer checks except INSTALL also return null while that app is the one
     * MainApplication lists for installation.
     */
    public static Boolean evaluateActivityCheck(@NonNull Activity activity, SetupCheck setupCheck) {
        final MainApplication mainApplication = MainApplication.getInstance();
        // Looked up on every call, whatever the check, because several cases share it.
        final PluginInfo manufacturerApp = ControlAppRegistry.findInstalledApp(activity.getApplicationContext().getPackageManager());

        switch (setupCheck) {
            case NOTIFICATIONS:
                return areNotificationsEnabled(activity);
            case OVERLAY:
                // Draw-over-apps permission only exists from Marshmallow, and it is only asked for
                // when remote control is supported.
                if (JniAdExt.isRemoteControlSupported() && !AppUtils.isBeforeMarshmallow()) {
                    return Settings.canDrawOverlays(activity);
                }
                break;
            case FILE_ACCESS:
                return StoragePermissions.hasStorageAccess(activity);
            case MANUFACTURER_PLUGIN_INSTALL:
                // Passes when the found app's id differs from the install plugin listed by
                // MainApplication, or when none is listed.
                if (JniAdExt.isRemoteControlSupported() && manufacturerApp != null && mainApplication != null) {
                    return !isManufacturerInstalledPlugin(manufacturerApp);
                }
                break;
            case MANUFACTURER_PLUGIN_CONSENT:
                if (JniAdExt.isRemoteControlSupported() && manufacturerApp != null && mainApplication != null && !isManufacturerInstalledPlugin(manufacturerApp)) {
                    return !isManufacturerConsentPlugin(manufacturerApp);
                }
                break;
            case MANUFACTURER_PLUGIN_POST_INSTALLATION_AND_UPDATE_COMPLETED:
                if (JniAdExt.isRemoteControlSupported() && manufacturerApp != null && mainApplication != null && !isManufacturerInstalledPlugin(manufacturerApp)) {
                    // True only when getManufacturerPluginStatus finds neither consent nor update
                    // pending for the app.
                    return getManufacturerPluginStatus(manufacturerApp) == setupCheck;
                }
                break;
            case MANUFACTURER_PLUGIN_BATTERY:
                if (JniAdExt.isRemoteControlSupported() && manufacturerApp != null && mainApplication != null && !isManufacturerInstalledPlugin(manufacturerApp) && AppUtils.isMarshmallowOrNewer()) {
                    return !isManufacturerBatteryPlugin(manufacturerApp);
                }
                break;
            case MANUFACTURER_PLUGIN_UPDATE:
                if (JniAdExt.isRemoteControlSupported() && manufacturerApp != null && mainApplication != null && !isManufacturerInstalledPlugin(manufacturerApp)) {
                    return !isManufacturerUpdatePlugin(manufacturerApp);
                }
                break;
            // Microphone access only matters when remote control is supported and an audio
            // transmit mode is on; otherwise null.
            case MICROPHONE:
                if (JniAdExt.isRemoteControlSupported() && isAudioTransmitModeSet()) {
                    return AudioPermissionHelper.hasAudioPermissionInActivity(activity);
                }
                break;
        }
        return null;
    }

    /**
     * Global counterpart of evaluateActivityCheck, using ControlAppRegistry.getDefaultApp() as the
     * AD1 plugin and needing no Activity. Returns null for activity-only checks and whenever a
     * case's conditions are not met.
     */
    public static Boolean evaluateGlobalCheck(SetupCheck setupCheck) {
        final MainApplication mainApplication = MainApplication.getInstance();
        final PluginInfo ad1App = ControlAppRegistry.getDefaultApp();

        switch (setupCheck) {
            case AD1_PLUGIN_INSTALL:
                // Passes when the default app's id differs from the install plugin listed by
                // MainApplication, or when none is listed.
                if (JniAdExt.isRemoteControlSupported() && ad1App != null && mainApplication != null) {
                    return !isAd1InstalledPlugin(ad1App);
                }
                break;
            case AD1_PLUGIN_CONSENT:
                if (JniAdExt.isRemoteControlSupported() && ad1App != null && mainApplication != null && !isAd1InstalledPlugin(ad1App)) {
                    return !isAd1ConsentPlugin(ad1App);
                }
                break;
            case AD1_PLUGIN_ACTIVATE:
                if (JniAdExt.isRemoteControlSupported() && ad1App != null && mainApplication != null && !isAd1InstalledPlugin(ad1App)) {
                    return !mainApplication.isAd1PluginActivationPending();
                }
                break;
            case AD1_PLUGIN_POST_INSTALLATION_COMPLETED:
                // Unlike the other AD1 cases after INSTALL, this case does not require that the
                // default app is not listed for installation. It compares with the status that
                // ignores updates, so a pending update alone still passes.
                if (JniAdExt.isRemoteControlSupported() && ad1App != null && mainApplication != null) {
                    return getAd1PluginStatusWithoutUpdate(ad1App) == setupCheck;
                }
                break;
            case AD1_PLUGIN_UPDATE:
                if (JniAdExt.isRemoteControlSupported() && ad1App != null && mainApplication != null && !isAd1InstalledPlugin(ad1App)) {
                    return !isAd1UpdatePlugin(ad1App);
                }
                break;
            case AD1_PLUGIN_POST_INSTALLATION_AND_UPDATE_COMPLETED:
                if (JniAdExt.isRemoteControlSupported() && ad1App != null && mainApplication != null && !isAd1InstalledPlugin(ad1App)) {
                    return getAd1PluginStatus(ad1App) == setupCheck;
                }
                break;
            case AD1_PLUGIN_BATTERY:
                if (JniAdExt.isRemoteControlSupported() && ad1App != null && mainApplication != null && !isAd1InstalledPlugin(ad1App) && AppUtils.isMarshmallowOrNewer()) {
                    return !isAd1BatteryPlugin(ad1App);
                }
                break;
            case BATTERY:
                // Depends neither on remote control support nor on a plugin; it passes when
                // MainApplication reports battery optimization as disabled.
                if (AppUtils.isMarshmallowOrNewer() && mainApplication != null) {
                    return !mainApplication.isBatteryOptimizationEnabled();
                }
                break;
        }
        return null;
    }

    /**
     * True when the given plugin has the same id as the AD1 plugin MainApplication lists as
     * waiting for consent; false when either is missing.
     */
    private static boolean isAd1ConsentPlugin(@NonNull PluginInfo app) {
        final MainApplication mainApplication = MainApplication.getInstance();
        if (mainApplication == null) {
            return false;
        }

        final PluginInfo consentApp = mainApplication.getAd1ConsentPlugin();
        return consentApp != null && app.getId().equals(consentApp.getId());
    }

    /**
     * True when the given plugin has the same id as the AD1 plugin MainApplication lists for
     * installation. The checks negate it, so such a plugin counts as not installed.
     */
    private static boolean isAd1InstalledPlugin(@NonNull PluginInfo app) {
        final MainApplication mainApplication = MainApplication.getInstance();
        if (mainApplication == null) {
            return false;
        }

        final PluginInfo installedAd1App = mainApplication.getAd1InstallPlugin();
        return installedAd1App != null && app.getId().equals(installedAd1App.getId());
    }

    private static boolean isAd1UpdatePlugin(@NonNull PluginInfo app) {
        final MainApplication mainApplication = MainApplication.getInstance();
        if (mainApplication == null) {
            return false;
        }

        final PluginInfo updateApp = mainApplication.getAd1UpdatePlugin();
        return updateApp != null && app.getId().equals(updateApp.getId());
    }

    private static boolean isManufacturerConsentPlugin(@NonNull PluginInfo app) {
        final MainApplication mainApplication = MainApplication.getInstance();
        if (mainApplication == null) {
            return false;
        }

        final PluginInfo consentManufacturerApp = mainApplication.getManufacturerConsentPlugin();
        return consentManufacturerApp != null && app.getId().equals(consentManufacturerApp.getId());
    }

    /**
     * Same id test as isAd1InstalledPlugin but against the manufacturer install plugin listed by
     * MainApplication.
     */
    private static boolean isManufacturerInstalledPlugin(@NonNull PluginInfo app) {
        final MainApplication mainApplication = MainApplication.getInstance();
        if (mainApplication == null) {
            return false;
        }

        final PluginInfo installedManufacturerApp = mainApplication.getManufacturerInstallPlugin();
        return installedManufacturerApp != null && app.getId().equals(installedManufacturerApp.getId());
    }

    private static boolean isManufacturerUpdatePlugin(@NonNull PluginInfo app) {
        final MainApplication mainApplication = MainApplication.getInstance();
        if (mainApplication == null) {
            return false;
        }

        final PluginInfo updateManufacturerApp = mainApplication.getManufacturerUpdatePlugin();
        return updateManufacturerApp != null && app.getId().equals(updateManufacturerApp.getId());
    }

    /**
     * Reads the user's app-wide notification switch through NotificationManagerCompat; individual
     * channels are checked separately in getNotificationChannelState.
     */
    public static boolean areNotificationsEnabled(@NonNull Activity activity) {
        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(activity);
        return notificationManager.areNotificationsEnabled();
    }

    /**
     * True when the audio transmit mode setting is absent, or when it holds any value other than
     * atm_inactive. A missing setting therefore counts as active, so the microphone check applies.
     */
    public static boolean isAudioTransmitModeSet() {
        return !JniAdExt.hasSetting(SettingKey.KEY_AUDIO_TRANSMIT_MODE) || JniAdExt.getIntSetting(SettingKey.KEY_AUDIO_TRANSMIT_MODE) != AutoMonitorMode.atm_inactive.getValue();
    }
}
