/*
 * Turns each remote client into a DramaContentProvider and indexes the providers by provider id.
 * ClientContentProvider holds three suspend functions, one each for a catalog page, a detail and
 * media, and returns their results unchanged. The only extra step is in detail, which first parses
 * the app's drama id into a ContentSourceRef. contentProviders builds one provider per id: the
 * huangguo client backs two ids and the duanju client backs every DuanjuSource entry. Because
 * associateBy keeps the last entry for a key, a repeated id would leave only its later provider in
 * the map.
 */
package com.github.privavel.myhotpot.data.remote

import com.github.privavel.myhotpot.core.model.CatalogCursor
import com.github.privavel.myhotpot.core.model.Chapter
import com.github.privavel.myhotpot.core.model.ContentSourceRef
import com.github.privavel.myhotpot.core.model.ContentSourceRegistry
import com.github.privavel.myhotpot.core.model.DramaId
import com.github.privavel.myhotpot.core.model.MyHotpotFailure
import com.github.privavel.myhotpot.core.model.ResolvedMedia
import com.github.privavel.myhotpot.core.model.StableIds
import com.github.privavel.myhotpot.data.remote.duanju.DuanjuRemoteClient
import com.github.privavel.myhotpot.data.remote.duanju.DuanjuSource
import com.github.privavel.myhotpot.data.remote.hongguo.HongguoRemoteClient
import com.github.privavel.myhotpot.data.remote.huangdou.HuangdouRemoteClient
import com.github.privavel.myhotpot.data.remote.huangguo.HuangguoRemoteClient

/**
 * One provider id served by its client. The drama id that detail takes is the app's
 * "provider:providerId".
 */
class ClientContentProvider(
    private val provider: String,
    private val catalogPage: suspend (ContentFeedSpec, CatalogCursor) -> ProviderCatalogPage,
    private val providerDetail: suspend (ContentSourceRef) -> ProviderDetail,
    private val media: suspend (Chapter) -> ResolvedMedia,
) : DramaContentProvider {
    override fun getProvider(): String = provider

    override suspend fun catalog(feed: ContentFeedSpec, cursor: CatalogCursor): Any? = catalogPage(feed, cursor)

    override suspend fun detail(dramaId: String): Any? {
        // An id that StableIds cannot split into provider and provider id fails here as
        // InvalidPayload, so the detail function never sees it.
        val ref = StableIds.providerDramaRef(DramaId(dramaId)) ?: throw MyHotpotFailure.InvalidPayload("剧集 ID 无效")
        return providerDetail(ref)
    }

    override suspend fun resolveMedia(chapter: Chapter): Any? = media(chapter)
}

/** The content provider of every provider id, by id. */
fun contentProviders(
    hongguo: HongguoRemoteClient,
    huangguo: HuangguoRemoteClient,
    huangdou: HuangdouRemoteClient,
    duanju: DuanjuRemoteClient,
): Map<String, DramaContentProvider> = buildList {
    // Hongguo's client takes its own feed type, not a ContentFeedSpec. A spec with no Hongguo feed
    // fails before any request, and the returned page is rebuilt under the spec's key.
    add(ClientContentProvider(
        ContentSourceRegistry.HONGGUO,
        { feed, cursor ->
            val page = hongguo.catalog(feed.hongguoFeed() ?: throw MyHotpotFailure.InvalidPayload("未知红果目录分类"), cursor)
            ProviderCatalogPage(feed.key, page.items, page.cursor)
        },
        { hongguo.detail(it.providerId) },
        // The chapter's drama id carries the series id.
        { hongguo.resolveMedia(StableIds.seriesId(it.seriesId) ?: throw MyHotpotFailure.InvalidPayload("红果剧集 ID 无效"), it.videoId.value) },
    ))
    // One client serves both huangguo sites.
    for (provider in listOf(ContentSourceRegistry.HUANGGUO_AI, ContentSourceRegistry.HUANGGUO_VIDEO)) {
        // The detail call passes the ref's provider, because that is how the shared client knows
        // which of the two sites to ask.
        add(ClientContentProvider(provider, huangguo::catalog, { huangguo.detail(it.provider, it.providerId) }, huangguo::resolveMedia))
    }
    add(ClientContentProvider(ContentSourceRegistry.HUANGDOU, huangdou::catalog, { huangdou.detail(it.providerId) }, huangdou::resolveMedia))
    // Every entry gets its own provider id but the same duanju client methods. Inside the client,
    // the site can only be told from the feed, ref or chapter that each call receives.
    for (source in DuanjuSource.entries) {
        add(ClientContentProvider(source.id, duanju::catalogPage, duanju::detail, duanju::resolveMedia))
    }
}.associateBy { it.provider }
