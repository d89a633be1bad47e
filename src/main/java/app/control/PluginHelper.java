/*
 * Answers install, permission and update questions for one plugin package and steers the user
 * toward installing or enabling it. Every query first returns null or false when JniAdExt reports
 * plugins disabled or no PackageManager was obtained, then checks the package through AppUtils.
 * The registry's default app also needs its accessibility service enabled before it counts as
 * enabled. promptInstall and promptUpdate both end in promptManualInstall, which opens a store
 * page or download URL and falls back to a toast naming the package.
 */
package app.control;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.nortetra.anydeskandroid.AccessibilityChecker;
import com.nortetra.anydeskandroid.AllPackagesConsent;
import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroid.PlatformSupport;
import com.nortetra.jni.JniAdExt;
import com.nortetra.jnilib.Logging;

public class PluginHelper
{
    private final Logging log = new Logging("PluginHelper");
    private final Context context;
    private final PackageManager pm;
    private final PluginInfo plugin;

    public PluginHelper(Context context, PluginInfo plugin)
    {
        this.context = context;
        this.plugin = plugin;
        pm = context.getPackageManager();
    }

    /**
     * With update false an installed package needs no prompt; update true skips that check so an
     * outdated install still reaches the store. Only the default app tries the market page first;
     * otherwise a URL from JniAdExt is opened, looked up by download source on unsupported
     * platforms.
     */
    private void promptManualInstall(Context context, PackageManager pm, PluginInfo plugin, boolean update)
    {
        if(!update && AppUtils.isPackageInstalled(pm, plugin.packageName)) return;

        String packageName = plugin.packageName;

        boolean hasUrl = false;
        if(PlatformSupport.isSupported())
        {
            // try to open the market page of the default app directly
            if(plugin == ControlAppRegistry.DEFAULT_APP && AppUtils.openMarketPage(context, packageName)) return;

            // open the download link
            String url = JniAdExt.getUrl("ad.plugin.download.google_play.needs_review_by_legal.href");
            hasUrl = hasPlugin(context, url);
        }
        else
        {
            hasUrl = hasPlugin(context, PlatformSupport.lookup(JniAdExt.getDownloadSource(),
                    packageName));
        }

        if(!hasUrl)
        {
            // The short name is the text after the last dot: "x.y.viewer" gives "viewer", a name
            // without dots stays whole since lastIndexOf returns -1, and a trailing dot gives an
            // empty string, so the full name is used.
            int dot = packageName.lastIndexOf('.');
            String shortName = packageName.substring(dot + 1);
            if(shortName.isEmpty()) shortName = packageName;

            String format = JniAdExt.getTranslation("ad.menu.install.manual.msg.android");
            AppUtils.showLongToast(context, String.format(format, shortName));
        }
    }

    /**
     * Reports whether the URL was opened, trying a custom tab before the fallback opener; a null
     * or empty URL opens nothing.
     */
    private boolean hasPlugin(Context context, String url)
    {
        if(TextUtils.isEmpty(url)) return false;

        if(AppUtils.openCustomTab(context, url)) return true;
        return AppUtils.openUrlWithFallback(context, url, false);
    }

    /**
     * Does nothing unless activation is pending; if the package's own accessibility settings
     * cannot be opened, a toast explains and the general settings open instead.
     */
    public void enableAccessibility(Context context)
    {
        if(!isActivationPending()) return;
        if(AppUtils.openAccessibilitySettings(context, plugin.packageName, log)) return;

        AppUtils.showLongToast(context, JniAdExt.getTranslation("ad.menu.install.android.acc_service.error"));
        AppUtils.openGeneralSettings(context, log);
    }

    public void promptInstall(Context context)
    {
        if(!JniAdExt.arePluginsEnabled()) return;
        if(pm == null) return;
        if(plugin == null) return;
        promptManualInstall(context, pm, plugin, false);
    }

    public PluginInfo getUsablePlugin()
    {
        if(!JniAdExt.arePluginsEnabled()) return null;
        if(pm == null) return null;
        // A plugin is usable only when installed and AppUtils reports battery optimization enabled
        // for it.
        if(plugin != null && AppUtils.isPackageInstalled(pm, plugin.packageName)
                && AppUtils.isBatteryOptimizationEnabled(context, plugin.packageName))
        {
            return plugin;
        }
        return null;
    }

    public boolean isEnabled(ControlServiceConnection connection)
    {
        if(connection == null) return false;

        // Both conditions are evaluated, so a disconnected plugin lacking permission logs both
        // reasons.
        boolean enabled = true;
        String name = "plugin " + plugin.getName();

        if(!connection.isConnected())
        {
            log.info(name + " disabled: no connection");
            enabled = false;
        }
        if(isActivationPending())
        {
            log.info(name + " disabled: no permission");
            enabled = false;
        }

        if(enabled) log.info(name + " enabled.");
        return enabled;
    }

    public boolean isActivationPending()
    {
        if(!JniAdExt.arePluginsEnabled()) return false;
        if(pm == null) return false;
        // Only the default app needs an accessibility grant; pending means installed but its
        // service not yet enabled.
        if(plugin != ControlAppRegistry.DEFAULT_APP) return false;

        return AppUtils.isPackageInstalled(pm, plugin.packageName)
                && !AccessibilityChecker.isAccessibilityServiceEnabled(context, plugin.packageName, log);
    }

    public PluginInfo getEnabledPlugin()
    {
        if(!JniAdExt.arePluginsEnabled()) return null;
        if(pm == null) return null;
        if(plugin == null) return null;
        boolean enabled = AppUtils.isPackageInstalled(pm, plugin.packageName);
        enabled = enabled && (plugin != ControlAppRegistry.DEFAULT_APP
                             || AccessibilityChecker.isAccessibilityServiceEnabled(context, plugin.packageName, log));

        enabled = enabled && !AllPackagesConsent.needsConsent();
        return (enabled) ? plugin : null;
    }

    public PluginInfo getMissingPlugin()
    {
        if(!JniAdExt.arePluginsEnabled()) return null;
        if(pm == null) return null;
        if(plugin == null) return null;
        return !AppUtils.isPackageInstalled(pm, plugin.packageName) ? plugin : null;
    }

    public PluginInfo getOutdatedPlugin()
    {
        if(!JniAdExt.arePluginsEnabled()) return null;
        if(pm == null) return null;
        if(plugin == null) return null;

        // A negative installed version code yields null, as does one at or above the required
        // code; installed 40 against required 42 returns the plugin.
        long versionCode = AppUtils.getPackageVersionCode(pm, plugin.packageName);
        if(versionCode < 0 || versionCode >= plugin.versionCode) return null;

        log.info("plugin " + plugin.packageName + " " + versionCode + " needs update to " + plugin.versionCode);
        return plugin;
    }

    public void promptUpdate(Context context)
    {
        if(getOutdatedPlugin() == null) return;
        promptManualInstall(context, pm, plugin, true);
    }
}
