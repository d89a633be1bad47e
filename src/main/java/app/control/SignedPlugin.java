/*
 * Plugin whose signature check hashes the given signature to hex via PackageUtils and accepts it
 * only if the default SignatureVerifier does; a null signature or null hash is rejected.
 */
package app.control;

import android.content.pm.Signature;

import app.control2.PackageUtils;
import app.security.SignatureVerifier;
import app.security.SignatureVerifiers;

public class SignedPlugin extends PluginInfo
{
    private final SignatureVerifier verifier;

    public SignedPlugin(String name, long versionCode, boolean feature, boolean autoRegister)
    {
        super(name, versionCode, null, null, feature, autoRegister);
        verifier = SignatureVerifiers.getDefault();
    }

    @Override
    public boolean matchesSignature(Signature signature)
    {
        if(signature == null) return false;
        String shaHex = PackageUtils.getSignatureHash(signature);
        if(shaHex == null) return false;
        return verifier.verify(shaHex);
    }
}
