/*
 * Checks that the apps behind a caller uid are signed with an accepted certificate, and reads
 * package signatures across platform levels. enforceUidPackage walks every package of the uid
 * through enforcePackage, which fetches the package signature and caches it per name until the
 * package's lastUpdateTime grows. It then hashes the signature with SHA-256 and lets a
 * SignatureVerifier accept or refuse the hex string; any refusal becomes a SecurityException.
 * enforceAppUid supplies a verifier that compares against the hash of the platform package
 * signature, which is kept in static fields once found.
 */
package app.control2;

import android.annotation.TargetApi;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ConcurrentHashMap;

import javax.security.cert.CertificateException;
import javax.security.cert.X509Certificate;

import apk.verifier.ApkParser;
import app.security.SignatureVerifier;

public class PackageUtils {

	/**
	 * Per-package cache record; its fields are overwritten in place when the package shows a newer
	 * update time.
	 */
	private static final class CacheEntry {
		public Signature signature;
		public long lastUpdateTime;

		CacheEntry(Signature signature, long lastUpdateTime) {
			this.signature = signature;
			this.lastUpdateTime = lastUpdateTime;
		}
	}

	/**
	 * Signature and hash of the first SYSTEM_PACKAGES entry that yields one. Both stay null until
	 * a lookup succeeds and are then reused without further queries.
	 */
	private static Signature cachedSignature;
	private static String cachedHash;

	/**
	 * Keyed by package name; nothing here removes entries, they are only refreshed.
	 */
	private static final ConcurrentHashMap<String, CacheEntry> signatureCache = new ConcurrentHashMap<>();

	public static void enforceUidAccess(PackageManager pm, SignatureVerifier sv, int uid) {
		enforceUidPackage(pm, sv, uid, null);
	}

	/**
	 * Passes only if every package sharing the uid passes enforcePackage and, when pkgContext is
	 * not null, one of them equals it. Example: a uid with packages a and b and pkgContext c
	 * checks both packages, then throws because c never matched. A failing signature on a throws
	 * before the context check is reached.
	 */
	public static void enforceUidPackage(PackageManager pm, SignatureVerifier sv, int uid, String pkgContext) {
		if (pm == null || sv == null) {
			throw new SecurityException("not authorized");
		}
		String[] names = pm.getPackagesForUid(uid);
		if (names == null || names.length < 1) {
			throw new SecurityException("not authorized (no packages for uid " + uid + ")");
		}
		boolean contextMatched = false;
		for (String pkgName : names) {
			if (pkgName == null) {
				throw new SecurityException("not authorized (null package for uid=" + uid + ")");
			}
			if (pkgContext != null && pkgContext.equals(pkgName)) {
				contextMatched = true;
			}
			enforcePackage(pm, sv, pkgName);
		}
		if (pkgContext != null && !contextMatched) {
			throw new SecurityException("not authorized (not allowed for pkg='" + pkgContext + "')");
		}
	}

	public static void verifyCaller(PackageManager pm, int uid) {
		enforceAppUid(pm, uid);
	}

	// Requires every package of the uid to be signed like the platform package.
	public static void enforceAppUid(PackageManager pm, int uid) {
		// Called for its side effect of filling cachedHash, which hashMatcher reads. If no
		// platform signature is found, cachedHash stays null and every package is refused.
		getAppSignatureHash(pm);
		enforceUidAccess(pm, hashMatcher, uid);
	}

	public static void enforcePackage(PackageManager pm, SignatureVerifier sv, String pkgName) {
		if (pm == null || sv == null) {
			throw new SecurityException("not authorized");
		}
		if (pkgName == null) {
			throw new SecurityException("not authorized" + " (null package)");
		}

		// The update time is fetched on every call, so a missing package throws even when it is
		// cached. The signature is re-read only when that time is strictly greater than the cached
		// one.
		CacheEntry entry = signatureCache.get(pkgName);
		long lastUpdateTime = getLastUpdateTime(pm, pkgName);
		if (entry != null) {
			if (lastUpdateTime > entry.lastUpdateTime) {
				entry.signature = requireSignature(pm, pkgName, "not authorized");
				entry.lastUpdateTime = lastUpdateTime;
			}
		} else {
			Signature signature = requireSignature(pm, pkgName, "not authorized");
			entry = new CacheEntry(signature, lastUpdateTime);
			signatureCache.put(pkgName, entry);
		}

		// The verifier judges the hex SHA-256 of the stored certificate bytes.
		String hash = getSignatureHash(entry.signature);
		boolean matches = sv.verify(hash);
		if (!matches) {
			throw new SecurityException("not authorized (signature mismatch for package='" + pkgName + ")");
		}
	}

