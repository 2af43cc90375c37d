// Stand-in for kotlin.collections.CollectionsKt.addAll(MutableCollection, Iterable): hands on to it.
package unnamed;

import java.util.Collection;

import kotlin.collections.CollectionsKt;

public final class CollectionAppendKt {
    private CollectionAppendKt() {
    }

    public static <T> boolean addAll(Collection<? super T> target, Iterable<? extends T> values) {
        return CollectionsKt.addAll(target, values);
    }
}
