/*
 * Turns JSON from the huangdou provider into app models: catalog rows become Drama values, a
 * detail payload becomes a HuangdouDetailDto with its episode list, and a playback payload becomes
 * a HuangdouPlaybackDto. Lookups accept varied response shapes, since dataObject unwraps a "data"
 * wrapper, listObjects searches nested list keys and firstString tries alternate key names in
 * order. Media links pass through normalizeMedia, which resolves relative paths and applies the
 * network policy, and images must also match the allowed image hosts. episodeVip decides each
 * episode's paid status from both the episode row and the drama-level fields.
 */
package com.github.privavel.myhotpot.data.remote.huangdou

import com.github.privavel.myhotpot.core.model.ContentSourceRef
import com.github.privavel.myhotpot.core.model.Drama
import com.github.privavel.myhotpot.core.model.HlsKeyMaterial
import com.github.privavel.myhotpot.core.model.StableIds
import com.github.privavel.myhotpot.core.model.TextNormalizer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import unnamed.JsonAccess
import unnamed.UrlHostMatcher
import unnamed.reportProviderError
import java.net.URI
import java.util.Locale

/**
 * Uses a nested "data" object when there is one and otherwise the root itself; input that is not
 * an object gives null.
 */
private fun dataObject(element: JsonElement?): JsonObject? {
    val root = element as? JsonObject ?: return null
    return (root["data"] as? JsonObject) ?: root
}

// The episode's own type wins, then the drama's VIP episode list, then flags and the drama's pay type.
private fun episodeVip(
    detail: JsonObject,
    row: JsonObject?,
    sequence: Int,
): Boolean? {
    row?.let { firstString(it, "type") }?.lowercase(Locale.ROOT)?.let { type ->
        if (type == "vip") return true
        if (type == "free") return false
    }
    // Entries that are not numeric primitives are dropped, so a list like ["3","x",5] yields 3 and
    // 5.
    val vipEpisodes = JsonAccess.elementsOf(detail["vip_episodes"]).mapNotNull { value ->
        (value as? JsonPrimitive)?.content?.toIntOrNull()
    }
    if (sequence in vipEpisodes) return true
    row?.let { vipFlag(it) }?.let { return it }
    firstString(detail, "pay_type")?.let { value ->
        if (value.equals("vip", ignoreCase = true)) {
            // If pay_type is vip but free_episodes is missing, the result is null (unknown) and
            // the later flags are not consulted. With free_episodes 10, episode 11 is VIP and
            // episode 10 is free.
            val freeEpisodes = JsonAccess.intOf(detail, "free_episodes") ?: return null
            return sequence > freeEpisodes
        }
    }
    // This is reached only when no earlier rule decided, and a drama with no flags counts as free.
    vipFlag(detail)?.let { return it }
    return false
}

/**
 * Adds up every EXTINF segment length, so segments of 10.0 and 4.5 give 14500 ms; a playlist with
 * no segments or a zero total gives null.
 */
fun huangdouPlaylistDurationMs(playlist: String): Long? {
    val seconds = Regex("""#EXTINF:([0-9]+(?:\.[0-9]+)?)""")
        .findAll(playlist)
        .sumOf { it.groupValues[1].toDoubleOrNull() ?: 0.0 }
    val milliseconds = (seconds * 1000.0).toLong()
    return milliseconds.takeIf { it > 0L }
}

/**
 * Only the lowercased URI path is compared, so query strings do not matter; URLs that cannot be
 * parsed count as not preview.
 */
private fun isPreviewMedia(url: String): Boolean {
    val path = runCatching { URI(url).path.lowercase(Locale.ROOT) }.getOrNull().orEmpty()
    return path == "preview.mp4" ||
        path == "preview.m3u8" ||
        path.endsWith("/preview.mp4") ||
        path.endsWith("/preview.m3u8")
}

// Returns the first non-blank, trimmed primitive value found under the given keys.
private fun firstString(value: JsonObject?, vararg keys: String): String? {
    for (key in keys) {
        val text = (value?.get(key) as? JsonPrimitive)?.content?.trim()?.takeIf { it.isNotEmpty() }
        if (text != null) return text
    }
    return null
}

/**
 * Returns the first non-empty list of objects found depth-first. Arrays keep only their object
 * entries, and objects try list, items, data and episodes in that order, recursing into each.
 */
