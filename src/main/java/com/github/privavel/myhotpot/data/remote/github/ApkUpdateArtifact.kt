/*
 * Pairs a downloaded update APK file with its inspected archive metadata.
 */
package com.github.privavel.myhotpot.data.remote.github

import java.io.File

internal data class ApkUpdateArtifact(
    val file: File,
    val metadata: ApkArchiveMetadata
)
