/*
 * Fetches the huangdou site's catalog pages, drama details and episode playback as JSON over
 * OkHttp. Each call goes through requestJson or requestPlaylist and then request, which adds the
 * Referer and maps transport and status failures to MyHotpotFailure. execute bridges the enqueued
 * call to a coroutine. For HLS media, resolveMedia also fetches the master playlist and each
 * variant playlist, and collects the AES-128 key URIs so the key from the playback data can be
 * bound to them.
 */
package com.github.privavel.myhotpot.data.remote.huangdou

import com.github.privavel.myhotpot.core.model.CatalogCursor
import com.github.privavel.myhotpot.core.model.Chapter
import com.github.privavel.myhotpot.core.model.ContentSourceRegistry
import com.github.privavel.myhotpot.core.model.MyHotpotFailure
import com.github.privavel.myhotpot.core.model.ResolvedMedia
import com.github.privavel.myhotpot.core.model.StableIds
import com.github.privavel.myhotpot.core.model.VideoId
import com.github.privavel.myhotpot.data.remote.ContentFeedSpec
import com.github.privavel.myhotpot.data.remote.ProviderCatalogPage
import com.github.privavel.myhotpot.data.remote.ProviderDetail
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import java.io.IOException
import java.net.URI
import java.time.Clock
import kotlin.coroutines.cancellation.CancellationException
import okhttp3.OkHttpClient
import okhttp3.Request

