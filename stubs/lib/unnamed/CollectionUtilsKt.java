// Stand-in for kotlin.collections.CollectionsKt (toSet, sortedWith, distinct, contains): hands on to it.
package unnamed;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;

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

    // Only the separator is given (mask 62); prefix and postfix default to empty.
    public static <T> String joinToString(Iterable<? extends T> values, CharSequence separator, CharSequence prefix,
            CharSequence postfix, Object transform, int mask) {
        return CollectionsKt.joinToString(values, separator, prefix == null ? "" : prefix,
                postfix == null ? "" : postfix, -1, "...", null);
    }

    public static <T> List<T> plus(Collection<? extends T> values, Iterable<? extends T> more) {
        return CollectionsKt.plus(values, more);
    }

    public static <T> T getOrNull(int index, List<? extends T> values) {
        return CollectionsKt.getOrNull(values, index);
    }
}
