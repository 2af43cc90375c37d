/*
 * Checks an APK's metadata against the running app, the device and an optional release record
 * before it is installed. The checks run in a fixed order, and the first one that fails returns a
 * false result with a Chinese message. Only when every check passes is the result true.
 */
package com.github.privavel.myhotpot.data.remote.github

import android.os.Build
import java.util.Locale

internal object ApkInstallValidator {
    /**
     * Upper size limit of 512 MiB, which is 536,870,912 bytes.
     */
    private const val MAX_APK_SIZE_BYTES = 512L * 1024L * 1024L

    fun validate(
        metadata: ApkArchiveMetadata,
        packageName: String,
        currentVersionCode: Long,
        primaryAbi: String?,
        releaseVersionName: String? = null,
        releaseFileSize: Long? = null,
        declaredAbis: List<String> = listOfNotNull(primaryAbi)
    ): ApkValidationResult {
        // The range starts at 1, so a zero-byte file is rejected too.
        if (metadata.fileSizeBytes !in 1..MAX_APK_SIZE_BYTES) {
            return ApkValidationResult(false, "APK 文件大小无效")
        }
        if (releaseFileSize != null && metadata.fileSizeBytes != releaseFileSize) {
            return ApkValidationResult(false, "APK 文件大小与 Release 记录不一致")
        }
        if (metadata.packageName != packageName) {
            return ApkValidationResult(false, "APK 包名与当前应用不一致")
        }
        // A missing minSdk counts as 0, so it always passes this check.
        if ((metadata.minSdk ?: 0) > Build.VERSION.SDK_INT) {
            return ApkValidationResult(false, "APK 要求更高的 Android 版本")
        }
        // An equal versionCode is rejected; only a strictly newer build passes.
        if (metadata.versionCode <= currentVersionCode) {
            return ApkValidationResult(false, "APK 版本不是更新版本")
        }
        val apkVersionName = metadata.versionName?.trim().orEmpty()
        if (apkVersionName.isEmpty() || !GitHubPayloads.isValidVersion(apkVersionName)) {
            return ApkValidationResult(false, "APK versionName 无效")
        }
        // Skipped when no release version is given; a compare result of 0 means the versions are
        // equal.
        if (releaseVersionName != null &&
            (!GitHubPayloads.isValidVersion(releaseVersionName) ||
                GitHubModelsKt.compareAppVersions(apkVersionName, releaseVersionName) != 0)
        ) {
            return ApkValidationResult(false, "APK versionName 与 Release 版本不一致")
        }
        val apkAbis = metadata.abis.map { it.lowercase(Locale.ROOT) }.toSet()
        // An empty ABI set fails here too, as does a two-ABI APK.
        if (apkAbis.size != 1) {
            return ApkValidationResult(false, "APK 必须是单 ABI 安装包")
        }
        // By default declaredAbis already holds primaryAbi, so toSet removes the duplicate;
        // lowercasing lets "ARM64-V8A" match "arm64-v8a".
        val supportedAbis = (listOfNotNull(primaryAbi) + declaredAbis)
            .map { it.lowercase(Locale.ROOT) }
        if (supportedAbis.toSet().intersect(apkAbis).isEmpty()) {
            return ApkValidationResult(false, "APK 不兼容当前设备 ABI")
        }
        return ApkValidationResult(true)
    }
}
