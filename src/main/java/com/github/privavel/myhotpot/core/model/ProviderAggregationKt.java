/*
 * Merges per-provider drama batches into one result. Every batch's items are collected in batch
 * order and merged by DomainNormalizersKt.mergeDramas against an empty starting list. Each batch
 * that reports a failure adds a ProviderDramaFailure, keyed by its canonicalised provider, and a
 * batch can add both items and a failure.
 */
package com.github.privavel.myhotpot.core.model;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

public final class ProviderAggregationKt {
    public static final ProviderDramaAggregation mergeProviderDramaBatches(Iterable<ProviderDramaBatch> batches) {
        ArrayList items = new ArrayList();
        ArrayList failures = new ArrayList();
        for (ProviderDramaBatch batch : batches) {
            CollectionsKt.addAll(items, batch.getItems());
            Throwable failure = batch.getFailure();
            if (failure != null) {
                failures.add(new ProviderDramaFailure(ContentSourceRegistry.canonicalProvider(batch.getProvider()), failure));
            }
        }
        return new ProviderDramaAggregation(DomainNormalizersKt.mergeDramas(CollectionsKt.emptyList(), items), failures);
    }
}
