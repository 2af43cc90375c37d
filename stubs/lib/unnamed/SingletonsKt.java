// Stand-in for kotlin.collections.SetsKt.setOf(element): hands on to it.
package unnamed;

import java.util.Set;

import kotlin.collections.SetsKt;

public final class SingletonsKt {
    private SingletonsKt() {
    }

    public static <T> Set<T> singleton(T element) {
        return SetsKt.setOf(element);
    }
}
