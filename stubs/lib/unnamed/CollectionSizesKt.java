// Stand-in for kotlin.collections' collectionSizeOrDefault: a collection's size, else the default.
package unnamed;

import java.util.Collection;

public final class CollectionSizesKt {
    private CollectionSizesKt() {
    }

    public static int collectionSizeOrDefault(Iterable<?> values, int defaultSize) {
        return values instanceof Collection ? ((Collection<?>) values).size() : defaultSize;
    }
}
