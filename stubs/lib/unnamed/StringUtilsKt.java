// Stand-in for kotlin.text.StringsKt: hands on to it. Masks are Kotlin's default-argument bits.
package unnamed;

import java.util.List;

import kotlin.text.StringsKt;

public final class StringUtilsKt {
    private StringUtilsKt() {
    }

    public static CharSequence trim(String value) {
        return StringsKt.trim(value);
    }

    // Returns the whole string when the delimiter is missing.
    public static String substringBefore(String value, char delimiter) {
        return StringsKt.substringBefore(value, delimiter, value);
    }

    public static boolean isBlank(String value) {
        return StringsKt.isBlank(value);
    }

    public static int indexOf(CharSequence value, char character, int startIndex, boolean ignoreCase, int mask) {
        return StringsKt.indexOf(value, character, (mask & 2) != 0 ? 0 : startIndex, (mask & 4) != 0 ? false : ignoreCase);
    }

    public static int lastIndexOf(CharSequence value, char character, int startIndex, int mask) {
        return StringsKt.lastIndexOf(value, character, (mask & 2) != 0 ? StringsKt.getLastIndex(value) : startIndex,
                false);
    }

    public static String removePrefix(String value, String prefix) {
        return StringsKt.removePrefix(value, prefix);
    }

    public static boolean contains(String value, char character) {
        return StringsKt.contains(value, character, false);
    }

    public static CharSequence trim(CharSequence value) {
        return StringsKt.trim(value);
    }

    public static boolean containsChar(String value, char character) {
        return StringsKt.contains(value, character, false);
    }

    // The delimiter comes first here; returns missing when the delimiter is absent.
    public static String substringAfter(char delimiter, String value, String missing) {
        return StringsKt.substringAfter(value, delimiter, missing);
    }

    public static boolean contains(String value, String other, boolean ignoreCase) {
        return StringsKt.contains(value, other, ignoreCase);
    }

    public static List<String> split(CharSequence value, char[] delimiters, int limit, int mask) {
        return StringsKt.split(value, delimiters, false, (mask & 4) != 0 ? 0 : limit);
    }

    public static boolean isBlank(CharSequence value) {
        return StringsKt.isBlank(value);
    }

    public static boolean endsWith(String value, String suffix, boolean ignoreCase) {
        return StringsKt.endsWith(value, suffix, ignoreCase);
    }

    // Kotlin has no remove: every occurrence is replaced with nothing.
    public static String remove(String value, String part) {
        return StringsKt.replace(value, part, "", false);
    }

    public static String substringAfter(String value, String delimiter, String missing) {
        return StringsKt.substringAfter(value, delimiter, missing);
    }

    public static String trimEnd(String value, char character) {
        return StringsKt.trimEnd(value, new char[]{character});
    }
}
