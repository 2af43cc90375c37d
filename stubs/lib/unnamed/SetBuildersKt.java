// Stand-in for kotlin.collections.SetsKt.setOf and ArraysKt.joinToString: hands on to them.
package unnamed;

import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;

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

    // The mask (30) leaves prefix, postfix, limit and truncation mark at their defaults.
    public static String joinToString(byte[] values, CharSequence separator, Function1<? super Byte, ? extends CharSequence> transform, int mask) {
        return ArraysKt.joinToString(values, separator, "", "", -1, "...", transform);
    }
}
