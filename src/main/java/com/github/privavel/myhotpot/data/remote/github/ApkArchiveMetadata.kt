/*
 * Holds what was read from an APK archive, for checking before install.
 */
package com.github.privavel.myhotpot.data.remote.github

data class ApkArchiveMetadata(
    val packageName: String,
    val versionCode: Long,
    val versionName: String?,
    val abis: Set<String> = emptySet(),
    val fileSizeBytes: Long,
    val minSdk: Int? = null
)
