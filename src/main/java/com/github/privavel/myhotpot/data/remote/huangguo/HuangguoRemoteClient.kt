/*
 * Fetches catalog pages, drama details and playable media for two providers by reading remote HTML
 * and JSON pages. Each public entry point moves its work onto the computation dispatcher,
 * validates its input and builds provider URLs, then calls requestText on the IO dispatcher.
 * requestText tries the same path on the original host and on mirror routes, and rediscovers
 * routes at most once when every candidate fails. Responses pass through execute, which caps their
 * size, and then go to the parse functions. The catalog path derives its next cursor from page
 * counts and a page signature, while media resolution follows an HLS master playlist and fetches
 * one AES-128 key; cachedContentBase is the mutable state these paths share.
 */
package com.github.privavel.myhotpot.data.remote.huangguo

import com.github.privavel.myhotpot.core.model.CatalogCursor
import com.github.privavel.myhotpot.core.model.Chapter
import com.github.privavel.myhotpot.core.model.ContentSourceRegistry
import com.github.privavel.myhotpot.core.model.Drama
import com.github.privavel.myhotpot.core.model.HlsKeyMaterial
import com.github.privavel.myhotpot.core.model.MediaVariant
import com.github.privavel.myhotpot.core.model.MyHotpotFailure
import com.github.privavel.myhotpot.core.model.PlaybackSupport
import com.github.privavel.myhotpot.core.model.ResolvedMedia
import com.github.privavel.myhotpot.core.model.StableIds
import com.github.privavel.myhotpot.core.model.TextNormalizer
import com.github.privavel.myhotpot.core.model.VideoId
import com.github.privavel.myhotpot.core.model.mergeDramas
import com.github.privavel.myhotpot.data.remote.ContentFeedSpec
import com.github.privavel.myhotpot.data.remote.ProviderCatalogPage
import com.github.privavel.myhotpot.data.remote.ProviderDetail
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.io.IOException
import java.net.URI
import java.time.Clock
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import unnamed.AppDispatchers
import unnamed.RequestHeaderPolicy
import unnamed.UriParser

/**
 * retryDelayMs is multiplied by the attempt number, so the default gives waits of 750 ms and then
 * 1500 ms before the second and third tries. clock stamps updatedAtEpochMs on every cursor that is
 * returned.
 */
