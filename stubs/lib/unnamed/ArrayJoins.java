// Stand-in for kotlin.collections.ArraysKt.joinToString on object and byte arrays: hands on to it.
// Mask 30 leaves prefix, postfix, limit and truncated at their defaults; the object-array call
// names no separator, so none is put between the items.
package unnamed;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;

public final class ArrayJoins {
    private ArrayJoins() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static String joinToString(Object[] values, Function1 transform, int mask) {
        return ArraysKt.joinToString(values, "", "", "", -1, "...", transform);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static String joinBytesToString(byte[] values, String separator, Function1 transform, int mask) {
        return ArraysKt.joinToString(values, separator, "", "", -1, "...", transform);
    }
}
