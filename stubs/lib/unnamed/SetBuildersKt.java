// Stand-in for kotlin.collections.SetsKt.setOf(element): hands on to it.
package unnamed;

import java.util.Set;

import kotlin.collections.SetsKt;

public final class SetBuildersKt {
    private SetBuildersKt() {
    }

    public static <T> Set<T> setOf(T element) {
        return SetsKt.setOf(element);
    }

    @SafeVarargs
    public static <T> Set<T> setOf(T... elements) {
        return SetsKt.setOf(elements);
    }
}
