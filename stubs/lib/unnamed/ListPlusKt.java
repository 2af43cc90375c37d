// Stand-in for kotlin.collections.SetsKt.plus(Set, Iterable) (union, order kept): hands on to it.
package unnamed;

import java.util.Set;

import kotlin.collections.SetsKt;

public final class ListPlusKt {
    private ListPlusKt() {
    }

    public static <T> Set<T> plus(Set<? extends T> values, Iterable<? extends T> more) {
        return SetsKt.plus(values, more);
    }

    public static <T> Set<T> setOf(T element) {
        return SetsKt.setOf(element);
    }
}
