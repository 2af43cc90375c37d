// Stand-in for kotlin.text.StringsKt (toLongOrNull, endsWith, toIntOrNull with the radix first): hands on to it.
package unnamed;

import kotlin.text.StringsKt;

public final class StringPredicatesKt {
    private StringPredicatesKt() {
    }

    public static Long toLongOrNull(String value) {
        return StringsKt.toLongOrNull(value);
    }

    public static boolean endsWith(String value, String suffix, boolean ignoreCase) {
        return StringsKt.endsWith(value, suffix, ignoreCase);
    }

    public static Integer toIntOrNull(int radix, String value) {
        return StringsKt.toIntOrNull(value, radix);
    }
}
