// Stand-in for kotlin's listOf(vararg) and compareValues: hands on to them.
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;

public final class ListBuildersKt {
    private ListBuildersKt() {
    }

    @SafeVarargs
    public static <T> List<T> listOf(T... elements) {
        return CollectionsKt.listOf(elements);
    }

    public static <T extends Comparable<?>> int compareValues(T first, T second) {
        return ComparisonsKt.compareValues(first, second);
    }

    public static <T> List<T> listOfOne(T element) {
        return CollectionsKt.listOf(element);
    }

    public static UrlCollector createListBuilder() {
        return new UrlCollector();
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> build(UrlCollector collector) {
        return (List<T>) CollectionsKt.toList(collector);
    }
}
