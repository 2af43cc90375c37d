/*
 * Routes short-drama requests for a DuanjuSource to a per-source adapter, all built over one
 * shared DuanjuHttp transport. Catalog, detail, search and media calls each pick the adapter with
 * a `when` on the source; HUAGUO, PIGUO and WUGUO share one adapter that takes the source as an
 * argument. Paged catalog calls turn a CatalogCursor into a 1-based page number and back. They
 * stop when a page comes back empty or repeats the previous page's signature. Media resolution
 * starts from the URLs already stored on the chapter and refetches detail only when those are
 * unusable.
 */
package com.github.privavel.myhotpot.data.remote.duanju

import com.github.privavel.myhotpot.core.model.CatalogCursor
import com.github.privavel.myhotpot.core.model.Chapter
import com.github.privavel.myhotpot.core.model.ContentChapterRef
import com.github.privavel.myhotpot.core.model.ContentSourceRef
import com.github.privavel.myhotpot.core.model.Drama
import com.github.privavel.myhotpot.core.model.MyHotpotFailure
import com.github.privavel.myhotpot.core.model.ResolvedMedia
import com.github.privavel.myhotpot.core.model.StableIds
import com.github.privavel.myhotpot.core.model.TextNormalizer
import com.github.privavel.myhotpot.data.remote.ContentFeedSpec
import com.github.privavel.myhotpot.data.remote.ProviderCatalogPage
import com.github.privavel.myhotpot.data.remote.ProviderDetail
import com.github.privavel.myhotpot.data.remote.duanju.DuanjuRemoteClientKt.duanjuSource
import com.github.privavel.myhotpot.data.remote.duanju.DuanjuRemoteClientKt.looksLikeMedia
import com.github.privavel.myhotpot.data.remote.duanju.DuanjuRemoteClientKt.pageSignature
import java.util.concurrent.CancellationException
import okhttp3.OkHttpClient
import unnamed.AppDispatchers
import unnamed.Clock

/**
 * The clock defaults to wall-clock milliseconds and is handed only to the YAGUO, MAOGUO and
 * GUANGUO adapters.
 */
