package com.nortetra.anydeskandroid.adcontrol;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.PowerManager;

import com.nortetra.anydeskandroid.AllPackagesConsent;
import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import com.nortetra.jnilib.Logging;
import com.samsung.android.knox.EnterpriseDeviceManager;

import control.CombinedInjector;
import app.control.ControlAppRegistry;
import app.control.ControlServiceConnection;
import control.EventInjectorManager;
import app.control.InputDispatcher;
import app.control.InputInjector;
import app.control.InputInjector2;
import control.KnoxInjector;
import app.control.PluginHelper;
import app.control.PluginInfo;
import control.PluginInjector;
import app.control.SamsungHelper;
import app.control.ScreenInputInjector;
import app.control.WakeLockInjector;

import app.control2.InputHandler;
import app.control2.InputInjectorImpl;

import app.netinfo.AppSettings;

/**
 * Event injection on Samsung devices, either through the plugin or through the
 * remote injection of the enterprise device manager.
 */
public class SamsungEventInjector extends EventInjectorManager {
    private final Logging logger = new Logging("EventInjectorManagerSamsung");
    private final SamsungHelper host;
    private final Context context;

    private final PluginHelper p2;
    private final PluginInfo p1;
    private final InputHandler interactionHandler;
    private InputInjector2 inputProcessor;
    private InputInjector injector;
    private ControlServiceConnection remoteHandle;
    private CombinedInjector pluginInjector;
    private JniAdExt.EventSink eventSink;