/** The huangdou site (tideember.cc): its catalog feed, drama details and episode playback. */
class HuangdouRemoteClient(
    private val httpClient: OkHttpClient,
    private val clock: Clock = Clock.systemUTC(),
) {
    suspend fun catalog(
        spec: ContentFeedSpec,
        cursor: CatalogCursor = CatalogCursor(feedKey = spec.key),
    ): ProviderCatalogPage {
        // Only the "list" upstream feed of this source is accepted, and the cursor must belong to
        // the same feed key.
        if (spec.provider != SOURCE || spec.upstreamKey != "list" || cursor.feedKey != spec.key) {
            throw MyHotpotFailure.InvalidPayload("未知黄豆目录分类")
        }
        // The offset holds the last page fetched.
        val page = if (cursor.initialized) cursor.offset + 1 else 1
        val root = requestJson(huangdouCatalogUrl(spec.upstreamKey, page))
        // Each drama is tagged with this feed's key, added to the keys it already carries.
        val dramas = runComputation { parseHuangdouCatalog(root) }
            .map { it.copy(catalogFeedKeys = it.catalogFeedKeys + spec.key) }
        // An empty first page is an error; an empty later page ends the feed.
        if (dramas.isEmpty()) {
            // An empty first page means nothing could be recognised and is an error. An empty
            // later page keeps the cursor but marks it exhausted.
            if (!cursor.initialized) throw MyHotpotFailure.InvalidPayload("黄豆目录没有可识别内容")
            return ProviderCatalogPage(spec.key, emptyList(), cursor.copy(exhausted = true, updatedAtEpochMs = clock.millis()))
        }
        // offset records the page just fetched. A full page of 20 leaves the feed open, while 13
        // rows mark it exhausted.
        val nextCursor = CatalogCursor(
            feedKey = spec.key,
            offset = page,
            lastDramaId = dramas.last().id,
            initialized = true,
            exhausted = dramas.size < HUANGDOU_PAGE_SIZE,
            updatedAtEpochMs = clock.millis(),
        )
        return ProviderCatalogPage(spec.key, dramas, nextCursor)
    }

    /** The drama and its episodes; [slug] is the site's drama id, with or without its "rp_" prefix. */
    suspend fun detail(slug: String): ProviderDetail {
        // The "rp_" prefix is removed before validation, so "rp_123" and "123" reach the same URL.
        val id = slug.trim().removePrefix("rp_")
        if (!ContentSourceRegistry.isValidProviderId(SOURCE, id)) {
            throw MyHotpotFailure.InvalidPayload("黄豆剧集 ID 无效")
        }
        val root = requestJson(huangdouDetailUrl(id))
        val detail = runComputation { parseHuangdouDetail(root, id) }
            ?: throw MyHotpotFailure.InvalidPayload("黄豆详情不可用")
        // The episode sequence serves as chapter key, video id and number. Episodes whose chapter
        // id cannot be built are skipped.
        val chapters = detail.episodes.mapNotNull { episode ->
            val key = episode.sequence.toString()
            Chapter(
                id = StableIds.providerChapterId(SOURCE, id, key) ?: return@mapNotNull null,
                seriesId = detail.drama.id,
                videoId = VideoId(key),
                number = episode.sequence,
                title = episode.title,
                sourceKey = key,
            )
        }
        return ProviderDetail(detail.drama, chapters)
    }

    suspend fun resolveMedia(chapter: Chapter): ResolvedMedia {
        // The chapter id, not its videoId, carries the drama and episode. It must belong to this
        // source and have an integer key.
        val ref = StableIds.chapterRef(chapter.id)?.takeIf { it.provider == SOURCE }
            ?: throw MyHotpotFailure.InvalidPayload("黄豆分集 ID 无效")
        val sequence = ref.chapterKey.toIntOrNull() ?: throw MyHotpotFailure.InvalidPayload("黄豆分集 ID 无效")
        val root = requestJson(huangdouPlaybackUrl(ref.providerId, sequence))
        val playback = runComputation { parseHuangdouPlayback(root) }
            ?: throw MyHotpotFailure.InvalidPayload("黄豆播放数据无效")
        // A preview stands in for a VIP episode; it is not played as the episode itself.
        if (playback.isPreview) throw MyHotpotFailure.UnsupportedMedia("黄豆该集需要会员，仅有试看")
        val url = playback.mediaUrl ?: throw MyHotpotFailure.UnsupportedMedia("黄豆没有返回可播放地址")
        // The check looks only at the URI path, so a ".m3u8" followed by a signed query still
        // counts as HLS. Anything else is returned without fetching the playlist.
        if (!URI(url).path.orEmpty().endsWith(".m3u8", ignoreCase = true)) {
            return ResolvedMedia(url, REFERER, playback.durationMs)
        }
        // The key from the playback data carries no key URIs: it is bound to the AES-128 key URIs
        // of the playlist and of its variants, which the player asks it for.
        val playlist = requestPlaylist(url)
        val references = playlistReferences(playlist, url)
        // Duplicate variant URLs are fetched once. The fetches run one after another, and any
        // playlist without #EXTM3U fails the whole resolve.
        val variants = references.variantUrls.distinct().map { it to requestPlaylist(it) }
        val keyUris = references.keyUris + variants.flatMap { (variantUrl, body) -> playlistReferences(body, variantUrl).keyUris }
        // A duration missing from the playback data is read from the first variant playlist, or
        // from the master playlist when it has no variants.
        return ResolvedMedia(
            url = url,
            referer = REFERER,
            durationMs = playback.durationMs ?: huangdouPlaylistDurationMs(variants.firstOrNull()?.second ?: playlist),
            hlsKey = playback.hlsKey?.withKeyUris(keyUris),
        )
    }

    private suspend fun requestJson(url: String): JsonElement {
        val body = request(url, "application/json")
        return runComputation { runCatching { Json.parseToJsonElement(body) }.getOrNull() }
            ?: throw MyHotpotFailure.InvalidPayload("黄豆接口返回的不是 JSON")
    }

    private suspend fun requestPlaylist(url: String): String {
        val body = request(url, "*/*")
        // A leading byte order mark and whitespace are stripped before the #EXTM3U check.
        if (!body.trimStart().removePrefix("\uFEFF").trimStart().startsWith("#EXTM3U")) {
            throw MyHotpotFailure.InvalidPayload("黄豆播放列表格式异常")
        }
        return body
    }

    private suspend fun request(url: String, accept: String): String {
        val request = Request.Builder().url(url).header("Accept", accept).header("Referer", REFERER).get().build()
        // Cancellation is rethrown unchanged, and only IOExceptions become a Network failure.
        val result = try {
            execute(request)
        } catch (error: CancellationException) {
            throw error
        } catch (error: IOException) {
            throw MyHotpotFailure.Network("黄豆网络连接失败", error)
        }
        // Only 408, 429 and 5xx are flagged as retryable; for example, a 404 fails as not
        // retryable.
        if (result.code !in 200..299) {
            throw MyHotpotFailure.Network(
                "黄豆接口暂不可用（HTTP ${result.code}）", null,
                result.code == 408 || result.code == 429 || result.code >= 500,
            )
        }
        // The body is decoded as UTF-8 whatever charset the response declares.
        return result.bytes.toString(Charsets.UTF_8)
    }

    private suspend fun execute(request: Request): HttpResult = suspendCancellableCoroutine { continuation ->
        val call = httpClient.newCall(request)
        // Cancelling the coroutine cancels the OkHttp call, so an abandoned request stops.
        continuation.invokeOnCancellation(CancelCallOnCancellation(call))
        call.enqueue(HttpResultCallback(continuation))
    }

    // The AES-128 key URIs and the variant playlists a playlist names, resolved against its URL.
    private fun playlistReferences(playlist: String, playlistUrl: String): HuangdouHlsPlaylistReferences {
        // A linked set keeps key URIs in first-seen order and drops repeats.
        val keyUris = linkedSetOf<String>()
        val variantUrls = mutableListOf<String>()
        // In HLS, a variant's URI is the first non-tag line after its #EXT-X-STREAM-INF, so this
        // flag marks that the next such line is a variant.
        var variantNext = false
        for (line in playlist.lineSequence().map { it.trim() }.filter { it.isNotEmpty() }) {
            when {
                // Only AES-128 keys are collected; keys with any other METHOD are ignored.
                line.startsWith("#EXT-X-KEY:") || line.startsWith("#EXT-X-SESSION-KEY:") ->
                    if ("METHOD=AES-128" in line) {
                        keyUriPattern.find(line)?.let { resolve(playlistUrl, it.groupValues[1]) }?.let(keyUris::add)
                    }
                line.startsWith("#EXT-X-STREAM-INF") -> variantNext = true
                // Tag lines clear nothing, so only the first URI line after a stream tag counts.
                // Any URI line while the flag is unset is ignored.
                !line.startsWith("#") && variantNext -> {
                    resolve(playlistUrl, line)?.let(variantUrls::add)
                    variantNext = false
                }
            }
        }
        return HuangdouHlsPlaylistReferences(keyUris, variantUrls)
    }

    /**
     * A relative reference is resolved against the playlist URL. A reference that cannot be
     * resolved, or that fails the host policy, gives null and is dropped.
     */
    private fun resolve(baseUrl: String, reference: String): String? =
        runCatching { URI(baseUrl).resolve(reference).toString() }.getOrNull()
            ?.takeIf(RemoteNetworkPolicyForHuangdou::isSafe)

    data class HttpResult(val code: Int, val bytes: ByteArray)

    private companion object {
        const val SOURCE = "huangdou"
        const val REFERER = "$HUANGDOU_BASE_URL/"
        // Captures the quoted value of URI="..." in a key tag.
        val keyUriPattern = Regex("URI=\"([^\"]+)\"")
    }
}
