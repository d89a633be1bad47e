package control;

import android.view.InputEvent;

/**
 * Injects through the plugin while plugins are enabled and it succeeds, otherwise through Knox.
 */
public class CombinedInjector implements InjectorBackend {
    private final PluginInjector pluginInjector;
    private final KnoxInjector knoxInjector;
    private volatile boolean pluginsEnabled = true;

    public CombinedInjector(PluginInjector pluginInjector, KnoxInjector knoxInjector) {
        this.pluginInjector = pluginInjector;
        this.knoxInjector = knoxInjector;
    }

    public void setPluginsEnabled(boolean enabled) {
        pluginsEnabled = enabled;
    }

    @Override
    public boolean injectEvent(InputEvent event) {
        if (pluginsEnabled && pluginInjector.injectEvent(event)) {
            return true;
        }
        return knoxInjector.injectEvent(event);
    }
}