private fun listObjects(element: JsonElement?): List<JsonObject> {
    when (element) {
        is JsonArray -> return element.mapNotNull { it as? JsonObject }
        is JsonObject -> listOf("list", "items", "data", "episodes").forEach {
            val rows = listObjects(element[it])
            if (rows.isNotEmpty()) return rows
        }

        else -> Unit
    }
    return emptyList()
}

// Resolves relative links against the base URL and keeps only URLs the network policy accepts.
private fun normalizeMedia(value: String, baseUrl: String = "https://tideember.cc"): String? {
    // JSON-escaped slashes (\/) are unescaped before parsing.
    val normalized = value.trim().replace("\\/", "/").takeIf(String::isNotBlank) ?: return null
    val resolved = runCatching {
        val uri = URI(normalized)
        if (uri.isAbsolute) {
            normalized
        } else {
            // Exactly one trailing slash is forced so that "a/b" against ".../x" resolves to
            // ".../x/a/b" instead of replacing x.
            URI(baseUrl.trimEnd('/') + "/").resolve(uri).toString()
        }
    }.getOrNull() ?: return null
    // A parse failure and a policy rejection both give null.
    return resolved.takeIf { RemoteNetworkPolicyForHuangdou.isSafe(resolved) }
}

private fun normalizeViews(value: String?): String? {
    val trimmed = value?.trim().orEmpty()
    if (trimmed.isBlank()) return null
    // The suffix is added only when absent, so "1.2万" becomes "1.2万次播放" and a value that already
    // has it is left unchanged.
    return if (trimmed.contains("次播放")) trimmed else "${trimmed}次播放"
}

private fun huangdouDrama(
    row: JsonObject,
    baseUrl: String,
): Drama? {
    // The rp_ prefix is stripped, so "rp_42" and "42" give the same slug and ID.
    val slug = firstString(row, "id", "drama_id")?.removePrefix("rp_") ?: return null
    val id = StableIds.providerDramaId("huangdou", slug) ?: return null
    // A row without a usable id or title yields no Drama.
    var title = TextNormalizer.clean(firstString(row, "name", "title", "t"), 512) ?: return null
    val label = TextNormalizer.clean(firstString(row, "update_label", "corner"), 128)
    // Without a site label, an episode_count of 80 becomes "全80集".
    val updateLabel = label ?: JsonAccess.intOf(row, "episode_count")?.let { "全${it}集" }
    // The status comes from the site's own label; a "全N集" made from the count says nothing of it.
    val releaseStatus = TextNormalizer.releaseStatus(label, firstString(row, "status"))
    val description = TextNormalizer.clean(firstString(row, "description", "summary"))
    val category = TextNormalizer.clean(firstString(row, "category", "category_name", "categoryName"), 128) ?: "未分类"
    return Drama(
        id = id,
        title = title,
        description = description,
        coverUrl = firstString(row, "img_y", "img_x", "img", "cover", "pic")?.let { normalizeImage(it, baseUrl) },
        category = category,
        tags = TextNormalizer.tags(JsonAccess.stringsOf(row, "tags")),
        totalEpisodes = JsonAccess.intOf(row, "episode_count")?.takeIf { it > 0 },
        releaseStatus = releaseStatus,
        views = normalizeViews(firstString(row, "click")),
        heat = TextNormalizer.clean(firstString(row, "hot_rate"), 128),
        onlineDate = TextNormalizer.normalizeDate(firstString(row, "issue_date")),
        remark = updateLabel,
        sourceRefs = listOf(ContentSourceRef("huangdou", slug)),
    )
}

/**
 * A cover whose resolved host is not in HUANGDOU_IMAGE_HOSTS is dropped, which leaves coverUrl
 * null.
 */
private fun normalizeImage(value: String, baseUrl: String): String? =
    normalizeMedia(value, baseUrl)?.takeIf { UrlHostMatcher.hostMatches(it, HUANGDOU_IMAGE_HOSTS) }

/**
 * Rows that cannot form a Drama are skipped, and only the first row is kept for each repeated ID.
 */
fun parseHuangdouCatalog(root: JsonElement, baseUrl: String = "https://tideember.cc"): List<Drama> =
    listObjects(root)
        .mapNotNull { huangdouDrama(it, baseUrl) }
        .distinctBy { it.id }

