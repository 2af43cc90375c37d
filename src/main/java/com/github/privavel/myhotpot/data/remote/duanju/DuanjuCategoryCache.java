/*
 * Memoizes DuanjuCategories.staticCategories. forSource looks up the source's id in a static
 * HashMap; on a miss it builds the list, stores it under that id and returns it.
 */
package com.github.privavel.myhotpot.data.remote.duanju;

import java.util.HashMap;
import java.util.List;

public final class DuanjuCategoryCache {
    public static final int $stable = 0;

    public static final DuanjuCategoryCache INSTANCE = new DuanjuCategoryCache();

    // Categories per source id, built on first request.
    private static final HashMap<String, List<DuanjuCategory>> cache = new HashMap<>();

    private DuanjuCategoryCache() {
    }

    public final List<DuanjuCategory> forSource(DuanjuSource source) {
        String id = source.getId();
        List<DuanjuCategory> categories = cache.get(id);
        // An empty category list, as for GUANGUO, is non-null, so it is cached and not rebuilt on
        // later calls.
        if (categories == null) {
            categories = DuanjuCategories.INSTANCE.staticCategories(source);
            cache.put(id, categories);
        }
        // Every later call for the same id returns this same list instance.
        return categories;
    }
}
