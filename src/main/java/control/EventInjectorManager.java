package control;

import android.content.Context;

import app.control.InputInjector;
import app.control.InputInjector2;
import app.control.PluginInfo;
import app.control2.InputHandler;

/**
 * Injection of remote input into this device, and the plugins it needs.
 */
public abstract class EventInjectorManager {
    public abstract boolean isEnabled();

    public abstract void requestSetup(Context context);

    public abstract void stopInjection();

    public abstract void updateConsent();

    protected abstract InputInjector getInputInjector();

    protected abstract InputInjector2 getInputProcessor();

    public abstract PluginInfo getUsablePlugin();

    public abstract PluginInfo getRequiredPlugin(boolean hasRemoteInjection);

    public abstract PluginInfo getEnabledPlugin();

    public abstract PluginInfo getOptionalPlugin();

    public abstract void installOptionalPlugin(Context context);

    public abstract InputHandler getInputHandler();

    public abstract PluginInfo getInactivePlugin();

    public abstract PluginInfo getMissingPlugin();

    public abstract void updatePlugin(Context context);

    public abstract PluginInfo getOutdatedPlugin();

    public abstract void enableOptionalPlugin(Context context);

    public abstract PluginInfo getLegacyPlugin();

    public abstract PluginInfo getSecondaryPlugin();

    public abstract void installPlugin(Context context);
}
