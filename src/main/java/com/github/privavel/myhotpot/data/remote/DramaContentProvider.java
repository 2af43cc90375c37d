package com.github.privavel.myhotpot.data.remote;

import com.github.privavel.myhotpot.core.model.CatalogCursor;
import com.github.privavel.myhotpot.core.model.Chapter;

import kotlin.coroutines.Continuation;

// Suspending calls: each takes the caller's continuation as its last argument.
public interface DramaContentProvider {
    String getProvider();

    /**
     * Returns Object because the result can be the value itself or a signal that it arrives later
     * through the continuation.
     */
    Object catalog(ContentFeedSpec feed, CatalogCursor cursor, Continuation continuation);

    Object detail(String dramaId, Continuation continuation);

    Object resolveMedia(Chapter chapter, Continuation continuation);
}
