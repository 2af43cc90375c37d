package com.github.privavel.myhotpot.core.model;

import java.util.ArrayList;

import unnamed.CollectionAppendKt;
import unnamed.EmptyValues;

public final class ProviderAggregationKt {
    /**
     * A batch that failed still contributes its items. Its failure is recorded under the canonical
     * provider name. All items are collected first and then merged in a single mergeDramas call.
     */
    public static final ProviderDramaAggregation mergeProviderDramaBatches(Iterable<ProviderDramaBatch> iterable) {
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        for (ProviderDramaBatch providerDramaBatch : iterable) {
            CollectionAppendKt.addAll(arrayList, providerDramaBatch.getItems());
            Throwable failure = providerDramaBatch.getFailure();
            if (failure != null) {
                arrayList2.add(new ProviderDramaFailure(ContentSourceRegistry.INSTANCE.canonicalProvider(providerDramaBatch.getProvider()), failure));
            }
        }
        return new ProviderDramaAggregation(DomainNormalizersKt.mergeDramas(EmptyValues.INSTANCE, arrayList), arrayList2);
    }
}
