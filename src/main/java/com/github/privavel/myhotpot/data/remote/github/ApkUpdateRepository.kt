/*
 * Downloads an update APK described by a GitHub asset and returns it only after it passes the
 * size, content type, SHA-256, archive, install-rule and signer checks. downloadAndValidate first
 * rejects a bad asset and then tries each route candidate in order. For each route it calls
 * downloadCandidate and validates the resulting file before accepting it. downloadCandidate
 * streams into a dot-prefixed .part file in the cache "updates" directory and moves it into place
 * only when the bytes are complete. discard deletes only files lying directly in that directory.
 */
package com.github.privavel.myhotpot.data.remote.github

import android.content.Context
import android.os.Build
import com.github.privavel.myhotpot.core.model.MyHotpotFailure
import java.io.File
import java.io.IOException
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.security.MessageDigest
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

internal class ApkUpdateRepository(
    private val context: Context,
    private val httpClient: OkHttpClient,
    private val routeSelector: GitHubRouteSelector,
    private val archiveInspector: ApkArchiveInspector,
    private val signerComparator: ApkSignerComparator
) {
    suspend fun downloadAndValidate(
        asset: GitHubAsset,
        expectedReleaseVersion: String? = null,
        onProgress: (Float?) -> Unit = {}
    ): ApkUpdateArtifact = withContext(Dispatchers.IO) {
        val initialUrl = asset.downloadUrl.trim().toHttpUrlOrNull()
        val declaredSize = asset.size
        // The URL must parse and be allowed, the size must be 1 byte to 512 MiB (536,870,912), and
        // the digest must be absent or normalize to SHA-256. The lower bound also keeps the
        // progress division in downloadCandidate off zero.
        if (
            !(initialUrl != null &&
                GitHubRouteSelector.isAllowedAssetUrl(initialUrl) &&
                declaredSize in 1..536_870_912L &&
                (asset.digest == null || GitHubPayloads.normalizeSha256(asset.digest) != null))
        ) {
            throw MyHotpotFailure.InvalidPayload("更新 APK 信息无效")
        }
        val abis = Build.SUPPORTED_ABIS
        val apiLevel = Build.VERSION.SDK_INT
        // With a one-item list, the selector returns this same asset only when it fits the
        // device's ABIs and SDK level, so any other result rejects it.
        if (
            GitHubPayloads.selectCompatibleApk(
                assets = listOf(asset),
                packageName = "com.github.privavel.myhotpot",
                abis = abis.toList(),
                sdkInt = apiLevel
            ) != asset
        ) {
            throw MyHotpotFailure.InvalidPayload("更新 APK ABI 与当前设备不匹配")
        }
        val candidates = routeSelector.orderedCandidates(asset.downloadUrl)
        if (candidates.isEmpty()) throw MyHotpotFailure.Network("更新 APK 线路不可用")
        val directory = File(context.cacheDir, UPDATE_DIRECTORY)
        if (!directory.exists() && !directory.mkdirs() || !directory.isDirectory) {
            throw MyHotpotFailure.LocalData("更新临时目录不可用")
        }
        // Remove leftover partial downloads from earlier attempts.
        directory.listFiles { _, name -> name.endsWith(".part") }?.forEach(File::delete)
        var lastFailure: MyHotpotFailure? = null
        for (candidate in candidates) {
            var downloaded: File? = null
            try {
                // Null marks progress as indeterminate while each new route starts.
                onProgress(null)
                val file = downloadCandidate(
                    candidate = candidate,
                    asset = asset,
                    directory = directory,
                    onProgress = onProgress
                )
                downloaded = file
                // The file is accepted only after the archive parses, the install rules pass for
                // package, version code, primary ABI (first of SUPPORTED_ABIS), release version
                // and size, and signerComparator throws nothing.
                val metadata = archiveInspector.inspect(file)
                    ?: throw MyHotpotFailure.InvalidPayload("更新 APK 包格式无效")
                val result = ApkInstallValidator.validate(
                    metadata = metadata,
                    packageName = "com.github.privavel.myhotpot",
                    currentVersionCode = 6L,
                    primaryAbi = abis.first(),
                    releaseVersionName = expectedReleaseVersion,
                    releaseFileSize = asset.size,
                    declaredAbis = abis.toList()
                )
                if (!result.valid) throw MyHotpotFailure.InvalidPayload(result.reason ?: "更新 APK 校验失败")
                signerComparator.verifySameSigner(file)
                return@withContext ApkUpdateArtifact(file, metadata)
            } catch (exception: CancellationException) {
                downloaded?.delete()
                throw exception
            } catch (exception: UpdateSignatureMismatch) {
                downloaded?.delete()
                throw exception
            } catch (exception: MyHotpotFailure) {
                downloaded?.delete()
                lastFailure = exception
            } catch (exception: IOException) {
                downloaded?.delete()
                lastFailure = MyHotpotFailure.Network("更新 APK 下载失败", exception)
            } catch (exception: Exception) {
                downloaded?.delete()
                lastFailure = MyHotpotFailure.InvalidPayload("更新 APK 校验失败")
            }
        }
        throw lastFailure ?: MyHotpotFailure.Network("更新 APK 暂不可用")
    }

    /**
     * Streams one route's response into a .part file while counting and hashing the bytes, then
     * moves it to a uniquely named .apk that the caller must delete if it is rejected. The finally
     * block removes the .part file on every exit.
     */
    @Suppress("TooGenericExceptionCaught")
    private fun downloadCandidate(
        candidate: GitHubRouteCandidate,
        asset: GitHubAsset,
        directory: File,
        onProgress: (Float?) -> Unit
    ): File {
        val artifact = File(directory, artifactFileName(asset))
        // The dot prefix and .part suffix match the cleanup filter in downloadAndValidate, and the
        // UUID keeps repeated attempts from sharing a file.
        val partialFile = File(
            directory,
            ".${artifact.name}.${UUID.randomUUID()}.part"
        )
        partialFile.delete()
        try {
            val request = Request.Builder()
                .url(candidate.url)
                .header(
                    "Accept",
                    "application/vnd.android.package-archive, application/octet-stream"
                )
                .header("User-Agent", "myHotpot/0.3.6")
                .get()
                .build()
            httpClient.executeGitHubRequest(request).use { response ->
                if (!response.isSuccessful) throw MyHotpotFailure.Network("更新 APK 线路不可用")
                val body = response.body ?: throw MyHotpotFailure.InvalidPayload("更新 APK 响应为空")
                val declaredBytes = body.contentLength()
                // contentLength is -1 when it is unknown, which skips the exact-size check here
                // and leaves it to the byte count below.
                if (declaredBytes > 536_870_912L || declaredBytes >= 0L && declaredBytes != asset.size) {
                    throw MyHotpotFailure.InvalidPayload("更新 APK 大小校验失败")
                }
                // Parameters and case are dropped first, so "Application/Octet-Stream; charset=x"
                // compares as "application/octet-stream".
                val contentType = response.header("Content-Type")
                    ?.substringBefore(';')
                    ?.trim()
                    ?.lowercase(Locale.ROOT)
                if (contentType !in GitHubRouteSelector.ACCEPTED_APK_CONTENT_TYPES) {
                    throw MyHotpotFailure.InvalidPayload("更新 APK 响应类型异常")
                }
                val digest = MessageDigest.getInstance("SHA-256")
                var downloadedBytes = 0L
                var lastProgressPercent = -1
                partialFile.outputStream().use { output ->
                    body.byteStream().use { input ->
                        val buffer = ByteArray(COPY_BUFFER_SIZE)
                        while (true) {
                            val bytes = input.read(buffer)
                            if (bytes < 0) break
                            if (bytes == 0) continue
                            downloadedBytes += bytes.toLong()
                            // Checked before writing, so a body longer than declared aborts before
                            // the excess reaches disk.
                            if (downloadedBytes > 536_870_912L || downloadedBytes > asset.size) {
                                throw MyHotpotFailure.InvalidPayload("更新 APK 过大")
                            }
                            output.write(buffer, 0, bytes)
                            digest.update(buffer, 0, bytes)
                            // Report progress only when the whole percentage advances.
                            val percent = (downloadedBytes * 100L / asset.size).toInt()
                            // For asset.size 200, a first 1-byte read gives percent 0, which still
                            // beats -1 and reports 0.005. After that a report comes every second
                            // byte.
                            if (percent > lastProgressPercent) {
                                onProgress(downloadedBytes.toFloat() / asset.size.toFloat())
                                lastProgressPercent = percent
                            }
                        }
                        // A stream ending short of asset.size is rejected here, which covers
                        // responses whose length was unknown.
                        if (downloadedBytes != asset.size) {
                            throw MyHotpotFailure.InvalidPayload("更新 APK 大小校验失败")
                        }
                        // The digest covers exactly the bytes written and is compared only when
                        // the asset declares one.
                        val expectedDigest = GitHubPayloads.normalizeSha256(asset.digest)
                        if (
                            expectedDigest != null &&
                            !digest.digest().contentEquals(ApkUpdateRepositoryKt.decodeHex(expectedDigest))
                        ) {
                            throw MyHotpotFailure.InvalidPayload("更新 APK 摘要校验失败")
                        }
                    }
                    // Forces the written bytes to storage before closing, so the moved file is
                    // complete on disk.
                    output.fd.sync()
                }
            }
            // After a successful move the finally delete finds nothing; on a thrown failure it
            // removes the partial download.
            moveAtomically(partialFile, artifact)
            return artifact
        } finally {
            partialFile.delete()
        }
    }

    /**
     * Tries an atomic rename that replaces the target, and falls back to a plain replacing move
     * when atomic moves are rejected.
     */
    private fun moveAtomically(source: File, target: File) {
        try {
            Files.move(
                source.toPath(),
                target.toPath(),
                StandardCopyOption.ATOMIC_MOVE,
                StandardCopyOption.REPLACE_EXISTING
            )
        } catch (exception: AtomicMoveNotSupportedException) {
            Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING)
        } catch (exception: UnsupportedOperationException) {
            Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING)
        }
    }

    /**
     * Deletes only when the canonical parent is exactly the canonical updates directory, so
     * symlinked or ".." paths resolving elsewhere, and files in subdirectories, are left alone.
     * Canonicalization errors return quietly.
     */
    fun discard(file: File) {
        val directory = runCatching {
            File(context.cacheDir, UPDATE_DIRECTORY).canonicalFile
        }.getOrNull() ?: return
        val canonicalFile = runCatching { file.canonicalFile }.getOrNull() ?: return
        if (canonicalFile.parentFile == directory) canonicalFile.delete()
    }

    /**
     * Builds "<name>-<hash>-<random>.apk". The name part drops the extension, replaces characters
     * outside letters, digits, ".", "_" and "-" with "_", is cut to 80 and falls back when blank,
     * so "my hotpot.apk" gives "my_hotpot". The hash part is 16 hex digits from the URL's SHA-256,
     * and the random part is 12 UUID hex digits.
     */
    private fun artifactFileName(asset: GitHubAsset): String {
        val safeName = asset.name
            .substringBeforeLast('.')
            .replace(Regex("[^A-Za-z0-9._-]"), "_")
            .take(80).ifBlank { "myhotpot-update" }
        // Masking with 0xff formats negative bytes as two hex digits, so -1 becomes ff.
        val urlHash = MessageDigest.getInstance("SHA-256")
            .digest(asset.downloadUrl.toByteArray(charset = Charsets.UTF_8))
            .take(8)
            .joinToString(separator = "") { byte -> "%02x".format(Locale.ROOT, byte.toInt() and 0xff) }
        return "$safeName-$urlHash-${UUID.randomUUID().toString().replace("-", "").take(12)}.apk"
    }

    private companion object {
        /**
         * Holds both the .part files and the finished APKs, and discard relies on the same name.
         */
        const val UPDATE_DIRECTORY: String = "updates"
        const val COPY_BUFFER_SIZE: Int = 64 * 1024
    }
}