class HuangguoRemoteClient(
    private val httpClient: OkHttpClient,
    private val clock: Clock = Clock.systemUTC(),
    private val retryDelayMs: Long = 750L,
    private val dispatchers: AppDispatchers = AppDispatchers(),
) {
    /**
     * The default cursor is uninitialized for the feed, so a call without one reads page 1.
     */
    suspend fun catalog(
        spec: ContentFeedSpec,
        cursor: CatalogCursor = CatalogCursor(feedKey = spec.key),
    ): ProviderCatalogPage = onComputation { catalogOnWorker(spec, cursor) }

    private suspend fun catalogOnWorker(spec: ContentFeedSpec, cursor: CatalogCursor): ProviderCatalogPage {
        validateFeed(spec)
        validateCursor(spec, cursor)
        // The cursor's offset holds the last page read, so an initialized cursor at offset 3
        // requests page 4.
        val nextPage = if (cursor.initialized) cursor.offset + 1 else 1
        val aiProvider = spec.provider == SOURCE_AI
        // Only AI slugs with the "ai-" prefix, such as "ai-manju", use the JSON API. Other AI
        // slugs like "newest" read the HTML page alone, and apiUrl simply mirrors pageUrl for
        // them.
        val useAiApi = aiProvider && spec.upstreamKey.startsWith("ai-")
        val pageUrl: String
        val apiUrl: String
        if (aiProvider) {
            val base = contentBase()
            pageUrl = huangguoAiPageUrl(base, spec.upstreamKey, nextPage)
            apiUrl = if (useAiApi) huangguoAiJsonUrl(base, spec.upstreamKey, nextPage) else pageUrl
        } else {
            // A video key of "category-3" yields category 3, while "all" fails toIntOrNull and
            // passes null.
            pageUrl = huangguoVideoCatalogUrl(category = spec.upstreamKey.removePrefix("category-").toIntOrNull())
            apiUrl = pageUrl
        }
        val parsedPage: HuangguoParsedCatalogPage
        if (!useAiApi) {
            val root = providerRoot(spec.provider)
            val response = requestText(pageUrl, root)
            val cards = if (spec.provider == SOURCE_AI) {
                parseHuangguoAIDramaCards(response.body, response.effectiveUrl, spec.displayName)
            } else {
                parseHuangguoVideoCards(response.body, response.effectiveUrl)
            }
            parsedPage = HuangguoParsedCatalogPage(cards)
        } else {
            // The HTML page and the JSON API are both tried; either one may supply the cards. The
            // HTML page has no page number, so it is read for page 1 only.
            var htmlFailure: MyHotpotFailure? = null
            // Cancellation is rethrown so that it is never recorded as an HTML failure.
            val htmlCards: List<Drama> = if (nextPage > 1) emptyList() else try {
                val pageRoot = providerRoot(spec.provider)
                val response = requestText(pageUrl, pageRoot)
                parseHuangguoAIDramaCards(response.body, response.effectiveUrl, spec.displayName)
            } catch (error: CancellationException) {
                throw error
            } catch (error: MyHotpotFailure) {
                htmlFailure = error
                emptyList()
            }
            var apiFailure: MyHotpotFailure? = null
            val jsonPage: HuangguoParsedCatalogPage = try {
                // The HTML page URL is sent as the referer for the JSON request.
                val jsonResponse = requestText(apiUrl, pageUrl)
                parseHuangguoAIJsonCards(jsonResponse.body, apiUrl, spec.displayName)
            } catch (error: CancellationException) {
                throw error
            } catch (error: MyHotpotFailure) {
                apiFailure = error
                HuangguoParsedCatalogPage(emptyList())
            }
            // When both sources fail, the HTML failure is reported. Any failure is dropped once
            // either source has produced cards.
            val failure = htmlFailure ?: apiFailure
            if (htmlCards.isEmpty() && jsonPage.items.isEmpty() && failure != null) {
                throw failure
            }
            // Cards from both sources are merged through mergeDramas, while the declared page
            // count comes from the JSON page alone.
            parsedPage = HuangguoParsedCatalogPage(
                emptyList<Drama>().mergeDramas(htmlCards + jsonPage.items),
                jsonPage.declaredPages,
            )
        }
        // Each drama is tagged with this feed's key, on top of any keys it already carries.
        val dramas = parsedPage.items.map {
            it.copy(catalogFeedKeys = it.catalogFeedKeys + spec.key)
        }
        // An empty first page is an error. An empty later page returns the old cursor marked
        // exhausted, with its offset unchanged.
        if (dramas.isEmpty()) {
            if (!cursor.initialized) {
                throw MyHotpotFailure.InvalidPayload("黄果目录页面没有可识别内容")
            }
            val exhausted = cursor.copy(exhausted = true, updatedAtEpochMs = clock.millis())
            return ProviderCatalogPage(feedKey = spec.key, items = emptyList(), cursor = exhausted)
        }
        val signature = huangguoPageSignature(dramas)
        // With 5 declared pages, reading page 5 gives false. Without a declared count, the
        // decision falls back to receiving at least AI_PAGE_SIZE (24) items.
        val canAdvanceByTotal = parsedPage.declaredPages?.let { nextPage < it }
        val canAdvanceByPageSize = dramas.size >= AI_PAGE_SIZE
        // Video feeds and the "home" and "ranks/hot" slugs are always treated as a single page.
        val mayContinue = spec.provider != SOURCE_VIDEO &&
            spec.upstreamKey != "home" && spec.upstreamKey != "ranks/hot" &&
            (canAdvanceByTotal ?: canAdvanceByPageSize)
        // A page identical to the previous one means the provider keeps repeating its last page.
        val hasMore = if (cursor.initialized && signature != null && signature == cursor.pageSignature) false else mayContinue
        // offset stores the page just read, and the signature is kept so the next call can detect
        // a repeated page.
        val nextCursor = CatalogCursor(
            feedKey = spec.key,
            offset = nextPage,
            lastDramaId = dramas.lastOrNull()?.id,
            pageSignature = signature,
            initialized = true,
            exhausted = !hasMore,
            updatedAtEpochMs = clock.millis(),
        )
        return ProviderCatalogPage(
            feedKey = spec.key,
            items = dramas,
            cursor = nextCursor,
        )
    }

    suspend fun detail(provider: String, sourceId: String): ProviderDetail =
        onComputation { detailOnWorker(provider, sourceId) }

    private suspend fun detailOnWorker(provider: String, sourceId: String): ProviderDetail {
        // Aliases are mapped to a canonical provider before the allowed-provider check and all
        // later comparisons.
        val canonicalProvider = HuangguoProviderAliases.canonical(provider)
        if (canonicalProvider !in setOf(SOURCE_AI, SOURCE_VIDEO)) {
            throw MyHotpotFailure.InvalidPayload("黄果详情来源无效")
        }
        val normalizedSourceId = normalizeSourceId(canonicalProvider, sourceId)
        val url = when (canonicalProvider) {
            SOURCE_AI -> huangguoAiDetailUrl(contentBase(), normalizedSourceId)
            else -> huangguoVideoDetailUrl(providerId = normalizedSourceId)
        }
        val root = providerRoot(canonicalProvider)
        val response = requestText(url, root)
        // When the AI page lists no episodes, its single video URL becomes episode 1, with the
        // detail page as that episode's page.
        val episodes = if (canonicalProvider == SOURCE_AI) {
            parseHuangguoAIEpisodes(response.body, response.effectiveUrl, normalizedSourceId).ifEmpty {
                parseAIVideoUrl(response.body, response.effectiveUrl).takeIf { it.isNotBlank() }?.let {
                    listOf(HuangguoEpisodeDto("1", "第1集", response.effectiveUrl, 1, it))
                }.orEmpty()
            }
        } else {
            // Source IDs with the "video/" prefix denote a single video, so no episode list is
            // parsed and only the page's data-hls URL is used.
            if (!normalizedSourceId.startsWith("video/")) {
                parseHuangguoVideoEpisodes(response.body, response.effectiveUrl)
            } else {
                emptyList()
            }.ifEmpty {
                parseDataHls(response.body, response.effectiveUrl).takeIf { it.isNotBlank() }?.let {
                    listOf(HuangguoEpisodeDto("1", "第1集", response.effectiveUrl, 1, it))
                }.orEmpty()
            }
        }
        if (episodes.isEmpty()) {
            throw MyHotpotFailure.InvalidPayload("黄果详情没有可识别分集")
        }
        val genre = if (canonicalProvider == SOURCE_AI) "短剧" else "在线内容"
        // The parsed episode count is passed along so the drama can report a total when the page
        // gives none.
        val baseDrama = parseHuangguoDramaPage(response.body, response.effectiveUrl, canonicalProvider, normalizedSourceId, genre, episodes.size)
            ?: throw MyHotpotFailure.InvalidPayload("黄果详情资料不可用")
        // An empty key falls back to the 1-based position, and episodes whose chapter ID cannot be
        // built are dropped. Because sortedBy is stable, distinctBy keeps the first-listed episode
        // for each number: two episodes both numbered 2 collapse to the earlier one.
        val chapters = episodes.mapIndexedNotNull { index, episode ->
            val key = episode.key.trim().ifEmpty { (index + 1).toString() }
            val chapterId = StableIds.providerChapterId(canonicalProvider, normalizedSourceId, key) ?: return@mapIndexedNotNull null
            Chapter(
                id = chapterId,
                seriesId = baseDrama.id,
                videoId = VideoId(key),
                number = episode.index.takeIf { it > 0 } ?: (index + 1),
                title = TextNormalizer.clean(episode.title, 128) ?: "第${episode.index.takeIf { it > 0 } ?: (index + 1)}集",
                videoUrl = episode.mediaUrl.orEmpty(),
                sourceKey = key,
                pageUrl = episode.pageUrl.takeIf(::isHuangguoProviderUrl),
            )
        }.sortedBy { it.number }.distinctBy { it.number }
        // This is reached only when every parsed episode was dropped for an invalid chapter ID.
        if (chapters.isEmpty()) {
            throw MyHotpotFailure.InvalidPayload("黄果详情分集 ID 无效")
        }
        // totalEpisodes falls back to the chapter count only when the page stated none.
        return ProviderDetail(
            drama = baseDrama.copy(totalEpisodes = baseDrama.totalEpisodes ?: chapters.size),
            chapters = chapters,
        )
    }

    /**
     * Clearing the cache forces the next contentBase call to re-resolve the base from the
     * discovered routes.
     */
    private suspend fun refreshRoutes(): List<String> {
        cachedContentBase = null
        return discoverRoutes()
    }

    /**
     * Navigation is marked as read before the request, so even a failed read counts. The request
     * uses exactUrl, so it never spreads to mirrors or triggers another refresh.
     */
    private suspend fun discoverRoutes(): List<String> {
        HuangguoAIRoutes.markNavigationRead()
        return try {
            val response = requestText("https://huangguoai.ai/", "https://huangguoai.ai/", exactUrl = true)
            HuangguoAIRoutes.parseRoutes(response.body)
        } catch (error: CancellationException) {
            throw error
        } catch (_: MyHotpotFailure) {
            // Any provider failure yields no routes, and callers treat that as a signal to stop
            // retrying.
            emptyList()
        }
    }

    /**
     * Blocking network work runs on the IO dispatcher, while callers stay on computation.
     */
    private suspend fun requestText(rawUrl: String, referer: String, exactUrl: Boolean = false): FetchedText =
        withContext(dispatchers.io) { requestTextOnIo(rawUrl, referer, exactUrl) }

    private suspend fun requestTextOnIo(rawUrl: String, referer: String, exactUrl: Boolean = false): FetchedText {
        val parsed = UriParser.parse(rawUrl) ?: throw MyHotpotFailure.InvalidPayload("黄果远程地址无效")
        // Only URLs on provider or media hosts are fetched, and the check happens before any
        // candidate is built.
        if (!isHuangguoProviderUrl(rawUrl) && !isHuangguoMediaUrl(rawUrl)) {
            throw MyHotpotFailure.InvalidPayload("黄果远程地址不在允许范围")
        }
        // Trace: all candidates fail, rediscoveries is 0, routes are refreshed and candidates
        // rebuilt. If the second round also fails, rediscoveries is 1 and the loop breaks. An
        // exact URL breaks after the first round.
        var candidates = candidateUrls(rawUrl, parsed, exactUrl)
        var rediscoveries = 0
        var lastFailure: MyHotpotFailure? = null
        while (true) {
            // lastFailure ends up holding the most recent failure from any candidate or attempt,
            // and that failure is the one thrown.
            val result = fetchFirstCandidate(candidates, referer) { lastFailure = it }
            if (result != null) {
                return result
            }
            // When every candidate failed, rediscover the mirror routes once and try again.
            if (exactUrl || rediscoveries >= MAX_ROUTE_REFRESHES) {
                break
            }
            val routes = refreshRoutes()
            if (routes.isEmpty()) {
                break
            }
            candidates = candidateUrls(rawUrl, parsed, exactUrl)
            rediscoveries += 1
        }
        throw lastFailure ?: MyHotpotFailure.Network("黄果接口暂不可用")
    }

    /**
     * Returns the first successful response, or null once every candidate is spent. Cancellation
     * is checked before each candidate.
     */
    private suspend fun fetchFirstCandidate(
        candidateUrls: List<String>,
        referer: String,
        onFailure: (MyHotpotFailure) -> Unit,
    ): FetchedText? {
        for (candidate in candidateUrls) {
            coroutineContext.ensureActive()
            // Retries are only spent on a lone candidate; with mirrors each one gets a single try.
            val attempts = if (candidateUrls.size == 1) MAX_ATTEMPTS else 1
            var attempt = 0
            attempts@ while (attempt < attempts) {
                if (attempt > 0) {
                    // The wait grows linearly: 750 ms before attempt 1 and 1500 ms before attempt
                    // 2 with the default delay.
                    delay(retryDelayMs * attempt)
                }
                // RequestHeaderPolicy.sanitize filters the headers, and only the headers it
                // returns are set on the request.
                val headers = RequestHeaderPolicy.sanitize(
                    mapOf(
                        "User-Agent" to HUANGGUO_BROWSER_USER_AGENT,
                        "Referer" to candidateReferer(candidate, referer),
                        "Accept-Language" to "zh-CN,zh;q=0.9",
                        "Accept" to "text/html,application/json,*/*;q=0.8",
                    ),
                )
                val builder = Request.Builder()
                    .url(candidate)
                    .get()
                for ((name, value) in headers.values) {
                    builder.header(name, value)
                }
                val request = builder.build()
                try {
                    val response = execute(request)
                    // Codes 408, 429 and 500 and above stay retryable. A 404, for example, ends
                    // attempts on this candidate and moves on to the next.
                    if (response.code !in 200..299) {
                        val failure = MyHotpotFailure.Network(
                            "黄果接口暂不可用（HTTP ${response.code}）", null,
                            response.code == 408 || response.code == 429 || response.code >= 500,
                        )
                        onFailure(failure)
                        if (!failure.retryable) {
                            break@attempts
                        }
                    } else {
                        // A verification page or a blank body throws InvalidPayload, which the
                        // catch below treats as non-retryable, so the next candidate is tried.
                        val body = response.content.toString(Charsets.UTF_8)
                        if (isCloudflareChallenge(body)) {
                            throw MyHotpotFailure.InvalidPayload("黄果站点返回访问验证页")
                        }
                        if (body.isBlank()) {
                            throw MyHotpotFailure.InvalidPayload("黄果接口没有返回数据")
                        }
                        // A redirect target is kept only if it stays on an allowed host; otherwise
                        // the candidate URL is reported.
                        val effectiveUrl = response.effectiveUrl
                            .takeIf { isHuangguoProviderUrl(it) || isHuangguoMediaUrl(it) }
                            ?: candidate
                        return FetchedText(body = body, effectiveUrl = effectiveUrl)
                    }
                } catch (error: CancellationException) {
                    throw error
                } catch (error: MyHotpotFailure) {
                    onFailure(error)
                    if (error !is MyHotpotFailure.Network || !error.retryable) {
                        break@attempts
                    }
                } catch (error: IOException) {
                    onFailure(MyHotpotFailure.Network("黄果网络连接失败", error))
                }
                attempt += 1
            }
        }
        return null
    }

    /**
     * The candidate's origin is used only when referer is null. Callers here always pass a
     * referer.
     */
    private fun candidateReferer(candidateUrl: String, referer: String?): String {
        val origin = UriParser.parse(candidateUrl)?.let { "${it.scheme}://${it.authority}/" }
        return referer ?: origin ?: ""
    }

    private fun isCloudflareChallenge(body: String): Boolean {
        val lower = body.lowercase(Locale.ROOT)
        // Since && binds tighter than ||, either of the first two markers is enough alone, while
        // the last two must both appear.
        return lower.contains("cf-chl-") || lower.contains("just a moment") ||
            lower.contains("attention required") && lower.contains("cloudflare")
    }

    /**
     * Bridges OkHttp's asynchronous callback into a suspend call, so that cancelling the coroutine
     * cancels the HTTP call. The response is closed by use whatever the status, and non-2xx bodies
     * are read as well.
     */
    private suspend fun execute(request: Request): HttpResult {
        return suspendCancellableCoroutine { continuation ->
            val call = httpClient.newCall(request)
            continuation.invokeOnCancellation { call.cancel() }
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    continuation.resumeWithException(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    response.use {
                        try {
                            // An unknown length of -1 passes this first check. The byte count read
                            // below is checked against the same 20 MiB limit.
                            if ((it.body?.contentLength() ?: 0L) > MAX_RESPONSE_BYTES) {
                                continuation.resumeWithException(
                                    MyHotpotFailure.InvalidPayload("黄果响应超过安全限制"),
                                )
                                return
                            }
                            val content = it.body?.bytes() ?: ByteArray(0)
                            if (content.size > MAX_RESPONSE_BYTES) {
                                continuation.resumeWithException(
                                    MyHotpotFailure.InvalidPayload("黄果响应超过安全限制"),
                                )
                                return
                            }
                            continuation.resume(
                                HttpResult(
                                    code = it.code,
                                    content = content,
                                    effectiveUrl = it.request.url.toString(),
                                ),
                            )
                        } catch (error: IOException) {
                            continuation.resumeWithException(error)
                        }
                    }
                }
            })
        }
    }

    suspend fun resolveMedia(chapter: Chapter): ResolvedMedia = onComputation { resolveMediaOnWorker(chapter) }

    /**
     * The provider and IDs come from parsing the chapter ID, not from the chapter's other fields.
     */
    private suspend fun resolveMediaOnWorker(chapter: Chapter): ResolvedMedia {
        val ref = StableIds.chapterRef(chapter.id)
            ?: throw MyHotpotFailure.InvalidPayload("黄果分集 ID 无效")
        val provider = HuangguoProviderAliases.canonical(ref.provider)
        if (provider !in setOf(SOURCE_AI, SOURCE_VIDEO)) {
            throw MyHotpotFailure.InvalidPayload("黄果分集来源无效")
        }
        // A stored video URL is kept only if it is on an allowed media host.
        var playUrl = chapter.videoUrl.takeIf { isHuangguoMediaUrl(it) }
        val chapterPageUrl = chapter.pageUrl?.takeIf { isHuangguoProviderUrl(it) }
        val pageUrl = chapterPageUrl
            ?: when (provider) {
                SOURCE_AI -> huangguoAiDetailUrl(contentBase(), ref.providerId)
                else -> {
                    // For the video provider, a chapter key with the "video/" prefix names the
                    // single video page and takes precedence over the drama ID.
                    val slug = ref.chapterKey.takeIf { it.startsWith("video/") } ?: ref.providerId
                    huangguoVideoDetailUrl(providerId = slug)
                }
            }
        // A stored play URL is reused unless the chapter carries its own page to re-read.
        if (chapterPageUrl != null || playUrl == null) {
            val root = providerRoot(provider)
            val response = requestText(pageUrl, root)
            val parsed = if (provider == SOURCE_AI) {
                parseAIVideoUrl(response.body, response.effectiveUrl)
            } else {
                parseDataHls(response.body, response.effectiveUrl)
                    .ifBlank { parseAIVideoUrl(response.body, response.effectiveUrl) }
            }
            // A blank parse falls back to the stored URL. An empty result then fails the
            // media-host check below.
            playUrl = parsed.ifBlank { playUrl.orEmpty() }
        }
        val resolvedUrl = playUrl?.takeIf { isHuangguoMediaUrl(it) }
            ?: throw MyHotpotFailure.UnsupportedMedia("黄果没有返回可播放地址")
        return resolvePlaylistIfNeeded(resolvedUrl, pageUrl)
    }

    private suspend fun resolvePlaylistIfNeeded(playUrl: String, pageUrl: String): ResolvedMedia {
        // The extension is checked on the part before the query and without regard to case, so
        // "a.M3U8?t=1" counts as a playlist.
        if (!playUrl.substringBefore('?').endsWith(".m3u8", ignoreCase = true)) {
            return ResolvedMedia(url = playUrl, referer = pageUrl)
        }
        var playlist = requestText(playUrl, pageUrl)
        // A byte-order mark and leading whitespace are stripped before the #EXTM3U header is
        // checked.
        val firstLine = playlist.body.trimStart().removePrefix("\uFEFF").trimStart()
        if (!firstLine.startsWith("#EXTM3U")) {
            throw MyHotpotFailure.InvalidPayload("黄果播放列表格式异常")
        }
        // The first parsed master variant is chosen. Otherwise the selectBestM3u8Variant result is
        // used, and if that is also absent the playlist itself is treated as the media playlist.
        val masterVariants = parseHuangguoMasterVariants(playlist.body, playlist.effectiveUrl)
        val bestVariant = masterVariants.firstOrNull()
        val selectedUrl = bestVariant?.url
            ?: selectBestM3u8Variant(playlist.body, playlist.effectiveUrl)
            ?: playlist.effectiveUrl
        if (selectedUrl != playlist.effectiveUrl) {
            // The variant playlist is requested with the master playlist's URL as its referer, and
            // it must also start with #EXTM3U.
            playlist = requestText(selectedUrl, playlist.effectiveUrl)
            if (!playlist.body.trimStart().removePrefix("\uFEFF").trimStart().startsWith("#EXTM3U")) {
                throw MyHotpotFailure.InvalidPayload("黄果清晰度播放列表格式异常")
            }
        }
        val keyUris = parseHuangguoAes128KeyUris(playlist.body, playlist.effectiveUrl)
        // Only the first key URI is fetched, and only that URI is bound to the key: segments under
        // a rotated key URI get their own key from that URI.
        val keyMaterial = keyUris.takeIf { it.isNotEmpty() }?.let { fetchAes128Key(it, playlist.effectiveUrl) }
        // Variants are listed only when the master playlist offers more than one, and each of them
        // shares the single fetched key. requiredKeyVerified is true exactly when that key was
        // fetched.
        return ResolvedMedia(
            url = playlist.effectiveUrl,
            referer = pageUrl,
            durationMs = m3u8DurationMs(playlist.body),
            quality = bestVariant?.quality,
            variants = if (masterVariants.size > 1) {
                masterVariants.map {
                    MediaVariant(
                        rawUrl = it.url,
                        quality = it.quality,
                        requiredKeyVerified = keyMaterial != null,
                        playbackSupport = PlaybackSupport.DIRECT,
                        keyMaterial = keyMaterial,
                    )
                }
            } else {
                emptyList()
            },
            hlsKey = keyMaterial,
        )
    }

    /**
     * Makes up to three tries against the first URL only. Retryable network failures wait and
     * retry, while any other failure is thrown at once.
     */
    private suspend fun fetchAes128Key(urls: List<String>, referer: String): HlsKeyMaterial {
        var lastFailure: MyHotpotFailure? = null
        repeat(MAX_ATTEMPTS) { attempt ->
            if (attempt > 0) {
                delay(retryDelayMs * attempt)
            }
            try {
                val key = requestKeyBytes(urls.first(), referer)
                if (key.size != AES_128_KEY_BYTES) {
                    throw MyHotpotFailure.InvalidPayload("黄果返回了无效的播放密钥")
                }
                return HlsKeyMaterial.fromProviderKey(key, urls.take(1))
            } catch (error: CancellationException) {
                throw error
            } catch (error: MyHotpotFailure) {
                lastFailure = error
                if (error !is MyHotpotFailure.Network || !error.retryable) {
                    throw error
                }
            }
        }
        throw lastFailure ?: MyHotpotFailure.Network("黄果密钥接口暂不可用")
    }

    private suspend fun requestKeyBytes(rawUrl: String, referer: String): ByteArray =
        withContext(dispatchers.io) { requestKeyBytesOnIo(rawUrl, referer) }

    /**
     * The key request goes to one URL with no mirrors and no retries; retrying happens in
     * fetchAes128Key.
     */
    private suspend fun requestKeyBytesOnIo(rawUrl: String, referer: String): ByteArray {
        if (!isHuangguoMediaUrl(rawUrl) && !isHuangguoProviderUrl(rawUrl)) {
            throw MyHotpotFailure.InvalidPayload("黄果密钥地址无效")
        }
        val headers = RequestHeaderPolicy.sanitize(
            mapOf(
                "User-Agent" to HUANGGUO_BROWSER_USER_AGENT,
                "Referer" to candidateReferer(rawUrl, referer),
                "Accept" to "*/*",
            ),
        )
        val builder = Request.Builder()
            .url(rawUrl)
            .get()
        for ((name, value) in headers.values) {
            builder.header(name, value)
        }
        val request = builder.build()
        val response = try {
            execute(request)
        } catch (error: CancellationException) {
            throw error
        } catch (error: MyHotpotFailure) {
            throw error
        } catch (error: IOException) {
            // Connection errors are wrapped as Network failures without the retryable flag, so
            // fetchAes128Key stops on them.
            throw MyHotpotFailure.Network("黄果密钥网络连接失败", error)
        }
        if (response.code !in 200..299) {
            throw MyHotpotFailure.Network(
                "黄果密钥接口暂不可用（HTTP ${response.code}）", null,
                response.code == 408 || response.code == 429 || response.code >= 500,
            )
        }
        // Only a body of exactly 16 bytes is accepted as an AES-128 key.
        return response.content.takeIf { it.size == AES_128_KEY_BYTES }
            ?: throw MyHotpotFailure.InvalidPayload("黄果返回了无效的播放密钥")
    }

    /**
     * The AI root is the content base with exactly one trailing slash. The root serves as the
     * referer for page requests.
     */
    private suspend fun providerRoot(provider: String): String {
        return when (provider) {
            SOURCE_AI -> "${contentBase().trimEnd('/')}/"
            else -> "https://huangguo.video/"
        }
    }

    /**
     * Every public entry point funnels through here, so parsing runs on the computation
     * dispatcher.
     */
    private suspend fun <T> onComputation(block: suspend () -> T): T =
        withContext(dispatchers.computation) { block() }

    /**
     * Video keys must be "all" or category-1 through category-4, so "category-5" is rejected. AI
     * keys must be one of AI_SLUGS.
     */
    private fun validateFeed(spec: ContentFeedSpec) {
        if (spec.provider !in setOf(SOURCE_AI, SOURCE_VIDEO)) {
            throw MyHotpotFailure.InvalidPayload("未知黄果目录分类")
        }
        if (spec.provider == SOURCE_AI && spec.upstreamKey !in AI_SLUGS) {
            throw MyHotpotFailure.InvalidPayload("未知黄果 AI 目录分类")
        }
        if (spec.provider == SOURCE_VIDEO &&
            spec.upstreamKey != "all" &&
            !spec.upstreamKey.matches(Regex("category-[1-4]"))
        ) {
            throw MyHotpotFailure.InvalidPayload("未知黄果视频目录分类")
        }
    }

    /**
     * The cursor must belong to this feed and carry an offset between 0 and MAX_PAGE. Its session
     * ID may not contain control characters, and any stored drama ID or signature must be well
     * formed.
     */
    private fun validateCursor(spec: ContentFeedSpec, cursor: CatalogCursor) {
        val valid = cursor.feedKey == spec.key &&
            cursor.offset in 0..MAX_PAGE &&
            !cursor.sessionId.any(Char::isISOControl) &&
            cursor.lastDramaId.let { it == null || StableIds.isCanonicalDramaId(it) } &&
            cursor.pageSignature.let { it == null || it.isPageSignature() }
        if (!valid) {
            throw MyHotpotFailure.InvalidPayload("黄果目录游标无效")
        }
    }

    /**
     * Matches exactly 64 lowercase hex digits. Uppercase A to F are rejected.
     */
    private fun String.isPageSignature(): Boolean =
        length == 64 && all { it in '0'..'9' || it in 'a'..'f' }

    private fun normalizeSourceId(provider: String, sourceId: String): String {
        // For example, " /detail/abc/ " normalizes to "abc" before the registry check.
        val normalized = sourceId.trim().trim('/').removePrefix("detail/")
        if (!ContentSourceRegistry.isValidProviderId(provider, normalized)) {
            throw MyHotpotFailure.InvalidPayload("黄果剧集 ID 无效")
        }
        return normalized
    }

    @Volatile
    private var cachedContentBase: String? = null

    /**
     * Exact URLs and URLs whose host is not a content host return only the raw URL.
     */
    internal fun candidateUrls(rawUrl: String, parsed: URI, exactUrl: Boolean): List<String> {
        if (exactUrl) {
            return listOf(rawUrl)
        }
        val host = parsed.host ?: return listOf(rawUrl)
        if (!HuangguoAIRoutes.isContentHost(host)) {
            return listOf(rawUrl)
        }
        // The same path and query are tried on the original host, the known routes and the mirrors.
        val urls = buildList {
            add("${parsed.scheme}://${parsed.authority}")
            addAll(HuangguoAIRoutes.routes())
            addAll(HUANGGUO_AI_MIRRORS)
            addAll(generatedHuangguoAIMirrors(rawUrl, 8))
        }
        // Each route keeps its scheme, host and port. The original raw path and query are attached
        // as they are, while user info and fragment are dropped. Combinations that URI rejects are
        // skipped.
        return urls.distinct().mapNotNull { candidate ->
            val parsedCandidate = UriParser.parse(candidate) ?: return@mapNotNull null
            val port = if (parsedCandidate.port >= 0) ":${parsedCandidate.port}" else ""
            val query = parsed.rawQuery?.let { "?$it" }.orEmpty()
            runCatching {
                URI("${parsedCandidate.scheme}://${parsedCandidate.host}$port${parsed.rawPath}$query").toString()
            }.getOrNull()
        }.distinct()
    }

    /**
     * Resolution runs in this order: cache, then the known route base, then navigation discovery
     * when allowed, then the first mirror, then a fixed default. Only the first three results are
     * cached, so the mirror or default is recomputed on every call.
     */
    suspend fun contentBase(): String {
        cachedContentBase?.let { return it }
        HuangguoAIRoutes.contentBase()?.let {
            cachedContentBase = it
            return it
        }
        if (HuangguoAIRoutes.shouldReadNavigation()) {
            discoverRoutes().firstOrNull()?.let {
                cachedContentBase = it
                return it
            }
        }
        HUANGGUO_AI_MIRRORS.firstOrNull()?.trimEnd('/')?.let { return it }
        return "https://huangguoai.ai"
    }

    /**
     * content holds the raw body bytes, and effectiveUrl is the final request URL after any
     * redirects.
     */
    data class HttpResult(val code: Int, val content: ByteArray, val effectiveUrl: String)
    data class FetchedText(val body: String, val effectiveUrl: String)

    private companion object {
        const val SOURCE_AI = "huangguoai"
        const val SOURCE_VIDEO = "huangguo-video"
        /**
         * The 20 MiB limit applies to both the declared length and the number of bytes actually
         * read.
         */
        const val MAX_RESPONSE_BYTES = 20L * 1024L * 1024L
        /**
         * MAX_PAGE bounds the cursor offset that validateCursor accepts.
         */
        const val MAX_PAGE = 10_000
        /**
         * A page with at least AI_PAGE_SIZE items counts as full when no page total is declared.
         */
        const val AI_PAGE_SIZE = 24
        const val MAX_ATTEMPTS = 3
        const val MAX_ROUTE_REFRESHES = 1
        const val AES_128_KEY_BYTES = 16
        val AI_SLUGS = setOf("home", "recommend", "newest", "ai-duanju", "ai-manju", "ai-huanlian", "ai-mogai", "ranks/hot")
    }
}
