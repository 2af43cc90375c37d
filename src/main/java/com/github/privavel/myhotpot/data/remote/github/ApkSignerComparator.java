/*
 * Checks that an update APK is signed by the same keys as the running app. verifySameSigner builds
 * a digest string for the installed package and another for the archive. For each, it asks
 * PackageManager for signer certificates, hashes each certificate's public key with SHA-256,
 * hex-encodes it and joins the results in signer order, so the same signers in another order give
 * a different string. The check applies only when the installed digest could be read. The public
 * static methods expose the per-signer and per-byte helpers.
 */
package com.github.privavel.myhotpot.data.remote.github;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;

import unnamed.BoundLambda;
import unnamed.SelectorLambda;

public final class ApkSignerComparator {
    public static final int $stable = 8;
    /**
     * Used for both the own-package lookup and archive parsing; its package name identifies the
     * installed app.
     */
    private final Context context;

    public ApkSignerComparator(Context context) {
        this.context = context;
    }

    // Entry points for the generated function objects that run the digest lambdas.
    public static CharSequence signatureDigest(ApkSignerComparator comparator, Signature signature) {
        return signerKeyDigest(comparator, signature);
    }

    public static CharSequence byteHex(byte value) {
        return formatByte(value);
    }

    /**
     * Both digests are recomputed on every call, the installed one first; nothing is cached
     * between calls, and the comparison ignores hex letter case.
     */
    public final void verifySameSigner(File apk) throws UpdateSignatureMismatch {
        String installed = installedSignerDigest();
        String candidate = this.archiveSignerDigest(apk);
        // Reject when the installed digest is known and the archive's digest is missing or differs.
        if (installed != null && installed.length() != 0
                && (candidate == null || candidate.length() == 0 || !candidate.equalsIgnoreCase(installed))) {
            throw new UpdateSignatureMismatch("\u66f4\u65b0\u5305\u7b7e\u540d\u4e0e\u672c\u673a\u5e94\u7528\u4e0d\u4e00\u81f4");
        }
    }

    private final String installedSignerDigest() {
        try {
            PackageManager packageManager = this.context.getPackageManager();
            PackageInfo packageInfo;
            // From API 33 the PackageInfoFlags overload is used, since the int-flag overload is
            // deprecated there.
            if (Build.VERSION.SDK_INT >= 33) {
                packageInfo = packageManager.getPackageInfo(this.context.getPackageName(),
                        PackageManager.PackageInfoFlags.of(getSignerFlags()));
            } else {
                packageInfo = packageManager.getPackageInfo(this.context.getPackageName(), getSignerFlags());
            }
            // There is no legacy fallback here, so a null SigningInfo on API 28+ gives a null
            // digest, which verifySameSigner treats as no installed signer to compare.
            return signerDigestOf(signaturesOf(packageInfo));
        } catch (Exception unused) {
            // Any lookup failure, such as the own package not being found, also yields null.
            return null;
        }
    }

    private final String archiveSignerDigest(File apk) {
        try {
            PackageManager packageManager = this.context.getPackageManager();
            PackageInfo packageInfo;
            if (Build.VERSION.SDK_INT >= 33) {
                // Below API 28 getSignerFlags is already 64, so the OR changes nothing; from 28 on
                // it gives 134217728 | 64 = 134217792, setting both flag bits.
                packageInfo = packageManager.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.PackageInfoFlags.of((long) (this.getSignerFlags() | 64)));
            } else {
                packageInfo = packageManager.getPackageArchiveInfo(apk.getAbsolutePath(), (getSignerFlags() | 64));
            }
            if (packageInfo != null) {
                String digest = signerDigestOf(signaturesOf(packageInfo));
                // Null here means signaturesOf found no signers or a certificate failed to digest.
                if (digest == null) {
                    // Fall back to the legacy signature list when no signing info is available.
                    Signature[] legacySigners = this.legacySignaturesOf(packageInfo);
                    if (legacySigners != null) {
                        return this.signerDigestOf(legacySigners);
                    }
                    return null;
                }
                return digest;
            }
        } catch (Exception unused) {
        }
        // Reached when the archive cannot be parsed or the lookup throws.
        return null;
    }

    @SuppressWarnings("deprecation")
    private final Signature[] legacySignaturesOf(PackageInfo packageInfo) {
        return packageInfo.signatures;
    }

    private final Signature[] signaturesOf(PackageInfo packageInfo) {
        if (Build.VERSION.SDK_INT >= 28) {
            SigningInfo signingInfo = packageInfo.signingInfo;
            // A missing SigningInfo yields null, which signerDigestOf turns into a null digest.
            return signingInfo != null ? signingInfo.getApkContentsSigners() : (Signature[]) null;
        }
        return this.legacySignaturesOf(packageInfo);
    }

    private final String signerDigestOf(Signature[] signatures) {
        try {
            if (signatures != null && signatures.length != 0) {
                // Limit -1 disables truncation, so the "..." marker is never used and every
                // signer's digest is included.
                return ArraysKt.joinToString(signatures, "", "", "", -1, "...", (Function1) new BoundLambda(this, (byte) 9));
            }
        } catch (Exception unused) {
        }
        // Covers null or empty arrays and any certificate or digest exception alike.
        return null;
    }

    /**
     * API 28 and later use a different flag value from older releases; callers pass it unchanged
     * or combined with 64.
     */
    private final int getSignerFlags() {
        if (Build.VERSION.SDK_INT >= 28) {
            return 134217728;
        }
        return 64;
    }

    // Hex of the SHA-256 digest of the signer certificate's public key.
    private static final CharSequence signerKeyDigest(ApkSignerComparator comparator, Signature signature) {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("");
            byte[] byteArray = signature.toByteArray();
            Certificate certificate = factory.generateCertificate(new ByteArrayInputStream(byteArray));
            X509Certificate x509Certificate = (X509Certificate) certificate;
            // Hashing the public key rather than the whole certificate means a re-issued
            // certificate with the same key gives the same digest.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(x509Certificate.getPublicKey().getEncoded());
            return comparator.hexOf(digest);
        } catch (Throwable thrown) {
            // The Throwable is rethrown unchanged, so checked certificate or algorithm exceptions
            // escape undeclared and are caught by signerDigestOf.
            throw rethrow(thrown);
        }
    }

    private final String hexOf(byte[] bytes) {
        // Limit -1 keeps every byte of the 32-byte SHA-256 digest passed in by signerKeyDigest.
        return ArraysKt.joinToString(bytes, "", "", "", -1, "...", (Function1) new SelectorLambda((byte) 27));
    }

    private static final CharSequence formatByte(byte byteValue) {
        // Masking with 255 turns the signed byte into 0..255, so (byte) -1 becomes 255 and is not
        // formatted with a minus sign.
        int it = byteValue & 255;
        Object[] args = {it};
        String hex = String.format("", Arrays.copyOf(args, 1));
        return (CharSequence) hex;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the original Throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