	private static Signature requireSignature(PackageManager pm, String pkgName, String messagePrefix) {
		Signature signature = getSignature(pm, pkgName);
		if (signature == null) {
			throw new SecurityException(messagePrefix + " (null signature for package='" + pkgName+")");
		}
		return signature;
	}

	/**
	 * Turns a missing package into a SecurityException instead of NameNotFoundException, so
	 * callers see only authorization failures.
	 */
	private static long getLastUpdateTime(PackageManager pm, String pkgName) {
		try {
			PackageInfo pi = PackageUtils.getPackageInfo(pm, pkgName, 0);
			return pi.lastUpdateTime;
		} catch (PackageManager.NameNotFoundException e) {
			throw new SecurityException("package manager could not find name");
		}
	}

	/**
	 * Accepts only the platform signature hash. String.matches reads its argument as a regex, but
	 * an uppercase hex string has no special characters, so this acts as a whole-string equality
	 * test.
	 */
	private static final SignatureVerifier hashMatcher = new SignatureVerifier() {
		
		@Override
		public boolean verify(String hash) {
			String expected = cachedHash;
			if (expected == null) {
				return false;
			}
			return expected.matches(hash);
		}
	};

	public static Signature getSignature(PackageManager pm, String packageName) {
		if (pm == null || packageName == null) {
			return null;
		}
		// Below API 33 the certificate comes from verifying the installed APK; from 33 on, it
		// comes from the signing history.
		if (Build.VERSION.SDK_INT < 33) {
			return readApkSignature(pm, packageName);
		}
		return getLatestSigningSignature(pm, packageName);
	}

