package app.security;

import app.control2.PackageUtils;

public class SignatureVerifiers {
    /**
     * Accepts the certificate the platform package is signed with. Its hash is the one PackageUtils
     * has read from the package manager; until then nothing is accepted.
     */
    private static final SignatureVerifier PLATFORM = new SignatureVerifier() {
        @Override
        public boolean verify(String hash) {
            String expected = PackageUtils.getAppSignatureHash(null);
            return expected != null && expected.equals(hash);
        }
    };

    public static SignatureVerifier getDefault() {
        return PLATFORM;
    }
}
