package com.github.privavel.myhotpot.data.remote

import com.github.privavel.myhotpot.core.model.CatalogCursor
import com.github.privavel.myhotpot.core.model.Chapter
import com.github.privavel.myhotpot.core.model.ResolvedMedia

// Suspending calls: each takes the caller's continuation as its last argument.
interface DramaContentProvider {
    val provider: String

    /**
     * Compiled, it returns Object because the result can be the value itself or a signal that it
     * arrives later through the continuation.
     */
    suspend fun catalog(feed: ContentFeedSpec, cursor: CatalogCursor): ProviderCatalogPage

    suspend fun detail(dramaId: String): ProviderDetail

    suspend fun resolveMedia(chapter: Chapter): ResolvedMedia
}
