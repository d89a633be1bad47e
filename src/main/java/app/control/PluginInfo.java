package app.control;

import android.content.pm.Signature;

import app.control2.PackageUtils;

/**
 * Describes a control plugin app: its package, the lowest version code the app works with and the
 * certificate it must be signed with.
 */
public class PluginInfo
{
    public final String name;
    public final long versionCode;
    public final String packageName;
    /** Uppercase hex SHA-256 of the signing certificate; null accepts no certificate. */
    public final String signatureHash;
    public final boolean feature;
    public final boolean autoRegister;

    public PluginInfo(String name, long versionCode, String packageName, String signatureHash,
                      boolean feature, boolean autoRegister)
    {
        this.name = name;
        this.versionCode = versionCode;
        this.packageName = packageName;
        this.signatureHash = signatureHash;
        this.feature = feature;
        this.autoRegister = autoRegister;
    }

    public String getId()
    {
        return packageName != null ? packageName : name;
    }

    public String getName()
    {
        return name;
    }

    public boolean matchesSignature(Signature signature)
    {
        if(signature == null || signatureHash == null) return false;
        return signatureHash.equals(PackageUtils.getSignatureHash(signature));
    }
}
