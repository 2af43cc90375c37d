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

import unnamed.AppIntrinsics;
import unnamed.EnumerationIterator;
import unnamed.FilteredSequence;
import unnamed.KotlinRuntime;
import unnamed.LocaleStrings;
import unnamed.MappedSequence;
import unnamed.SelectorLambda;
import unnamed.SequenceOps;
import unnamed.StringUtilsKt;

public final class ApkArchiveInspector {
    public static final int $stable = 8;
    private final PackageManager packageManager;

    public ApkArchiveInspector(Context context) {
        PackageManager packageManager = context.getPackageManager();
        this.packageManager = packageManager;
    }

    // Entry points for the generated function objects that run the inspect lambdas.
    public static String libraryNameOf(List it) {
        return inspect$lambda$0$2(it);
    }

    public static List entryPathSegments(ZipEntry it) {
        return inspect$lambda$0$0(it);
    }

    public static boolean isNativeLibraryEntry(List it) {
        return inspect$lambda$0$1(it);
    }

    public final ApkArchiveMetadata inspect(File apk) {
        boolean isFile = apk.isFile();
        if (!isFile || !apk.canRead()) {
            return null;
        }
        // Only archives between 1 byte and 512 MiB are inspected.
        long length = apk.length();
        if (1 > length || length >= 0x20000001L) {
            return null;
        }
        PackageInfo packageArchiveInfo = packageManager.getPackageArchiveInfo(apk.getAbsolutePath(), 0);
        if (packageArchiveInfo == null) {
            return null;
        }
        long versionCode;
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
                MappedSequence segments = SequenceOps.map(SequenceOps.asSequence(new EnumerationIterator(entries)),
                        new SelectorLambda((byte) 24));
                SelectorLambda nativeLibraryFilter = new SelectorLambda((byte) 25);
                abis = SequenceOps.toSet(SequenceOps.map(new FilteredSequence(segments, true, nativeLibraryFilter),
                        new SelectorLambda((byte) 26)));
            } catch (Throwable failure) {
                try {
                    throw failure;
                } catch (Throwable rethrown) {
                    KotlinRuntime.closeFinally(zipFile, failure);
                    throw rethrown;
                }
            }
            zipFile.close();
        } catch (Exception unused) {
            return null;
        }
        String packageName = packageArchiveInfo.packageName;
        long archiveSize = apk.length();
        ApplicationInfo applicationInfo = packageArchiveInfo.applicationInfo;
        return new ApkArchiveMetadata(packageName, versionCode, packageArchiveInfo.versionName, abis, archiveSize, applicationInfo != null ? Integer.valueOf(applicationInfo.minSdkVersion) : (Integer) null);
    }

    private static final List inspect$lambda$0$0(ZipEntry it) {
        String name = it.getName();
        return StringUtilsKt.split(name, new char[]{}, 0, 6);
    }

    private static final boolean inspect$lambda$0$1(List it) {
        return it.size() >= 3 && AppIntrinsics.areEqual(it.get(0), "lib") && !StringUtilsKt.isBlank((CharSequence) it.get(1));
    }

    private static final String inspect$lambda$0$2(List it) {
        String directory = (String) it.get(1);
        Locale locale = Locale.ROOT;
        return LocaleStrings.lowercase(locale, directory, locale);
    }
}
