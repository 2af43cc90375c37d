/*
 * Exposes a short-drama provider's app API and web pages as suspend functions for catalog,
 * recommendations, rankings, search, suggestions, detail, danmaku and media. Each public entry
 * point switches to the computation dispatcher through onComputation, checks its inputs, then
 * builds a JSON body or web path. Network work goes through requestText on the IO dispatcher;
 * requestJson adds parsing and an application status check on top of it. Media and detail lookups
 * try several sources in turn and collect their failures, which combineFailures folds into one
 * typed failure. The only mutable shared state is the volatile searchAvailability, which
 * searchOnWorker writes and lastSearchAvailability reads.
 */
package com.github.privavel.myhotpot.data.remote.hongguo

import com.github.privavel.myhotpot.core.model.CatalogCursor
import com.github.privavel.myhotpot.core.model.Drama
import com.github.privavel.myhotpot.core.model.DramaId
import com.github.privavel.myhotpot.core.model.MyHotpotFailure
import com.github.privavel.myhotpot.core.model.PlaybackSupport
import com.github.privavel.myhotpot.core.model.ResolvedMedia
import com.github.privavel.myhotpot.core.model.StableIds
import com.github.privavel.myhotpot.core.model.TextNormalizer
import com.github.privavel.myhotpot.core.model.mergeDramaMetadata
import com.github.privavel.myhotpot.data.remote.ProviderDetail
import com.github.privavel.myhotpot.data.remote.hongguo.HongguoEndpointsKt.HONGGUO_MAX_RANKING_PAGE
import com.github.privavel.myhotpot.data.remote.hongguo.HongguoEndpointsKt.isHongguoFallbackUrl
import com.github.privavel.myhotpot.data.remote.hongguo.HongguoEndpointsKt.isHongguoMediaUrl
import com.github.privavel.myhotpot.data.remote.hongguo.HongguoEndpointsKt.isHongguoWebUrl
import com.github.privavel.myhotpot.data.remote.hongguo.HongguoMediaKt.hongguoJsonObjectOrEncoded

import java.io.IOException
import java.security.SecureRandom
import java.time.Clock
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.math.abs

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import unnamed.AppDispatchers
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import unnamed.UrlEncoding
import unnamed.bool
import kotlinx.serialization.json.buildJsonObject
import kotlinx.coroutines.delay
import unnamed.element
import unnamed.int
import unnamed.nonNullElement
import unnamed.number
import unnamed.parseJsonObject
import kotlinx.serialization.json.put
import unnamed.string
import unnamed.stringAtPath
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * The injected clock is read only by isStaleSession, to age catalog session ids.
 */
