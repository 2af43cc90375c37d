package com.github.privavel.myhotpot.data.remote.duanju

import com.github.privavel.myhotpot.core.model.CatalogCursor
import com.github.privavel.myhotpot.core.model.Chapter
import com.github.privavel.myhotpot.core.model.DramaId
import com.github.privavel.myhotpot.core.model.MyHotpotFailure
import com.github.privavel.myhotpot.core.model.StableIds
import com.github.privavel.myhotpot.data.remote.ContentFeedSpec
import com.github.privavel.myhotpot.data.remote.DramaContentProvider

/** One duanju source as the app's content provider, served by the shared client. */
class DuanjuContentProvider(
    private val client: DuanjuRemoteClient,
    private val source: DuanjuSource,
) : DramaContentProvider {
    override fun getProvider(): String = source.id

    override suspend fun catalog(feed: ContentFeedSpec, cursor: CatalogCursor): Any? = client.catalogPage(feed, cursor)

    override suspend fun detail(dramaId: String): Any? {
        val ref = StableIds.providerDramaRef(DramaId(dramaId))
            ?: throw MyHotpotFailure.InvalidPayload("${source.displayName}剧集 ID 无效")
        return client.detail(ref)
    }

    override suspend fun resolveMedia(chapter: Chapter): Any? = client.resolveMedia(chapter)
}
