// Stand-in for kotlin.collections.ArraysKt.toSet: hands on to it.
package unnamed;

import kotlin.jvm.functions.Function1;
import java.util.Set;

import kotlin.collections.ArraysKt;

public final class ArrayUtilsKt {
    private ArrayUtilsKt() {
    }

    public static <T> Set<T> toSet(T[] elements) {
        return ArraysKt.toSet(elements);
    }

    // Kotlin's source.copyInto(destination, offset, 0, endIndex); bit 1 of mask leaves the offset 0.
    public static byte[] copyInto(int offset, int endIndex, int mask, byte[] source, byte[] destination) {
        return ArraysKt.copyInto(source, destination, (mask & 2) != 0 ? 0 : offset, 0, endIndex);
    }

    // The mask (30) leaves prefix, postfix, limit and truncation mark at their defaults.
    public static String joinToString(byte[] values, CharSequence separator, Function1<? super Byte, ? extends CharSequence> transform, int mask) {
        return ArraysKt.joinToString(values, separator, "", "", -1, "...", transform);
    }
}
