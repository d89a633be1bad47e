package app.control;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.util.List;

import app.control2.PackageUtils;

/**
 * The control plugins the app knows: the default (AD1) plugin, a fixed package, and manufacturer
 * plugins, which are accepted by the certificate they are signed with.
 */
public class ControlAppRegistry
{
    /** Control plugins are packages below this prefix. */
    private static final String PLUGIN_PACKAGE_PREFIX = "com.nortetra.adcontrol.";

    public static final PluginInfo DEFAULT_APP =
            new PluginInfo("AD1", 1, PLUGIN_PACKAGE_PREFIX + "ad1", null, true, true);

    private static final SignedPlugin MANUFACTURER_APP = new SignedPlugin("manufacturer", 1, true, true);

    public static PluginInfo getDefaultApp()
    {
        return DEFAULT_APP;
    }

    /**
     * Returns the first installed plugin package other than the default one whose certificate the
     * manufacturer plugin accepts, named by its app label, or null.
     */
    public static PluginInfo findInstalledApp(PackageManager pm)
    {
        if(pm == null) return null;

        // fills the platform certificate hash the default verifier compares with
        PackageUtils.getAppSignatureHash(pm);

        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for(PackageInfo pi : packages)
        {
            String pkg = pi.packageName;
            if(pkg == null || !pkg.startsWith(PLUGIN_PACKAGE_PREFIX) || pkg.equals(DEFAULT_APP.packageName)) continue;

            Signature signature = PackageUtils.getSignatureCompat(pm, pkg);
            if(!MANUFACTURER_APP.matchesSignature(signature)) continue;

            String label = pkg;
            ApplicationInfo ai = pi.applicationInfo;
            if(ai != null)
            {
                CharSequence appLabel = pm.getApplicationLabel(ai);
                if(appLabel != null) label = appLabel.toString();
            }
            return new PluginInfo(label, MANUFACTURER_APP.versionCode, pkg, null,
                    MANUFACTURER_APP.feature, MANUFACTURER_APP.autoRegister);
        }
        return null;
    }
}
