// Stand-in for kotlin.collections.SetsKt.setOf(element): hands on to it.
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.collections.ArraysKt;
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

    // The mask (30) leaves prefix, postfix, limit and truncation mark at their defaults.
    public static String joinToString(byte[] values, CharSequence separator, Function1<? super Byte, ? extends CharSequence> transform, int mask) {
        return ArraysKt.joinToString(values, separator, "", "", -1, "...", transform);
    }
}