class HongguoRemoteClient(
    private val httpClient: OkHttpClient,
    internal val profileProvider: HongguoProfileSource,
    private val clock: Clock = Clock.systemUTC(),
    internal val retryDelayMs: Long = 1_000L,
    private val dispatchers: AppDispatchers = AppDispatchers(),
) {
    /**
     * Pairs an HTTP status code with the raw response body bytes.
     */
    data class RemoteResponse(val code: Int, val content: ByteArray)
    /**
     * Volatile so that a value written by a search on one worker thread is seen by readers on
     * other threads. It stays null until a search finishes without throwing.
     */
    @Volatile private var searchAvailability: HongguoSearchAvailability? = null

    /**
     * Passes a null series id, so only the video id is validated on this path.
     */
    suspend fun media(videoId: String): ResolvedMedia = onComputation { mediaOnWorker(null, videoId) }
    suspend fun media(seriesId: String, videoId: String): ResolvedMedia = onComputation { mediaOnWorker(seriesId, videoId) }
    suspend fun suggestions(query: String): List<HongguoSearchSuggestion> = onComputation { suggestionsOnWorker(query) }
    /**
     * The default cursor is built from the feed key alone, which makes it the starting page of
     * that feed.
     */
    suspend fun catalog(feed: HongguoFeed, previous: CatalogCursor = CatalogCursor(feed.key)): HongguoCatalogPage = onComputation { catalogOnWorker(feed, previous) }
    suspend fun danmaku(seriesId: String, videoId: String, startMs: Long, durationMs: Long, cursor: String = ""): HongguoDanmakuPage = onComputation { danmakuOnWorker(seriesId, videoId, startMs, durationMs, cursor) }
    suspend fun recommendations(query: HongguoRecommendationQuery): HongguoRecommendationPage = onComputation { recommendationsOnWorker(query) }
    suspend fun ranking(board: HongguoRankingBoard, page: Int = 1): HongguoRankingPage = onComputation { rankingOnWorker(board, page) }
    suspend fun search(keyword: String): List<Drama> = onComputation { searchOnWorker(keyword) }
    /**
     * Returns only the web search page rows. Unlike search, it neither merges name-suggestion
     * matches nor updates searchAvailability.
     */
    suspend fun searchWebPage(keyword: String): List<Drama> = onComputation { searchPageAnswer(TextNormalizer.searchQuery(keyword, MAX_SEARCH_CODE_POINTS)).rows }
    suspend fun detail(seriesId: String): ProviderDetail = onComputation { detailOnWorker(seriesId) }
    /**
     * Resolves the caller's feed to a registered one and checks the cursor. It drops an expired
     * session, requests one page, and retries once without the session if the first request fails.
     */
    private suspend fun catalogOnWorker(feed: HongguoFeed, cursor: CatalogCursor): HongguoCatalogPage {
        // Both key and scene must match a registered feed, so a feed with a known key but a
        // different scene is rejected. From here on, the registered instance is used instead of
        // the caller's copy.
        val exactFeed = HONGGUO_FEEDS.firstOrNull { it.key == feed.key && it.scene == feed.scene } ?: throw MyHotpotFailure.InvalidPayload("未知红果目录分类")
        validateCursor(exactFeed, cursor)
        // With a TTL of 1_800_000 ms, a cursor updated 31 minutes ago has its session id blanked
        // before the first request. A cursor updated 10 minutes ago keeps its session.
        val attemptedCursor = if (isStaleSession(cursor)) cursor.copy(sessionId = "") else cursor
        val response = try {
            requestJson("/reading/distribution/category/landpage/v/", catalogBody(exactFeed, attemptedCursor))
        } catch (e: CancellationException) {
            throw e
        } catch (failure: MyHotpotFailure) {
            // A request that carried a session is retried once without it.
            if (attemptedCursor.sessionId.isBlank()) throw failure
            // The retry sends an empty session id, so the provider starts a fresh session.
            requestJson("/reading/distribution/category/landpage/v/", catalogBody(exactFeed, attemptedCursor.copy(sessionId = "")))
        }
        // The normalizer receives attemptedCursor, so the page is built from the cursor after any
        // stale-session clearing, not from the caller's original cursor.
        return HongguoDtoNormalizer.catalogPage(response, exactFeed, attemptedCursor) ?: throw MyHotpotFailure.InvalidPayload("红果目录返回的数据不可用")
    }

    /**
     * A blank session, or an updatedAtEpochMs of zero or less, never counts as stale. The age is
     * measured against the injected clock.
     */
    private fun isStaleSession(cursor: CatalogCursor): Boolean =
        !cursor.sessionId.isBlank() && cursor.updatedAtEpochMs > 0L && clock.millis() - cursor.updatedAtEpochMs > CATALOG_SESSION_TTL_MS

    /**
     * Validates ids, time window and cursor, then sends an encrypted comment request and hands the
     * decrypted JSON to the danmaku parser.
     */
    private suspend fun danmakuOnWorker(seriesId: String, videoId: String, startMs: Long, durationMs: Long, cursor: String): HongguoDanmakuPage {
        validateProviderId(seriesId, "红果弹幕剧集 ID 无效")
        validateProviderId(videoId, "红果弹幕视频 ID 无效")
        // durationMs must be greater than startMs and at most 86_400_000 ms (24 hours). For
        // example, startMs 60_000 with durationMs 30_000 is rejected.
        if (startMs < 0L || durationMs <= startMs || durationMs > DANMAKU_MAX_DURATION_MS) throw MyHotpotFailure.InvalidPayload("红果弹幕时间范围无效")
        // The cursor is cut to 8_192 characters before the control-character check, so text past
        // the limit is dropped rather than rejected.
        val safeCursor = cursor.take(MAX_CURSOR_LENGTH).also { if (it.any(Char::isISOControl)) throw MyHotpotFailure.InvalidPayload("红果弹幕游标无效") }
        val plaintext = requestJson(
            HongguoEndpoints.commentPath(videoId),
            buildJsonObject {
                // These fields are fixed for every call; only group_id, cursor and the
                // business_param values change with the arguments.
                put("comment_source", 601); put("server_channel", 1_000); put("group_id", JsonPrimitive(videoId)); put("group_type", 30); put("comment_type", 20); put("sort", 1); put("count", 90); put("cursor", JsonPrimitive(safeCursor)); put("aid", 8_662); put("compliance_status", 0)
                put("business_param", buildJsonObject { put("book_id", JsonPrimitive(seriesId)); put("start_offset_time", JsonPrimitive(startMs)); put("playlet_item_duration", JsonPrimitive(durationMs)); put("need_danmaku_guide_type", JsonArray(listOf(JsonPrimitive(1), JsonPrimitive(3), JsonPrimitive(4), JsonPrimitive(2)))) })
            },
            encrypted = true,
        )
        // The parser receives the same video id and time window that were sent, so it can relate
        // the reply to this request.
        return HongguoDanmakuParser.INSTANCE.parse(plaintext, videoId, startMs, durationMs)
    }

    /**
     * Matches the feed the same way as the catalog, validates the query, and parses the reply
     * against the sanitized query rather than the caller's.
     */
    private suspend fun recommendationsOnWorker(query: HongguoRecommendationQuery): HongguoRecommendationPage {
        val exactFeed = HONGGUO_FEEDS.firstOrNull { it.key == query.feed.key && it.scene == query.feed.scene } ?: throw MyHotpotFailure.InvalidPayload("未知红果推荐分类")
        val safeQuery = validateRecommendationQuery(query, exactFeed)
        return HongguoDtoNormalizer.recommendationPage(requestJson("/reading/distribution/category/landpage/v/", recommendationBody(safeQuery)), safeQuery) ?: throw MyHotpotFailure.InvalidPayload("红果推荐返回的数据不可用")
    }

    private fun validateRecommendationQuery(query: HongguoRecommendationQuery, feed: HongguoFeed): HongguoRecommendationQuery {
        val sessionId = query.sessionId
        // Bounds: offset 0..1_000_000, session at most 4_096 characters with no control
        // characters, and at most 540 seen entries.
        if (query.offset !in 0..MAX_CATALOG_OFFSET || sessionId.length > MAX_SESSION_LENGTH || sessionId.any(Char::isISOControl) || query.seen.size > 540) throw MyHotpotFailure.InvalidPayload("红果推荐请求无效")
        // A single seen entry that StableIds.seriesId cannot map fails the whole request.
        // Duplicates are removed, then each id is rebuilt through hongguoDramaId.
        val seen = query.seen.map { StableIds.seriesId(it) ?: throw MyHotpotFailure.InvalidPayload("红果推荐过滤 ID 无效") }.distinct().map { hongguoDramaId(it) }
        return query.copy(feed = feed, seen = seen)
    }

    /**
     * All drama ids from this client share this prefix followed by the provider's series id.
     */
    private fun hongguoDramaId(seriesId: String): DramaId = DramaId("hongguo:$seriesId")

    /**
     * Tries the app video model first and falls back to the web player and then the backup
     * endpoint.
     */
    suspend fun resolveMedia(seriesId: String, videoId: String): ResolvedMedia = onComputation { resolveMediaOnWorker(seriesId, videoId) }
    /**
     * Skips the app step entirely. excludedMediaUrls only affects the web step, not the backup
     * step.
     */
    suspend fun resolveFallbackMedia(seriesId: String, videoId: String, excludedMediaUrls: Set<String> = emptySet()): ResolvedMedia = onComputation { resolveFallbackMediaOnWorker(seriesId, videoId, excludedMediaUrls) }

    /**
     * The series id is optional and only validated; the request body carries just the video id.
     * The body asks for all definitions and is sent unencrypted.
     */
    private suspend fun mediaOnWorker(seriesId: String?, videoId: String): ResolvedMedia {
        seriesId?.let { validateProviderId(it, "红果剧集 ID 无效") }
        validateProviderId(videoId, "红果视频 ID 无效")
        return HongguoMediaSelector.fromVideoModel(
            requestJson(
                "/novel/player/video_model/v1/",
                buildJsonObject {
                    put("video_id", JsonPrimitive(videoId))
                    put("content_type", JsonPrimitive(1))
                    put("biz_param", buildJsonObject {
                        put("need_all_video_definition", JsonPrimitive(true))
                        put("video_platform", JsonPrimitive(3))
                    })
                },
                encrypted = false,
            ),
        )
    }

    /**
     * Returns the app result unless its playback support is UNSUPPORTED_ENCRYPTED. Both that case
     * and an app failure are recorded, and the fallback chain runs with the record.
     */
    private suspend fun resolveMediaOnWorker(seriesId: String, videoId: String): ResolvedMedia {
        validateProviderId(seriesId, "红果剧集 ID 无效")
        validateProviderId(videoId, "红果视频 ID 无效")
        val failures = mutableListOf<MyHotpotFailure>()
        try {
            val app = mediaOnWorker(seriesId, videoId)
            if (app.playbackSupport != PlaybackSupport.UNSUPPORTED_ENCRYPTED) return app
            // Recording this as a failure lets combineFailures report the encrypted app stream
            // together with any later fallback errors.
            failures += HongguoMediaException("红果 App 媒体的加密播放形态不受支持")
        } catch (e: CancellationException) {
            throw e
        } catch (failure: MyHotpotFailure) {
            failures += failure
        }
        return resolveFallbackMediaAfterApp(seriesId, videoId, failures)
    }

    /**
     * Starts with an empty failure list, so a combined error here lists only web and backup
     * failures.
     */
    private suspend fun resolveFallbackMediaOnWorker(seriesId: String, videoId: String, excludedMediaUrls: Set<String>): ResolvedMedia {
        validateProviderId(seriesId, "红果剧集 ID 无效")
        validateProviderId(videoId, "红果视频 ID 无效")
        return resolveFallbackMediaAfterApp(seriesId, videoId, mutableListOf(), excludedMediaUrls)
    }

    /**
     * Tries the web player first, then the backup endpoint. The shared list keeps failures in
     * order (app, web, backup), so combineFailures uses the last described one as the cause.
     */
    private suspend fun resolveFallbackMediaAfterApp(seriesId: String, videoId: String, failures: MutableList<MyHotpotFailure>, excludedMediaUrls: Set<String> = emptySet()): ResolvedMedia {
        try { return resolveWebMedia(seriesId, videoId, excludedMediaUrls) } catch (e: CancellationException) { throw e } catch (failure: MyHotpotFailure) { failures += failure }
        try { return resolveBackupMedia(seriesId, videoId) } catch (e: CancellationException) { throw e } catch (failure: MyHotpotFailure) {
            failures += failure
            throw combineFailures("红果取流", failures)
        }
    }

    /**
     * Loads the web player page and finds the player loader in its router data. It checks that the
     * loader belongs to the requested episode and returns its main URL with an optional duration.
     */
    private suspend fun resolveWebMedia(seriesId: String, videoId: String, excludedMediaUrls: Set<String>): ResolvedMedia {
        val html = requestText(
            HongguoEndpoints.webUrl(path = "/player/$seriesId/$videoId"),
            referer = "https://hongguoduanju.com/",
        )
        val loader = HongguoWebParser.findLoader(HongguoWebParser.parseRouterData(html), "player_(series_id)/(vid)/page", "player_page")
            ?: throw MyHotpotFailure.InvalidPayload("红果网页播放数据缺失")
        // Both ids must equal the requested ones, so data for a different episode is never
        // returned as this one.
        if (loader.string("vid", "video_id", "videoId") != videoId || loader.string("series_id", "seriesId") != seriesId) throw MyHotpotFailure.InvalidPayload("红果网页播放数据与目标分集不一致")
        val player = hongguoJsonObjectOrEncoded(loader.element("video_player_info")) ?: throw MyHotpotFailure.InvalidPayload("红果网页媒体信息缺失")
        // The URL must be at most 8_192 characters and pass isHongguoMediaUrl. Otherwise the web
        // step fails as UnsupportedMedia.
        val source = player.string("main_url", "mainUrl", "url", "src")?.takeIf {
            it.length <= 8_192 && isHongguoMediaUrl(it)
        } ?: throw MyHotpotFailure.UnsupportedMedia("红果网页没有返回可播放地址")
        // The check uses sameHongguoMediaResource rather than plain string equality, so an
        // already-failed resource is refused even if its URL text differs.
        if (excludedMediaUrls.any { sameHongguoMediaResource(source, it) }) {
            throw MyHotpotFailure.UnsupportedMedia("红果网页返回了已失败的媒体地址")
        }
        // Duration is read in seconds and converted to milliseconds. For example, 95.5 becomes
        // 95_500. Values of zero or less, or above 86_400 seconds, become null.
        return ResolvedMedia(
            source,
            "https://hongguoduanju.com/",
            player.number("duration", "video_duration")?.takeIf { it.toDouble() > 0.0 && abs(it.toDouble()) <= Double.MAX_VALUE && it.toDouble() <= 86_400.0 }?.let { (it.toDouble() * 1_000.0).toLong() },
        )
    }

    /**
     * Encodes the series and video reference into the fallback URL, decodes the reply to UTF-8
     * text, parses it with a 2_097_152 size limit, and lets the fallback selector choose the
     * media.
     */
    private suspend fun resolveBackupMedia(seriesId: String, videoId: String): ResolvedMedia {
        val reference = HongguoPlaybackFallback.encodedReference(HongguoPlaybackReference(seriesId, videoId))
        val payload = requestText(HongguoEndpoints.fallbackUrl(reference), referer = "https://hongguoduanju.com/")
        val decoded = String(HongguoPlaybackFallback.decodeResponse(payload), Charsets.UTF_8)
        val json = parseJsonObject(2_097_152, decoded) ?: throw MyHotpotFailure.InvalidPayload("红果备用媒体响应格式异常")
        return HongguoPlaybackFallback.select(json)
    }

    /**
     * The board must match a registered board on key, path and upstreamKey, and the page must lie
     * in 1..HONGGUO_MAX_RANKING_PAGE.
     */
    private suspend fun rankingOnWorker(board: HongguoRankingBoard, page: Int): HongguoRankingPage {
        val safeBoard = HONGGUO_RANKING_BOARDS.firstOrNull { it.key == board.key && it.path == board.path && it.upstreamKey == board.upstreamKey }
            ?: throw MyHotpotFailure.InvalidPayload("未知红果榜单")
        if (page !in 1..HONGGUO_MAX_RANKING_PAGE) throw MyHotpotFailure.InvalidPayload("红果榜单页码无效")
        val url = HongguoEndpoints.rankingUrl(safeBoard.path, page)
        // With 4 attempts and a 250 ms base, the waits are 250, 500 and 750 ms between four
        // fetches. Each attempt fetches the page again. Request failures and other parse errors
        // propagate at once without retry.
        var attempt = 1
        while (true) {
            val html = requestText(url, referer = "https://hongguoduanju.com/")
            try {
                return parseHongguoRanking(html, safeBoard, page)
            } catch (e: CancellationException) {
                throw e
            } catch (failure: HongguoRankingStrippedException) {
                // Retry a stripped page with a growing delay.
                if (attempt >= RANKING_PAGE_ATTEMPTS) throw failure
                delay(RANKING_RETRY_DELAY_MS * attempt.toLong())
                attempt += 1
            }
        }
    }

    /**
     * Runs the web page search and then the name-suggestion search, one after the other. Whatever
     * rows either returns are merged, and the search's availability is recorded.
     */
    private suspend fun searchOnWorker(keyword: String): List<Drama> {
        val query = TextNormalizer.searchQuery(keyword, MAX_SEARCH_CODE_POINTS)
        val webResult = runCatching { searchPageAnswer(query) }
        // runCatching also catches CancellationException, which is why both failures are inspected
        // before any result is used.
        val nameResult = runCatching { searchNames(query) }
        // Cancellation is rethrown instead of becoming a partial result.
        val webFailure = webResult.exceptionOrNull()
        if (webFailure is CancellationException) throw webFailure
        val nameFailure = nameResult.exceptionOrNull()
        if (nameFailure is CancellationException) throw nameFailure

        val webAnswer = webResult.getOrNull()
        val nameRows = nameResult.getOrNull() ?: emptyList()
        val rows = mergeSearchRows(webAnswer?.rows ?: emptyList(), nameRows, query)
        // A combined failure is thrown only when no rows came back and at least one source failed.
        // Two successful but empty answers return an empty list.
        if (rows.isEmpty() && (webFailure != null || nameFailure != null)) {
            // Each failure is converted by asSearchFailure before the two are combined.
            throw combineFailures("红果搜索", listOfNotNull(webFailure, nameFailure).map { it.asSearchFailure() })
        }
        // The result counts as limited when the web answer says so or either source failed. The
        // message prefers the web failure: if web fails and names succeed, the web message is
        // used.
        searchAvailability = HongguoSearchAvailability(
            webAnswer?.limited == true || webFailure != null || nameFailure != null,
            when {
                webFailure != null -> "综合搜索暂不可用，已保留名称匹配结果，可重试"
                nameFailure != null -> "名称检索暂不可用，结果可能缺少部分剧集，可重试"
                else -> null
            },
        )
        return rows
    }

    /**
     * Keys rows by drama id in first-seen order, with web rows ahead of name rows. A later
     * duplicate is merged into the earlier one through mergeDramaMetadata(row, existing).
     */
    private fun mergeSearchRows(webRows: List<Drama>, nameRows: List<Drama>, query: String): List<Drama> {
        val merged = LinkedHashMap<DramaId, Drama>()
        for (row in webRows + nameRows) {
            val existing = merged[row.id]
            merged[row.id] = if (existing != null) mergeDramaMetadata(row, existing) else row
        }
        // Exact title matches come first; otherwise the merged order is kept.
        return merged.values.sortedWith(compareBy { it.title != query })
    }

    fun lastSearchAvailability(): HongguoSearchAvailability? = searchAvailability
    /**
     * Fetches the web search page for the keyword and reads the search loader's results, keeping
     * only entries that carry video_data.
     */
    private suspend fun searchPageAnswer(query: String): SearchPageAnswer {
        // The query is encoded as a single path segment before it is placed in the search path.
        val encoded = UrlEncoding.encodePathSegment(query)
        val html = requestText(
            HongguoEndpoints.webUrl(path = "/search/$encoded"),
            referer = "https://hongguoduanju.com/",
        )
        val loader = HongguoWebParser.findLoader(HongguoWebParser.parseRouterData(html), "search_(keyword)/page", "search_")
            ?: throw MyHotpotFailure.InvalidPayload("红果搜索数据缺失")
        // The answer must belong to the keyword that was requested.
        if (loader.bool("isSuccess") != true || loader.stringAtPath(arrayOf("query"), 8_192) != query) throw MyHotpotFailure.InvalidPayload("红果搜索未返回有效结果")
        val searchList = loader["searchList"] as? JsonArray ?: throw MyHotpotFailure.InvalidPayload("红果搜索结果格式异常")
        // Entries without video_data, or that the normalizer rejects, are skipped, and duplicates
        // by id are removed.
        val rows = searchList.mapNotNull { row -> (row as? JsonObject)?.takeIf { it.nonNullElement("video_data") != null }?.let { HongguoDtoNormalizer.drama(it, "短剧") } }.distinctBy { it.id }
        // An empty list is a valid empty answer. A non-empty list with no decodable entry is
        // treated as a format failure.
        if (searchList.isNotEmpty() && rows.isEmpty()) throw MyHotpotFailure.InvalidPayload("红果搜索结果中没有可识别的剧集")
        // When totalCount is missing, the number of decoded rows stands in for it.
        return SearchPageAnswer(rows, loader.int("totalCount") ?: rows.size)
    }

    /**
     * Turns suggestion records of word_type short_play_name into drama rows. Up to 50 records are
     * fetched, and rows are deduplicated by id.
     */
    private suspend fun searchNames(query: String): List<Drama> {
        val records = fetchSuggestionRecords(query, MAX_SUGGESTION_COUNT)
        return records.mapNotNull { record ->
            if (record.stringAtPath(arrayOf("word_type"), 8_192) != "short_play_name") return@mapNotNull null
            // Only the card fields needed by the regular drama decoder are kept.
            val video = hongguoJsonObjectOrEncoded(record.element("video_data")) ?: return@mapNotNull null
            // Records whose embedded series id fails StableIds.isNumericProviderId are skipped.
            val targetId = video.string("series_id_str", "series_id")            ?.takeIf(StableIds::isNumericProviderId) ?: return@mapNotNull null
            val cardFields = buildJsonObject {
                put("video_data", video)
                record.stringAtPath(arrayOf("name"), 8_192)?.let { put("name", JsonPrimitive(it)) }
                record.string("series_name")?.let { put("series_name", JsonPrimitive(it)) }
            }
            // A decoded drama whose title equals its bare series id is dropped, since it carries
            // no real name.
            HongguoDtoNormalizer.drama(cardFields, "短剧")
                ?.takeIf { it.title != targetId }
        }.distinctBy { it.id }
    }

    /**
     * Normalizes the query and each suggested name, then keeps unique names up to the display
     * count.
     */
    private suspend fun suggestionsOnWorker(query: String): List<HongguoSearchSuggestion> {
        val normalized = TextNormalizer.searchQuery(query, MAX_SEARCH_CODE_POINTS)
        val records = fetchSuggestionRecords(normalized, HongguoEndpoints.SUGGESTION_DISPLAY_COUNT)
        val result = ArrayList<HongguoSearchSuggestion>(HongguoEndpoints.SUGGESTION_DISPLAY_COUNT); val seen = HashSet<String>()
        for (record in records) {
            // A name that is missing or fails normalization is skipped instead of failing the
            // whole list.
            val name = runCatching { TextNormalizer.searchQuery(record.stringAtPath(arrayOf("name"), 8_192) ?: "", MAX_SEARCH_CODE_POINTS) }.getOrNull()
                ?: continue
            // Deduplication ignores case using the root locale, so two names differing only in
            // letter case appear once, in the first spelling seen.
            if (!seen.add(name.lowercase(Locale.ROOT))) continue
            result += HongguoSearchSuggestion(name)
            if (result.size == HongguoEndpoints.SUGGESTION_DISPLAY_COUNT) break
        }
        return result
    }

    /**
     * require throws IllegalArgumentException, not MyHotpotFailure, when limit is outside 1..50.
     * The response is parsed with a 262_144 limit, and entries that are not JSON objects are
     * dropped.
     */
    private suspend fun fetchSuggestionRecords(query: String, limit: Int): List<JsonObject> {
        require(limit in 1..MAX_SUGGESTION_COUNT) { "红果搜索联想数量无效" }
        val payload = requestText(
            HongguoEndpoints.webUrl(path = "/incent_resource/suggestion", query = "app_id=${HongguoEndpoints.SUGGESTION_APP_ID}&query=${UrlEncoding.queryEncoder.encode(query)}&count=$limit"),
            referer = "https://hongguoduanju.com/",
        )
        val parsed = parseJsonObject(SUGGESTION_RESPONSE_CHARS, payload) ?: throw MyHotpotFailure.InvalidPayload("红果搜索联想未返回有效数据")
        val suggestList = parsed["suggest_list"] as? JsonArray ?: throw MyHotpotFailure.InvalidPayload("红果搜索联想未返回有效数据")
        return suggestList.mapNotNull { it as? JsonObject }
    }

    /**
     * Tries the app detail endpoint first and the web detail page second. If both fail, their two
     * failures are combined, app first.
     */
    private suspend fun detailOnWorker(seriesId: String): ProviderDetail {
        validateProviderId(seriesId, "红果剧集 ID 无效")
        val body = buildJsonObject { put("series_id", JsonPrimitive(seriesId)) }
        // This is assigned in the catch below. Reaching the web step means the app step threw a
        // MyHotpotFailure, because every other outcome returns or rethrows.
        lateinit var appFailure: MyHotpotFailure
        try {
            return HongguoDtoNormalizer.detail(requestJson("/novel/player/video_detail/v1/", body), seriesId)?.let { ProviderDetail(it.drama, it.chapters) } ?: throw MyHotpotFailure.InvalidPayload("红果详情返回的数据不可用")
        } catch (e: CancellationException) {
            throw e
        } catch (failure: MyHotpotFailure) {
            appFailure = failure
        }
        val webFailure: MyHotpotFailure
        try {
            val html = requestText(
                HongguoEndpoints.webUrl(path = "/detail?series_id=$seriesId"),
                referer = "https://hongguoduanju.com/",
            )
            val routerData = HongguoWebParser.parseRouterData(html) ?: throw MyHotpotFailure.InvalidPayload("红果网页详情格式异常")
            return HongguoDtoNormalizer.webDetail(routerData, seriesId)?.let { ProviderDetail(it.drama, it.chapters) } ?: throw MyHotpotFailure.InvalidPayload("红果网页详情返回的数据不可用")
        } catch (e: CancellationException) {
            throw e
        } catch (failure: MyHotpotFailure) {
            webFailure = failure
        }
        throw combineFailures("红果详情", listOf(appFailure, webFailure))
    }

    /**
     * Every public entry point runs its work on the computation dispatcher. Actual I/O then moves
     * to the IO dispatcher inside requestText.
     */
    private suspend fun <T> onComputation(block: suspend () -> T): T =
        withContext(dispatchers.computation) { block() }

    /**
     * Sends the payload as UTF-8 JSON, parses the reply within MAX_RESPONSE_BYTES, and checks the
     * status fields in order: code, Code, status_code, then BaseResp.StatusCode. A reply with none
     * of these is accepted.
     */
    private suspend fun requestJson(path: String, payload: JsonObject, encrypted: Boolean = false): JsonObject {
        val response = requestText(path, payload.toString().toByteArray(Charsets.UTF_8), encrypted)
        val parsed = parseJsonObject(MAX_RESPONSE_BYTES.toInt(), response) ?: throw MyHotpotFailure.InvalidPayload("红果接口返回格式异常")
        // A non-zero application status code is reported as a permanent network failure.
        val code = parsed.string("code", "Code", "status_code") ?: parsed.stringAtPath(arrayOf("BaseResp", "StatusCode"), 8_192)
        if (code != null && code != "0") {
            // Only letters, digits and ._- survive, up to 20 characters. For example, "10001 err!"
            // becomes "10001err", and a code with nothing left adds no detail.
            val safeCode = code.filter { it.isLetterOrDigit() || it in "._-" }.take(20)
            val detail = safeCode.takeIf { it.isNotEmpty() }?.let { "（$it）" }
            throw MyHotpotFailure.Network("红果接口暂不可用" + detail.orEmpty(), null, false)
        }
        return parsed
    }

    /**
     * Runs on the IO dispatcher and hands this client to HongguoRemoteClientRequests.execute
     * together with the request arguments.
     */
    private suspend fun requestText(path: String, payload: ByteArray? = null, encrypted: Boolean = false, referer: String? = null): String = withContext(dispatchers.io) {
        HongguoRemoteClientRequests.execute(this@HongguoRemoteClient, path, payload, encrypted, referer)
    }

    /**
     * Enqueues the OkHttp call asynchronously and resumes with the response or the IOException.
     * Coroutine cancellation cancels the call. The Response is returned open, so the caller must
     * close it.
     */
    internal suspend fun executeCancellable(request: Request): Response = suspendCancellableCoroutine { continuation ->
        val call = httpClient.newCall(request)
        continuation.invokeOnCancellation { call.cancel() }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                continuation.resumeWithException(e)
            }

            override fun onResponse(call: Call, response: Response) {
                continuation.resume(response)
            }
        })
    }

    /**
     * Leading and trailing whitespace is trimmed before the URL is checked. Only URLs accepted as
     * web or fallback endpoints pass.
     */
    internal fun validateAbsoluteRequestUrl(url: String): String {
        val trimmed = url.trim()
        if (!isHongguoWebUrl(trimmed) && !isHongguoFallbackUrl(trimmed)) throw MyHotpotFailure.InvalidPayload("红果远程端点不在允许范围")
        return trimmed
    }

    private fun validateCursor(feed: HongguoFeed, cursor: CatalogCursor) {
        val session = cursor.sessionId
        val lastDramaId = cursor.lastDramaId
        val pageSignature = cursor.pageSignature
        // The cursor must belong to this feed and have an offset in 0..1_000_000. Its session must
        // be at most 4_096 characters with no control characters. The last drama id, if any, must
        // map through StableIds.seriesId, and the page signature, if any, must pass
        // isPageSignature.
        val valid = cursor.feedKey == feed.key && cursor.offset in 0..MAX_CATALOG_OFFSET && session.length <= MAX_SESSION_LENGTH && session.none(Char::isISOControl) && (lastDramaId == null || StableIds.seriesId(lastDramaId) != null) && (pageSignature == null || isPageSignature(pageSignature))
        if (!valid) throw MyHotpotFailure.InvalidPayload("红果目录游标无效")
    }

    private fun validateProviderId(value: String, message: String) {
        if (!StableIds.isNumericProviderId(value)) throw MyHotpotFailure.InvalidPayload(message)
    }

    /**
     * Exactly 64 lowercase hexadecimal characters; uppercase letters are rejected.
     */
    private fun isPageSignature(value: String): Boolean =
        value.length == 64 && value.all { it in '0'..'9' || it in 'a'..'f' }

    /**
     * Each nonce holds 11 bytes drawn from the shared SecureRandom.
     */
    internal fun newNonce(): HongguoCommentNonce = HongguoCommentNonce(ByteArray(11).also(RANDOM::nextBytes))

    /**
     * The catalog always sends the online_time sort and no filter ids.
     */
    private fun catalogBody(feed: HongguoFeed, cursor: CatalogCursor): JsonObject =
        contentBody(feed, cursor.offset, cursor.sessionId, "", includeSortValue = true)

    /**
     * Pages are requested 18 at a time. client_req_type is 3 when offset is 0 and 2 for any later
     * offset.
     */
    private fun contentBody(feed: HongguoFeed, offset: Int, sessionId: String, filterIds: String, includeSortValue: Boolean): JsonObject = buildJsonObject {
        put("req_scene", JsonPrimitive(feed.scene))
        put("offset", offset)
        put("limit", 18)
        put("req_type", JsonPrimitive("only_content"))
        put("need_selector_panel", JsonPrimitive(false))
        put("client_req_type", if (offset > 0) 2 else 3)
        put("session_id", JsonPrimitive(sessionId))
        put("filter_ids", JsonPrimitive(filterIds))
        put("select_items", buildJsonObject {
            put("genre", JsonArray(listOf(JsonPrimitive(feed.key))))
            put("sort", JsonArray(if (includeSortValue) listOf(JsonPrimitive("online_time")) else emptyList()))
            put("gender", JsonArray(emptyList()))
            put("category_dim_theme", JsonArray(emptyList()))
            put("category_dim_role", JsonArray(emptyList()))
            put("category_dim_epoch", JsonArray(emptyList()))
            put("online_time", JsonArray(emptyList()))
            put("creation_status", JsonArray(emptyList()))
        })
    }

    /**
     * Recommendations send no sort value. The seen ids are mapped back through StableIds.seriesId
     * and joined with commas as filter ids.
     */
    private fun recommendationBody(query: HongguoRecommendationQuery): JsonObject = contentBody(
        feed = query.feed,
        offset = query.offset,
        sessionId = query.sessionId,
        filterIds = query.seen.mapNotNull { StableIds.seriesId(it) }.distinct().joinToString(","),
        includeSortValue = false,
    )

    /**
     * Ignores failures with blank messages, caps each message at 160 characters and the joined
     * text at 480, and uses the last described failure as the cause. The result type follows these
     * rules: Network if every described failure is Network, UnsupportedMedia if any is, otherwise
     * InvalidPayload. For example, [Network, UnsupportedMedia] yields UnsupportedMedia. An
     * all-blank list yields InvalidPayload with no suffix and no cause.
     */
    private fun combineFailures(context: String, failures: List<MyHotpotFailure>): MyHotpotFailure {
        val described = failures.filter { !it.message.orEmpty().isBlank() }
        val details = described.joinToString("；") { it.message.orEmpty().take(160) }.take(480)
        val cause = described.lastOrNull()
        val suffix = details.takeIf { !it.isBlank() }?.let { "：$it" }.orEmpty()
        return if (described.isNotEmpty() && described.all { it is MyHotpotFailure.Network }) {
            MyHotpotFailure.Network("${context}网络不可用$suffix", cause)
        } else if (described.any { it is MyHotpotFailure.UnsupportedMedia }) {
            MyHotpotFailure.UnsupportedMedia("${context}没有可直接播放的媒体$suffix", cause)
        } else {
            MyHotpotFailure.InvalidPayload("${context}返回的数据不可用$suffix", cause)
        }
    }
    internal companion object {
        const val MAX_SEARCH_CODE_POINTS = 80
        const val MAX_SUGGESTION_COUNT = 50
        const val SUGGESTION_RESPONSE_CHARS = 262_144
        const val MAX_RESPONSE_BYTES = 20_971_520L
        const val MAX_ATTEMPTS = 3
        const val RANKING_PAGE_ATTEMPTS = 4
        const val RANKING_RETRY_DELAY_MS = 250L
        /**
         * 1_800_000 ms is 30 minutes.
         */
        const val CATALOG_SESSION_TTL_MS = 1_800_000L
        const val MAX_SESSION_LENGTH = 4_096
        const val MAX_CATALOG_OFFSET = 1_000_000
        const val DANMAKU_MAX_DURATION_MS = 86_400_000L
        const val MAX_CURSOR_LENGTH = 8_192

        /**
         * One generator is shared by every client instance.
         */
        val RANDOM = SecureRandom()

        val JSON_MEDIA_TYPE: MediaType = "application/json; charset=utf-8".toMediaType()

        /**
         * Returns true for 408, 429 and any code of 500 or above. For example, 503 is retryable
         * and 404 is not.
         */
        fun isRetryable(code: Int): Boolean = code == 408 || code == 429 || code >= 500
    }
}