fun parseHuangdouDetail(root: JsonElement, slug: String, baseUrl: String = "https://tideember.cc"): HuangdouDetailDto? {
    val data = dataObject(root) ?: return null
    val returnedSlug = firstString(data, "id", "drama_id")?.removePrefix("rp_")
    // A payload whose own id differs from the requested slug is rejected, while a payload without
    // an id is accepted.
    if (returnedSlug != null && returnedSlug != slug) return null
    val drama = huangdouDrama(data, baseUrl) ?: return null
    val episodeRows = listObjects(data["episodes"])
    // episode_count is tried before free_episodes, and values outside 1..10000 are ignored.
    val expectedCount = JsonAccess.intOf(data, "episode_count", "free_episodes")?.takeIf { it in 1..10_000 }
    val episodes = if (episodeRows.isNotEmpty()) {
        episodeRows.mapIndexed { index, row ->
            val sequence = JsonAccess.intOf(row, "seq", "episode", "ep")?.takeIf { it > 0 } ?: (index + 1)
            HuangdouEpisodeDto(
                sequence = sequence,
                title = TextNormalizer.clean(firstString(row, "name", "title"), 128)
                    ?: "第${sequence}集",
                vip = episodeVip(data, row, sequence),
            )
        }.sortedBy { it.sequence }.distinctBy { it.sequence }
    } else {
        (1..(expectedCount ?: 0)).map {
            // With no episode rows, episodes 1..expectedCount are made with default titles and the
            // drama-level VIP rules, and no count gives none.
            HuangdouEpisodeDto(it, "第${it}集", episodeVip(data, null, it))
        }
    }
    // An empty episode list voids the detail; otherwise a missing total is filled from the episode
    // count.
    return if (episodes.isEmpty()) null else HuangdouDetailDto(
        drama.copy(totalEpisodes = drama.totalEpisodes ?: episodes.size),
        episodes,
    )
}

fun parseHuangdouPlayback(root: JsonElement, baseUrl: String = "https://tideember.cc"): HuangdouPlaybackDto? {
    val data = dataObject(root) ?: return null
    val playableUrl = firstString(data, "m3u8", "url", "play_url", "playUrl")?.let { normalizeMedia(it, baseUrl) }
    val previewUrl = firstString(data, "preview_m3u8", "preview_url", "previewUrl")?.let { normalizeMedia(it, baseUrl) }
    val explicitPreview = JsonAccess.boolOf(data, "is_preview", "isPreview") == true
    // The response counts as a preview when flagged, when the playable path names a preview file,
    // or when a preview URL exists and the playable URL is absent or the same.
    val inferredPreview = playableUrl?.let(::isPreviewMedia) == true ||
        (previewUrl != null && (playableUrl == null || playableUrl == previewUrl))
    return HuangdouPlaybackDto(
        mediaUrl = playableUrl?.let { normalizeMedia(it) },
        previewUrl = previewUrl?.let { normalizeMedia(it) },
        isPreview = explicitPreview || inferredPreview,
        hlsKey = firstString(data, "hls_key")?.let { hex ->
            hex.takeIf { hex.matches(Regex("^[0-9a-fA-F]{32}$")) }?.decodeHex()
                ?.let { HlsKeyMaterial.fromProviderKey(it) }
                ?: run {
                    reportProviderError("黄豆返回了无效的 HLS 密钥")
                    return null
                }
        },
        durationMs = JsonAccess.doubleOf(data, "duration", "duration_sec")
            ?.takeIf { it > 0.0 && it <= 86_400.0 }
            ?.times(1000.0)
            ?.toLong(),
    )
}

private fun vipFlag(row: JsonObject): Boolean? {
    // The boolean is_vip or isVip wins; otherwise a pay_type of vip or free decides, and any other
    // value gives null.
    JsonAccess.boolOf(row, "is_vip", "isVip")?.let { return it }
    return firstString(row, "pay_type")?.lowercase(Locale.ROOT)?.let { type ->
        when (type) {
            "vip" -> true
            "free" -> false
            else -> null
        }
    }
}

private fun String.decodeHex(): ByteArray? = runCatching {
    // Each pair of characters becomes one byte, and any invalid digit makes the result null.
    ByteArray(length / 2) { index -> substring(index * 2, index * 2 + 2).toInt(16).toByte() }
}.getOrNull()
