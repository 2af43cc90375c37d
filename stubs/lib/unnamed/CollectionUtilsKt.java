// Stand-in for kotlin.collections.CollectionsKt (toSet, sortedWith, distinct, contains): hands on to it.
package unnamed;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class CollectionUtilsKt {
    private CollectionUtilsKt() {
    }

    public static <T> Set<T> toSet(Iterable<? extends T> values) {
        return CollectionsKt.toSet(values);
    }

    public static <T> List<T> sortedWith(Iterable<? extends T> values, Comparator<? super T> comparator) {
        return CollectionsKt.sortedWith(values, comparator);
    }

    public static <T> List<T> distinct(Iterable<? extends T> values) {
        return CollectionsKt.distinct(values);
    }

    public static <T> boolean contains(Iterable<? extends T> values, T element) {
        return CollectionsKt.contains(values, element);
    }

    public static <T> List<T> toList(Iterable<? extends T> values) {
        return CollectionsKt.toList(values);
    }

    public static <T> List<T> take(Iterable<? extends T> values, int count) {
        return CollectionsKt.take(values, count);
    }

    public static <T> List<T> plus(Collection<? extends T> values, Iterable<? extends T> more) {
        return CollectionsKt.plus(values, more);
    }

    public static <T> T getOrNull(int index, List<? extends T> values) {
        return CollectionsKt.getOrNull(values, index);
    }

    public static <T> T firstOrNull(List<? extends T> values) {
        return CollectionsKt.firstOrNull(values);
    }

    public static <T> Set<T> toMutableSet(Iterable<? extends T> values) {
        return CollectionsKt.toMutableSet(values);
    }

    // Bit 1 of mask leaves the prefix default, 2 the postfix, 3 the limit, 4 the truncation mark
    // and 5 the transform.
    public static String joinToString(Iterable<?> values, CharSequence separator, CharSequence prefix,
            CharSequence postfix, Function1<Object, CharSequence> transform, int mask) {
        return CollectionsKt.joinToString(values, separator, (mask & 2) != 0 ? "" : prefix,
                (mask & 4) != 0 ? "" : postfix, -1, "...", (mask & 32) != 0 ? null : transform);
    }
}