    /**
     * The license state is settled before injection is built, so a failure further down still
     * leaves the license calls made.
     */
    public SamsungEventInjector(Context context, SamsungHelper host) {

        this.context = context;
        this.host = host;

        // prepare injector
        p1 = ControlAppRegistry.getDefaultApp();
        // p1 may be null when no default control app is registered; the injector choice below
        // depends on that.
        p2 = new PluginHelper(context, p1);
        interactionHandler = new InputInjectorImpl();

        logger.info("setting up event injection " +
            "(p1=" + (p1 == null ? "null" : p1.getName()) + ")");

        // listen for device admin changes and update the license state
        AdDeviceAdminReceiver.addListener(adminListener);
        // On the legacy API an inactive admin deactivates the license; every other case activates
        // it.
        if (host.isLegacyApi() && !host.isAdminActive())
            host.deactivateLicense();
        else
            host.activateLicense();

        // prepare input handling
        try {
            // Everything from here on sits in one try block, so any failure leaves injector,
            // inputProcessor or eventSink possibly null and injection never enabled.
            EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);

            // use the configured resolution if there is one
            if (AppSettings.hasFixedResolution()) {
                Point resolution = AppSettings.getFixedResolution();
                // A fixed resolution makes input coordinates map onto that size instead of the
                // default processor's.
                inputProcessor = new ScreenInputInjector(resolution.x, resolution.y);
            } else {
                inputProcessor = new InputInjector2();
            }

            // apply either injector
            if (p1 != null) {
                // prepare plugin controller
                remoteHandle = new ControlServiceConnection(context, p1, null);
                // With a plugin app both the plugin and the Knox remote injection are combined;
                // without one only Knox is used.
                pluginInjector = new CombinedInjector(
                    new PluginInjector(remoteHandle, p1.getId()),
                    new KnoxInjector(edm.getRemoteInjection()));
                injector = new InputInjector(pluginInjector);
            } else {
                // prepare built-in controller
                injector = new InputInjector(new KnoxInjector(edm.getRemoteInjection()));
            }

            // connect to input processing
            inputProcessor.setTarget(injector);

            // wrap with the power manager if it is available
            final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Without a PowerManager events are still dispatched, only without the wake-lock
            // wrapper.
            eventSink = powerManager != null
                ? new InputDispatcher(new WakeLockInjector(inputProcessor, powerManager))
                : new InputDispatcher(inputProcessor);

            // respect data-policy
            updateConsent();

            // pin end-point
            JniAdExt.setEventSink(eventSink);

            // unlock injection
            JniAdExt.setEventInjectionEnabled(true);
        } catch (Throwable problem) {
            // Any Throwable, including linkage errors from the Knox classes, is logged and
            // swallowed.
            logger.error("cannot setup samsung event injection: " + problem.getMessage());
        }
    }

    @Override
    public boolean isEnabled() {

        // A pending plugin activation alone counts as enabled; otherwise only the legacy API with an
        // inactive admin does.
        if (p2.isActivationPending())
            return true;

        return host.isLegacyApi() && !host.isAdminActive();
    }

    @Override
    public void requestSetup(Context context) {

        // Without a pending plugin activation the user is sent to the device-admin settings for
        // host's admin component.
        if (p2.isActivationPending()) {
            // enable accessibility plugin
            p2.enableAccessibility(context);
        } else {
            // enable device admin
            AppUtils.openDeviceAdminSettings(context, host.getAdminComponent(),
                this.context.getString(R.string.device_admin_description), true, logger);
        }
    }

    @Override
    public void stopInjection() {
        // remoteHandle is null when no plugin app was found, in which case there is nothing to do.
        if (remoteHandle != null)
            remoteHandle.unbind();
    }

    /**
     * Mirrors the constructor: admin enabled on the legacy API deactivates the license, admin
     * disabled activates it.
     */
    private final AdDeviceAdminReceiver.AdminListener adminListener = new AdDeviceAdminReceiver.AdminListener() {
        @Override
        public void onEnabled(Context context, Intent intent) {
            if (host.isLegacyApi())
                host.deactivateLicense();
        }

        @Override
        public void onDisabled(Context context, Intent intent) {
            host.activateLicense();
        }
    };

    @Override
    public void updateConsent() {

        // block plugin injection
        boolean consent = true;
        // Plugins are turned off while any package still needs user consent; Knox injection is not
        // affected.
        if (AllPackagesConsent.needsConsent()) {
            logger.info("plugin(s) disabled: no user consent");
            consent = false;
        }
        // pluginInjector is null without a plugin app or after a failed setup.
        if (pluginInjector != null)
            pluginInjector.setPluginsEnabled(consent);

        p2.isEnabled(remoteHandle);
    }

    @Override
    protected InputInjector getInputInjector() {
        return injector;
    }

    @Override
    protected InputInjector2 getInputProcessor() {
        return inputProcessor;
    }

    @Override
    public PluginInfo getUsablePlugin() {
        return p2.getUsablePlugin();
    }

    @Override
    public PluginInfo getRequiredPlugin(boolean hasRemoteInjection) {
        return p2.getMissingPlugin();
    }

    @Override
    public PluginInfo getEnabledPlugin() {
        return p2.getEnabledPlugin();
    }

    @Override
    public PluginInfo getOptionalPlugin() {
        return null;
    }

    @Override
    public void installOptionalPlugin(Context context) {
    }

    @Override
    public InputHandler getInputHandler() { return interactionHandler; }

    @Override
    public PluginInfo getInactivePlugin() {
        return null;
    }

    @Override
    public PluginInfo getMissingPlugin() { return p2.getMissingPlugin(); }

    @Override
    public void updatePlugin(Context context) {
        if (p2.getOutdatedPlugin() != null)
            p2.promptUpdate(context);
    }

    @Override
    public PluginInfo getOutdatedPlugin() { return p2.getOutdatedPlugin(); }

    @Override
    public void enableOptionalPlugin(Context context) {
    }

    @Override
    public PluginInfo getLegacyPlugin() { return null; }

    @Override
    public PluginInfo getSecondaryPlugin() { return null; }

    @Override
    public void installPlugin(Context context) {
        if (getMissingPlugin() != null)
            p2.promptInstall(context);
    }
}