	@TargetApi(33)
	private static Signature getLatestSigningSignature(PackageManager pm, String packageName) {
		try {
			PackageInfo pi = PackageUtils.getPackageInfo(pm, packageName, PackageManager.GET_SIGNING_CERTIFICATES);
			if (pi != null && pi.signingInfo != null) {
				Signature[] history = pi.signingInfo.getSigningCertificateHistory();
				// The last history entry is the current signer when the key has been rotated; an
				// empty history gives null.
				return (history != null && history.length > 0) ? history[history.length - 1] : null;
			}
			return null;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	// Verifies the installed APK file and takes the certificate of its first signer.
	private static Signature readApkSignature(PackageManager pm, String packageName) {
		try {
			PackageInfo pi = PackageUtils.getPackageInfo(pm, packageName, 0);
			if (pi != null && pi.applicationInfo != null) {
				String apkPath = pi.applicationInfo.sourceDir;
				ApkParser apkParser = new ApkParser(new File(apkPath));
				var verifier = apkParser.createVerifier();
				var result = verifier.verify();
				
				// Schemes are tried in order: primary, secondary, fallback. Only the first
				// verified one is used, and if its first signer has errors the result is null
				// without trying the others. Any exception, such as an unreadable file, also gives
				// null.
				if (result.isVerifiedWithPrimaryScheme()) {
					var schemeSigners = result.getPrimarySchemeSigners();
					var signer = schemeSigners.get(0);
					if (!signer.hasErrors()) {
						var x509 = signer.getCertificate();
						byte[] encoded = x509.getEncoded();
						return new Signature(encoded);
					}
				} else if (result.isVerifiedWithSecondaryScheme()) {
					var schemeSigners = result.getSecondarySchemeSigners();
					var signer = schemeSigners.get(0);
					if (!signer.hasErrors()) {
						var x509 = signer.getCertificate();
						byte[] encoded = x509.getEncoded();
						return new Signature(encoded);
					}
				} else if (result.isVerifiedWithFallbackScheme()) {
					var schemeSigners = result.getFallbackSchemeSigners();
					var signer = schemeSigners.get(0);
					if (!signer.hasErrors()) {
						var x509 = signer.getCertificate();
						byte[] encoded = x509.getEncoded();
						return new Signature(encoded);
					}
				}
			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Tries each SYSTEM_PACKAGES name and caches the first signature found. A null result is not
	 * cached, so a later call tries again.
	 */
	public static Signature getAppSignature(PackageManager pm) {
		if (cachedSignature != null) {
			return cachedSignature;
		}
		if (pm != null) {
			for (String pkg : SYSTEM_PACKAGES) {
				Signature sig = getSignatureCompat(pm, pkg);
				if (sig != null) {
					cachedSignature = sig;
					return cachedSignature;
				}
			}
		}
		return null;
	}

	public static String getAppSignatureHash(PackageManager pm) {
		if (cachedHash != null) {
			return cachedHash;
		}
		if (pm != null) {
			Signature sig = getAppSignature(pm);
			String hash = sig != null ? getSignatureHash(sig) : null;
			if (hash != null) {
				cachedHash = hash;
				return cachedHash;
			}
		}
		return null;
	}

	public static PackageInfo getPackageInfo(PackageManager pm, String packageName, int flags) throws PackageManager.NameNotFoundException {
		// From API 33 the flags must be wrapped in PackageInfoFlags; below that, the int overload
		// is used.
		if (Build.VERSION.SDK_INT < 33) {
			return getPackageInfoLegacy(pm, packageName, flags);
		}
		return pm.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags));
	}

	private static PackageInfo getPackageInfoLegacy(PackageManager pm, String packageName, int flags) throws PackageManager.NameNotFoundException {
		return pm.getPackageInfo(packageName, flags);
	}

	public static Signature getSignatureCompat(PackageManager pm, String packageName) {
		if (pm == null || packageName == null) {
			return null;
		}
		// Before API 28 the legacy signatures array is used. Either path returns null unless
		// exactly one certificate is present, so a rotated key history also yields null.
		if (Build.VERSION.SDK_INT < 28) {
			return getLegacySignature(pm, packageName);
		}
		return getSingleSigningSignature(pm, packageName);
	}

	public static String getSignatureHash(Signature signature) {
		if (signature == null) {
			return null;
		}
		return sha256Hex(signature.toByteArray());
	}

	@TargetApi(28)
	private static Signature getSingleSigningSignature(PackageManager pm, String packageName) {
		try {
			PackageInfo pi = PackageUtils.getPackageInfo(pm, packageName, PackageManager.GET_SIGNING_CERTIFICATES);
			if (pi != null && pi.signingInfo != null) {
				Signature[] history = pi.signingInfo.getSigningCertificateHistory();
				return (history != null && history.length == 1) ? history[0] : null;
			}
			return null;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	private static Signature getLegacySignature(PackageManager pm, String packageName) {
		try {
			PackageInfo pi = PackageUtils.getPackageInfo(pm, packageName, PackageManager.GET_SIGNATURES);
			if (pi != null && pi.signatures != null) {
				return (pi.signatures.length == 1) ? pi.signatures[0] : null;
			}
			return null;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	private static X509Certificate parseCertificate(Signature signature) {
		if (signature == null) {
			return null;
		}
		try {
			return X509Certificate.getInstance(signature.toByteArray());
		} catch (CertificateException e) {
			// ignored
		}
		return null;
	}
	
	/**
	 * Returns null when the signature bytes do not parse as an X.509 certificate. The hash part is
	 * the same hex string that enforcePackage checks.
	 */
	public static String describeSignature(Signature signature) {
		if (signature != null) {
			X509Certificate cert = parseCertificate(signature);
			if (cert != null) {
				return "version=" + cert.getVersion() + " issuerDN='" + cert.getIssuerDN() + "' subjectDN='" +  cert.getSubjectDN() + "' hash='" + getSignatureHash(signature) + "'";
			}
		}
		return null;
	}

	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
	private static final String[] SYSTEM_PACKAGES = new String[]{"android"};

	/**
	 * Returns 64 uppercase hex characters, or null if SHA-256 is unavailable.
	 */
	private static String sha256Hex(byte[] data) {
		if (data == null) {
			return null;
		}
		String hex = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(data);
			hex = toHex(md.digest());
		} catch (NoSuchAlgorithmException ignore) {
		}
		return hex;
	}

	/**
	 * Each byte becomes two digits, high nibble first. Example: byte -85 masks to 171; 171 >>> 4
	 * is 10, giving A, and 171 & 15 is 11, giving B, so the pair is AB. The mask stops negative
	 * bytes from indexing below zero.
	 */
	private static String toHex(byte[] arg) {
		char[] hex = new char[arg.length * 2];
		for (int i = 0; i < arg.length; ++i) {
			int digi = ((int)arg[i]) & 255;
			hex[2 * i] = PackageUtils.HEX_DIGITS[digi >>> 4];
			hex[2 * i + 1] = PackageUtils.HEX_DIGITS[digi & 15];
		}
		return new String(hex);
	}
}