class DuanjuRemoteClient(
    private val http: OkHttpClient,
    private val dispatchers: AppDispatchers,
    private val clock: Clock = Clock { System.currentTimeMillis() },
) {
    // Every adapter shares this transport; the NIUGUO adapter also gets the raw client and
    // dispatchers.
    private val transport = DuanjuHttp(http, dispatchers)
    private val yaguo = DuanjuYaguo(transport, clock)
    private val maoguo = DuanjuMaoguo(transport, clock)
    private val guanguo = DuanjuGuanguo(transport, clock)
    private val fanguo = DuanjuFanguo(transport)
    private val xingguo = DuanjuXingguo(transport)
    private val niuguo = DuanjuNiuguo(transport, http, dispatchers)
    private val heguo = DuanjuHeguo(transport)
    private val maccms = DuanjuMaccms(transport)

    // Loads page 1 of the source's default category and reports either reachability without parsed
    // dramas or the parsed count; network or parse failures propagate from catalogPage.
    suspend fun probe(source: DuanjuSource): String {
        val page = catalogPage(source, 1, source.defaultCategory)
        return if (page.first.isEmpty()) {
            "${source.displayName}站源入口可达，但没有解析到有效剧集"
        } else {
            "已解析 ${page.first.size} 部剧"
        }
    }

    // Only YAGUO and MAOGUO fetch categories remotely; every other source uses the static list.
    internal suspend fun categories(source: DuanjuSource): List<DuanjuCategory> = when (source) {
        DuanjuSource.YAGUO -> yaguo.categories()
        DuanjuSource.MAOGUO -> maoguo.categories()
        else -> DuanjuCategories.staticCategories(source)
    }

    suspend fun catalogPage(spec: ContentFeedSpec, cursor: CatalogCursor): ProviderCatalogPage {
        val source = duanjuSource(spec)
        // An exhausted cursor is returned unchanged with no items and no network call.
        if (cursor.exhausted) return ProviderCatalogPage(spec.key, emptyList(), cursor)
        // The cursor's offset holds the last page fetched, so an initialized cursor at offset 3
        // requests page 4 and a fresh cursor requests page 1.
        val page = if (cursor.initialized) cursor.offset + 1 else 1
        val (dramas, hasMore) = catalogPage(source, page, spec.upstreamKey)
        if (dramas.isEmpty()) {
            // An empty page ends the feed but keeps the previous offset and signature.
            return ProviderCatalogPage(spec.key, emptyList(), cursor.copy(exhausted = true))
        }
        val signature = pageSignature(dramas)
        // Some upstreams return the same items for any page number, so a page whose signature
        // matches the previous one ends the feed; a null signature skips this check.
        if (cursor.initialized && signature != null && signature == cursor.pageSignature) {
            return ProviderCatalogPage(spec.key, emptyList(), cursor.copy(exhausted = true))
        }
        // lastDramaId records the first drama on the page, and exhausted follows the adapter's
        // hasMore flag.
        val next = CatalogCursor(
            feedKey = spec.key,
            offset = page,
            lastDramaId = dramas.firstOrNull()?.id,
            pageSignature = signature,
            initialized = true,
            exhausted = !hasMore,
        )
        return ProviderCatalogPage(
            feedKey = spec.key,
            items = dramas.map { it.copy(catalogFeedKeys = it.catalogFeedKeys + spec.key) },
            cursor = next,
        )
    }

    // Loads only the first page and returns a cursor set to offset 1, ready for the cursor-based
    // overload to continue from page 2.
    suspend fun catalogPage(spec: ContentFeedSpec): ProviderCatalogPage {
        val source = duanjuSource(spec)
        val page = 1
        val (dramas, hasMore) = catalogPage(source, 1, spec.upstreamKey)
        if (dramas.isEmpty() && page > 1) {
            return ProviderCatalogPage(
                spec.key,
                emptyList(),
                CatalogCursor(feedKey = spec.key, offset = page, initialized = true, exhausted = true),
            )
        }
        // Unlike the paged overload, an empty first page is an error rather than an exhausted
        // cursor.
        if (dramas.isEmpty()) throw MyHotpotFailure.InvalidPayload("${source.displayName}目录没有可识别内容")
        val signature = pageSignature(dramas)
        return ProviderCatalogPage(
            feedKey = spec.key,
            items = dramas.map { it.copy(catalogFeedKeys = it.catalogFeedKeys + spec.key) },
            cursor = CatalogCursor(
                feedKey = spec.key,
                offset = 1,
                lastDramaId = dramas.firstOrNull()?.id,
                pageSignature = signature,
                initialized = true,
                exhausted = !hasMore,
            ),
        )
    }

    suspend fun detail(ref: ContentSourceRef): ProviderDetail = detail(duanjuSource(ref), ref.providerId)

    internal suspend fun resolveMedia(chapter: Chapter): ResolvedMedia {
        // The chapter ID must parse to a chapter ref whose provider maps to a known source;
        // otherwise InvalidPayload is thrown.
        val ref = StableIds.chapterRef(chapter.id) ?: throw MyHotpotFailure.InvalidPayload("分集 ID 无效")
        val source = DuanjuSource.fromProvider(ref.provider) ?: throw MyHotpotFailure.InvalidPayload("分集来源无效")
        return when (source) {
            DuanjuSource.YAGUO, DuanjuSource.MAOGUO, DuanjuSource.FANGUO, DuanjuSource.GUANGUO, DuanjuSource.XINGGUO ->
                resolveDirectMedia(source, chapter, ref)
            DuanjuSource.NIUGUO -> niuguo.resolveMedia(chapter, ref)
            DuanjuSource.HEGUO -> heguo.resolveMedia(chapter, ref)
            DuanjuSource.HUAGUO, DuanjuSource.PIGUO, DuanjuSource.WUGUO -> resolveMaccmsMedia(source, chapter, ref)
        }
    }

    internal suspend fun search(source: DuanjuSource, query: String): List<Drama> = when (source) {
        DuanjuSource.YAGUO -> yaguo.search(query)
        DuanjuSource.MAOGUO -> maoguo.search(query)
        DuanjuSource.GUANGUO -> guanguo.search(query)
        DuanjuSource.FANGUO -> fanguo.search(query)
        DuanjuSource.HEGUO -> heguo.search(query)
        DuanjuSource.XINGGUO -> xingguo.search(query)
        DuanjuSource.NIUGUO -> niuguo.search(query)
        DuanjuSource.HUAGUO, DuanjuSource.PIGUO, DuanjuSource.WUGUO -> maccms.search(source, query)
    }

    suspend fun searchAll(queryText: String): List<DuanjuSearchBatch> {
        // Any exception from normalization, or a null result, becomes the same InvalidPayload
        // about the 1 to 80 character limit.
        val query = runCatching { TextNormalizer.searchQuery(queryText) }.getOrNull()
            ?: throw MyHotpotFailure.InvalidPayload("搜索词需要是 1 至 80 个字符")
        // Sources are searched one after another in enum order, so a slow source delays the ones
        // after it.
        return DuanjuSource.entries.map { source ->
            try {
                DuanjuSearchBatch(source = source, dramas = search(source, query), failure = null)
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (error: Exception) {
                DuanjuSearchBatch(source = source, dramas = emptyList(), failure = error)
            }
        }
    }

    internal suspend fun detail(source: DuanjuSource, providerId: String): ProviderDetail = when (source) {
        DuanjuSource.YAGUO -> yaguo.detail(providerId)
        DuanjuSource.MAOGUO -> maoguo.detail(providerId)
        DuanjuSource.GUANGUO -> guanguo.detail(providerId)
        DuanjuSource.FANGUO -> fanguo.detail(providerId)
        DuanjuSource.HEGUO -> heguo.detail(providerId)
        DuanjuSource.XINGGUO -> xingguo.detail(providerId)
        DuanjuSource.NIUGUO -> niuguo.detail(providerId)
        DuanjuSource.HUAGUO, DuanjuSource.PIGUO, DuanjuSource.WUGUO -> maccms.detail(source, providerId)
    }

    private suspend fun resolveDirectMedia(
        source: DuanjuSource,
        chapter: Chapter,
        ref: ContentChapterRef,
    ): ResolvedMedia {
        var url = chapter.videoUrl.trim()
        // A non-blank chapter description is used as the referer; otherwise the site root from
        // baseReferer is used.
        val referer = chapter.description?.trim()?.takeIf(String::isNotEmpty) ?: baseReferer(source)
        if (!looksLikeMedia(url)) {
            // When the stored URL does not look like media, detail is refetched and the chapter
            // with the same number is used; if none matches, the URL becomes empty and the next
            // check throws.
            url = detail(source, ref.providerId).chapters
                .firstOrNull { it.number == chapter.number }
                ?.videoUrl
                ?.trim()
                .orEmpty()
        }
        if (!looksLikeMedia(url)) {
            throw MyHotpotFailure.UnsupportedMedia("${source.displayName}未返回有效播放地址，请刷新章节后重试")
        }
        return ResolvedMedia(url, referer)
    }

    private suspend fun resolveMaccmsMedia(
        source: DuanjuSource,
        chapter: Chapter,
        ref: ContentChapterRef,
    ): ResolvedMedia {
        // These sources store a play page rather than a media URL, so the page URL is the input
        // for resolution.
        var pageUrl = chapter.pageUrl?.trim().orEmpty()
        if (pageUrl.isEmpty()) {
            pageUrl = detail(source, ref.providerId).chapters
                .firstOrNull { it.number == chapter.number }
                ?.pageUrl
                ?.trim()
                .orEmpty()
        }
        if (pageUrl.isEmpty()) throw MyHotpotFailure.UnsupportedMedia("${source.displayName}分集缺少播放页面，请刷新详情后重试")
        // The adapter turns the play page into a media URL, and the play page itself is passed on
        // as the referer.
        val url = maccms.playbackUrl(source, pageUrl)
        return ResolvedMedia(url, pageUrl)
    }

    // Trailing slashes collapse to exactly one, so a base ending in "//" and one ending in no
    // slash both yield a single trailing "/".
    internal fun baseReferer(source: DuanjuSource): String = "${source.baseUrl.trimEnd('/')}/"

    // Returns the page's dramas paired with the adapter's hasMore flag, which the feed methods
    // turn into the cursor's exhausted state.
    internal suspend fun catalogPage(source: DuanjuSource, page: Int, category: String): Pair<List<Drama>, Boolean> = when (source) {
        DuanjuSource.YAGUO -> yaguo.catalog(page, category)
        DuanjuSource.MAOGUO -> maoguo.catalog(page, category)
        DuanjuSource.GUANGUO -> guanguo.catalog(page, category)
        DuanjuSource.FANGUO -> fanguo.catalog(page, category)
        DuanjuSource.HEGUO -> heguo.catalog(page, category)
        DuanjuSource.XINGGUO -> xingguo.catalog(page, category)
        DuanjuSource.NIUGUO -> niuguo.catalog(page, category)
        DuanjuSource.HUAGUO, DuanjuSource.PIGUO, DuanjuSource.WUGUO -> maccms.catalog(source, page, category)
    }
}
