/*
 * Turns a GitHub release JSON body into a GitHubRelease and picks the APK asset to install on a
 * device. parseRelease runs first. It rejects oversized, unparsable, draft or prerelease payloads
 * and drops assets with bad names, URLs or digests. The selectors then apply stricter APK checks:
 * extension, size range, content type, package identity, SDK token, release naming, and either an
 * ABI or a universal marker. Survivors are ranked by apkScore, with ties broken by name. The
 * object keeps only constant configuration and no mutable state.
 */
package com.github.privavel.myhotpot.data.remote.github

import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import java.util.Locale

object GitHubPayloads {
    /**
     * The limit is measured in UTF-8 bytes, not characters.
     */
    private const val MAX_RELEASE_PAYLOAD_BYTES = 2 * 1024 * 1024
    private const val MAX_ASSET_NAME_LENGTH = 160
    const val MAX_APK_SIZE_BYTES = 512L * 1024L * 1024L
    
    private val SUPPORTED_ABIS = setOf("arm64-v8a", "armeabi-v7a", "x86_64", "x86")
    private val GENERIC_APP_STEMS = setOf("app", "app-release", "release")

    private val json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
        explicitNulls = false
    }

    fun isValidVersion(tag: String): Boolean = GitHubModelsKt.parseVersion(tag) != null
    
    fun normalizeSha256(raw: String?): String? {
        // Lowercasing happens before the prefix is removed, so "SHA256:" is stripped as well; only
        // exactly 64 lowercase hex characters survive.
        val digest = raw.orEmpty().trim().lowercase(Locale.ROOT).removePrefix("sha256:")
        return digest.takeIf { SHA256_RE.matches(it) }
    }

    fun parseRelease(body: String): GitHubRelease? {
        if (body.toByteArray(Charsets.UTF_8).size > MAX_RELEASE_PAYLOAD_BYTES) return null
        // Any decoding exception becomes null through getOrNull, so callers never see a parse
        // error.
        return runCatching {
            val dto = json.decodeFromString(GitHubReleaseDto.serializer(), body)
            if (dto.draft || dto.prerelease) return@runCatching null
            
            // The tag is trimmed before validation, so " 1.2.0 " is accepted as "1.2.0" if
            // parseVersion accepts it.
            val version = dto.tagName?.trim().takeIf { !it.isNullOrEmpty() && isValidVersion(it) } ?: return@runCatching null
            val title = dto.name.orEmpty().trim()
            val notes = dto.body?.trim().takeIf { !it.isNullOrEmpty() }
            val isDraft = dto.draft
            val isPrerelease = dto.prerelease
            
            val assets = dto.assets.mapNotNull { 
                val name = it.name.trim()
                val url = it.browserDownloadUrl.trim()
                val urlObj = url.toHttpUrlOrNull()
                val sha256 = normalizeSha256(it.digest)
                // Names with control characters, or names longer than 160 characters, are dropped
                // rather than cleaned.
                if (name.isEmpty() || name.length > MAX_ASSET_NAME_LENGTH || name.any { c -> c.isISOControl() }) {
                    return@mapNotNull null
                }
                // An asset with no digest is kept with a null digest, but a digest that is present
                // and malformed drops the asset.
                if (url.isEmpty() || urlObj == null || !GitHubRouteSelector.isAllowedAssetUrl(urlObj) || (it.digest != null && sha256 == null)) {
                    return@mapNotNull null
                }
                // A negative size is clamped to 0, which the selectors later reject through their
                // 1..MAX_APK_SIZE_BYTES check.
                GitHubAsset(
                    name = name,
                    downloadUrl = url,
                    size = it.size.coerceAtLeast(0),
                    contentType = it.contentType,
                    digest = sha256
                )
            }
            
            GitHubRelease(version, title, notes, assets, isDraft, isPrerelease)
        }.getOrNull()
    }

    /**
     * An absent or unsupported ABI returns null at once; among matches the highest apkScore wins,
     * then the lexicographically greatest name.
     */
    fun selectCompatibleApk(assets: List<GitHubAsset>, packageName: String, abi: String?, sdkInt: Int? = null): GitHubAsset? {
        val normalizedAbi = normalizeAbi(abi) ?: return null
        return assets
            .filter { matchesCompatibleApk(packageName, sdkInt, normalizedAbi, it) }
            .maxWithOrNull(compareBy<GitHubAsset> { apkScore(it.name) }.thenBy { it.name })
    }

    // ABIs are tried in the given order; the first one with a matching APK wins.
    fun selectCompatibleApk(assets: List<GitHubAsset>, packageName: String, abis: List<String>, sdkInt: Int? = null): GitHubAsset? {
        return abis.asSequence()
            .mapNotNull { selectCompatibleApk(assets, packageName, it, sdkInt) }
            .firstOrNull()
    }

    /**
     * Uses the same ranking as the ABI selector, but only over assets with no ABI token and a
     * universal marker.
     */
    fun selectUniversalApk(assets: List<GitHubAsset>, packageName: String, sdkInt: Int? = null): GitHubAsset? {
        return assets
            .filter { matchesUniversalApk(packageName, sdkInt, it) }
            .maxWithOrNull(compareBy<GitHubAsset> { apkScore(it.name) }.thenBy { it.name })
    }

    private fun matchesCompatibleApk(packageName: String, sdkInt: Int?, abi: String, asset: GitHubAsset): Boolean {
        val url = asset.downloadUrl.toHttpUrlOrNull()
        val name = asset.name.trim()
        val lower = name.lowercase(Locale.ROOT)
        
        if (!lower.endsWith(".apk")) return false
        if (asset.size !in 1L..MAX_APK_SIZE_BYTES) return false
        if (url == null || !GitHubRouteSelector.isAllowedAssetUrl(url)) return false
        if (!declaredApkContentTypeAllowed(asset.contentType)) return false
        if (!hasApplicationIdentity(asset.name, packageName)) return false
        if (!isCompatibleSdk(asset.name, sdkInt)) return false
        if (!isReleaseApkName(asset.name)) return false
        if (abiInName(asset.name.lowercase(Locale.ROOT)) != abi) return false
        
        return true
    }

    private fun matchesUniversalApk(packageName: String, sdkInt: Int?, asset: GitHubAsset): Boolean {
        val lower = asset.name.trim().lowercase(Locale.ROOT)
        val url = asset.downloadUrl.toHttpUrlOrNull()

        if (!lower.endsWith(".apk")) return false
        if (asset.size !in 1L..MAX_APK_SIZE_BYTES) return false
        if (url == null || !GitHubRouteSelector.isAllowedAssetUrl(url)) return false
        if (!declaredApkContentTypeAllowed(asset.contentType)) return false
        if (!hasApplicationIdentity(asset.name, packageName)) return false
        if (!isCompatibleSdk(asset.name, sdkInt)) return false
        if (!isReleaseApkName(asset.name)) return false
        // An asset named for a specific ABI never counts as universal, even if it also says
        // "universal".
        if (abiInName(lower) != null) return false
        if (!hasUniversalMarker(lower)) return false

        return true
    }

    /**
     * For example, "myhotpot-universal-release-sdk26.apk" scores 100 + 30 + 5 + 26 = 161, so a
     * higher minimum SDK ranks higher.
     */
    internal fun apkScore(name: String): Int {
        val normalized = name.lowercase(Locale.ROOT)
        var score = 100
        if (hasUniversalMarker(normalized)) score += 30
        if ("release" in normalized) score += 5
        val sdk = sdkInName(normalized)
        if (sdk != null) score += sdk
        return score
    }

    private fun normalizeAbi(abi: String?): String? {
        val normalized = abi?.trim()?.lowercase(Locale.ROOT) ?: return null
        return normalized.takeIf { it in SUPPORTED_ABIS }
    }

    private fun abiInName(lowerName: String): String? {
        // Longest first matters: "x86" would also match inside "x86_64", because "_" counts as a
        // boundary, so "x86_64" must be tried before it.
        for (abi in SUPPORTED_ABIS.sortedByDescending { it.length }) {
            val escaped = Regex.escape(abi)
            val pattern = Regex("(^|[^a-z0-9])$escaped([^a-z0-9]|$)")
            if (pattern.containsMatchIn(lowerName)) return abi
        }
        return null
    }

    private fun declaredApkContentTypeAllowed(contentType: String?): Boolean {
        // A missing content type is allowed; parameters after ';' are ignored, so only the base
        // media type is compared.
        if (contentType == null) return true
        val mediaType = contentType.substringBefore(';').trim().lowercase(Locale.ROOT)
        return mediaType in GitHubRouteSelector.ACCEPTED_APK_CONTENT_TYPES
    }
    
    private fun isReleaseApkName(name: String): Boolean {
        val normalized = name.lowercase(Locale.ROOT)
        // This is a plain substring test, so any name containing "debug" or "unsigned" is
        // excluded.
        return "debug" !in normalized && "unsigned" !in normalized
    }
    
    private fun isCompatibleSdk(assetName: String, sdkInt: Int?): Boolean {
        // Names without an sdkN token accept any device. "sdk0" is rejected, and an unknown device
        // SDK (null) accepts any positive minimum.
        val min = sdkInName(assetName.lowercase(Locale.ROOT)) ?: return true
        return min > 0 && (sdkInt == null || min <= sdkInt)
    }
    
    private fun sdkInName(name: String): Int? {
        // Only the first sdkN token counts, and it must sit between non-alphanumeric boundaries,
        // so "mysdk26" does not match.
        return Regex("(^|[^a-z0-9])sdk(\\d+)([^a-z0-9]|$)").find(name)?.groupValues?.getOrNull(2)?.toIntOrNull()
    }
    
    private fun hasUniversalMarker(name: String): Boolean {
        // "all" must stand alone as a token, so "install.apk" does not match but "app-all.apk"
        // does.
        return Regex("(^|[^a-z0-9])(universal|noarch|all)([^a-z0-9]|$)").containsMatchIn(name)
    }
    
    private fun hasApplicationIdentity(assetName: String, packageName: String): Boolean {
        val expected = packageName.trim().lowercase(Locale.ROOT)
        // The package name must have at least two dot-separated segments, and the first segment
        // must start with a letter.
        if (!Regex("^[a-z][a-z0-9]*(?:\\.[a-z][a-z0-9_]*)+\$").matches(expected)) return false
        val dotIndex = assetName.lastIndexOf('.')
        val stem = if (dotIndex >= 0) assetName.substring(0, dotIndex) else assetName
        val normalizedStem = stem.lowercase(Locale.ROOT)
        // Tokens split the stem on every non-alphanumeric character, so "myhotpot-arm64-v8a"
        // yields myhotpot, arm64, v8a.
        val tokens = Regex("[a-z0-9]+").findAll(normalizedStem).map { it.value }.toSet()
        val segment = expected.substringAfterLast('.')
        val dashed = expected.replace('.', '-')
        // For "com.github.privavel.myhotpot", a token "myhotpot", the full name,
        // "com-github-privavel-myhotpot", or a generic "app…" stem all qualify.
        return segment in tokens || expected in normalizedStem || dashed in normalizedStem || normalizedStem in GENERIC_APP_STEMS || normalizedStem.startsWith("app-")
    }

    private val SHA256_RE = Regex("[0-9a-f]{64}")
}
