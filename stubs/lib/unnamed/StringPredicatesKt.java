// Stand-in for kotlin.text.StringsKt (toLongOrNull, startsWith, endsWith, replace, toIntOrNull):
// hands on to it. toIntOrNull takes the radix first, as the code calls it.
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

    public static boolean startsWith(String value, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(value, prefix, ignoreCase);
    }

    public static String replace(String value, String oldValue, String newValue, boolean ignoreCase) {
        return StringsKt.replace(value, oldValue, newValue, ignoreCase);
    }
}
