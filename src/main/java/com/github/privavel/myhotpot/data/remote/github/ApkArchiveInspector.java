/*
 * Reads an APK file's package identity and native-library directory names without installing it.
 * inspect first rejects unreadable files and sizes outside a fixed range. It then asks
 * PackageManager to parse the archive, and opens the same file as a ZIP to collect lower-cased
 * directory names from entries under lib. Both results are combined into one ApkArchiveMetadata.
 * Parse, ZIP and I/O exceptions yield null rather than propagating, and the three public static
 * methods expose the private entry-path helpers.
 */
package com.github.privavel.myhotpot.data.remote.github;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;
import unnamed.SelectorLambda;

public final class ApkArchiveInspector {
    public static final int $stable = 8;
    /**
     * Taken from the context once at construction and reused by every inspect call.
     */
    private final PackageManager packageManager;

    public ApkArchiveInspector(Context context) {
        this.packageManager = context.getPackageManager();
    }

    // Entry points for the generated function objects that run the inspect lambdas.
    public static String libraryNameOf(List it) {
        return abiDirectoryName(it);
    }

    public static List entryPathSegments(ZipEntry it) {
        return splitEntryName(it);
    }

    public static boolean isNativeLibraryEntry(List it) {
        return isUnderLibDirectory(it);
    }

    public final ApkArchiveMetadata inspect(File apk) {
        boolean isFile = apk.isFile();
        if (!isFile || !apk.canRead()) {
            return null;
        }
        // Only archives between 1 byte and 512 MiB are inspected.
        long length = apk.length();
        // The upper bound excludes 0x20000001, so an archive of exactly 536870912 bytes is
        // accepted and one byte more is rejected; a 0-byte file fails the first test.
        if (1 > length || length >= 0x20000001L) {
            return null;
        }
        // Flags 0 requests only basic package fields; a null result means the platform could not
        // parse the file as a package, so no ZIP work is done.
        PackageInfo packageArchiveInfo = packageManager.getPackageArchiveInfo(apk.getAbsolutePath(), 0);
        if (packageArchiveInfo == null) {
            return null;
        }
        long versionCode;
        // getLongVersionCode exists from API 28; older releases only have the int versionCode,
        // which is widened here.
        if (Build.VERSION.SDK_INT >= 28) {
            versionCode = packageArchiveInfo.getLongVersionCode();
        } else {
            versionCode = (long) packageArchiveInfo.versionCode;
        }
        Set abis;
        try {
            final ZipFile zipFile = new ZipFile(apk);
            try {
                // Collect the lower-cased directory names found under lib/ in the archive.
                Enumeration entries = zipFile.entries();
                Sequence segments = SequencesKt.map(SequencesKt.asSequence(CollectionsKt.iterator(entries)),
                        new SelectorLambda((byte) 24));
                Function1 nativeLibraryFilter = new SelectorLambda((byte) 25);
                abis = SequencesKt.toSet(SequencesKt.map(SequencesKt.filter(segments, nativeLibraryFilter),
                        new SelectorLambda((byte) 26)));
            } catch (Throwable failure) {
                try {
                    throw failure;
                } catch (Throwable rethrown) {
                    // closeFinally closes the archive and attaches any close failure to the
                    // original one before it is rethrown to the outer catch.
                    CloseableKt.closeFinally(zipFile, failure);
                    throw rethrown;
                }
            }
            // Closed only after toSet has consumed the whole sequence, because the sequence reads
            // entries lazily from the open archive.
            zipFile.close();
        } catch (Exception unused) {
            // Open, iteration and close failures all end here, so a corrupt ZIP never produces
            // partial ABI data.
            return null;
        }
        String packageName = packageArchiveInfo.packageName;
        long archiveSize = apk.length();
        ApplicationInfo applicationInfo = packageArchiveInfo.applicationInfo;
        // minSdkVersion is null when the parsed package carries no ApplicationInfo.
        return new ApkArchiveMetadata(packageName, versionCode, packageArchiveInfo.versionName, abis, archiveSize, applicationInfo != null ? Integer.valueOf(applicationInfo.minSdkVersion) : (Integer) null);
    }

    private static final List splitEntryName(ZipEntry it) {
        String name = it.getName();
        // split with limit 0 returns every segment, including empty ones.
        return StringsKt.split(name, new char[]{}, false, 0);
    }

    private static final boolean isUnderLibDirectory(List it) {
        // Needs at least three segments, so an entry with only lib and one more segment is
        // skipped; the second segment must also be non-blank.
        return it.size() >= 3 && Intrinsics.areEqual(it.get(0), "lib") && !StringsKt.isBlank((CharSequence) it.get(1));
    }

    private static final String abiDirectoryName(List it) {
        String directory = (String) it.get(1);
        return directory.toLowerCase(Locale.ROOT);
    }
}
