package apk.verifier;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Reads the signers of an APK file. The primary and secondary schemes are the APK signing block
 * schemes (v3, v2), which this parser does not read: an APK is reported verified only through the
 * fallback scheme, the JAR signature (v1), checked by java.util.jar.
 */
public class ApkParser {
    private final File apkFile;

    public ApkParser(File apkFile) {
        this.apkFile = apkFile;
    }

    public Verifier createVerifier() {
        return new Verifier();
    }

    public class Verifier {
        /**
         * Reads every entry, which makes JarFile check its digest against the signed manifest;
         * a tampered entry throws SecurityException.
         */
        public Result verify() throws IOException {
            List<Signer> signers = new ArrayList<>();
            try (JarFile jar = new JarFile(apkFile, true)) {
                X509Certificate first = null;
                boolean errors = false;
                boolean signedEntries = false;
                byte[] buffer = new byte[8192];
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    JarEntry entry = entries.nextElement();
                    if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                        continue;
                    }
                    try (InputStream in = jar.getInputStream(entry)) {
                        while (in.read(buffer) != -1) {
                            // read to the end to verify
                        }
                    } catch (SecurityException e) {
                        errors = true;
                        continue;
                    }
                    Certificate[] certs = entry.getCertificates();
                    // Every entry must be signed, and by the same first certificate.
                    if (certs == null || certs.length == 0 || !(certs[0] instanceof X509Certificate)) {
                        errors = true;
                        continue;
                    }
                    signedEntries = true;
                    if (first == null) {
                        first = (X509Certificate) certs[0];
                    } else if (!first.equals(certs[0])) {
                        errors = true;
                    }
                }
                if (signedEntries) {
                    signers.add(new Signer(first, errors));
                }
            }
            return new Result(signers);
        }
    }

    public static class Result {
        private final List<Signer> fallbackSigners;

        Result(List<Signer> fallbackSigners) {
            this.fallbackSigners = fallbackSigners;
        }

        public boolean isVerifiedWithPrimaryScheme() {
            return false;
        }

        public boolean isVerifiedWithSecondaryScheme() {
            return false;
        }

        public boolean isVerifiedWithFallbackScheme() {
            return !fallbackSigners.isEmpty();
        }

        public List<Signer> getPrimarySchemeSigners() {
            return Collections.emptyList();
        }

        public List<Signer> getSecondarySchemeSigners() {
            return Collections.emptyList();
        }

        public List<Signer> getFallbackSchemeSigners() {
            return fallbackSigners;
        }
    }

    public static class Signer {
        private final X509Certificate certificate;
        private final boolean errors;

        Signer(X509Certificate certificate, boolean errors) {
            this.certificate = certificate;
            this.errors = errors;
        }

        public boolean hasErrors() {
            return errors;
        }

        public X509Certificate getCertificate() {
            return certificate;
        }
    }
}
