// Stand-in for kotlin.collections.CollectionsKt.collectionSizeOrDefault: hands on to it.
package unnamed;

import kotlin.collections.CollectionsKt;

public final class CollectionSizesKt {
    private CollectionSizesKt() {
    }

    public static <T> int collectionSizeOrDefault(Iterable<? extends T> values, int defaultSize) {
        return CollectionsKt.collectionSizeOrDefault(values, defaultSize);
    }
}
