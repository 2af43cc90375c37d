// Stand-in for the string concatenation, trim, lowercase and data-class hash steps that R8 outlined
// from Kotlin code: each hands on to the Kotlin stdlib or does the one step it names.
package unnamed;

import java.util.Locale;

import kotlin.text.StringsKt;

public final class StringConcat {
    private StringConcat() {
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    // Kotlin's String.trim(); the second argument repeats the receiver.
    public static String checkedTrim(String value, String receiver) {
        return StringsKt.trim(value).toString();
    }

    public static String trimmed(String value, String receiver) {
        return checkedTrim(value, receiver);
    }

    public static String lowercased(Locale locale, String value, Locale sameLocale) {
        return value.toLowerCase(locale);
    }

    public static String lowercase(Locale locale, String value, Locale sameLocale) {
        return lowercased(locale, value, sameLocale);
    }

    public static String toLowerCase(Locale locale, String value, Locale sameLocale) {
        return lowercased(locale, value, sameLocale);
    }

    public static StringBuilder startBuilder(String first, String second, String third, String fourth, String fifth) {
        return new StringBuilder(first).append(second).append(third).append(fourth).append(fifth);
    }

    public static void appendAll(StringBuilder builder, String first, String second, String third, String fourth) {
        builder.append(first).append(second).append(third).append(fourth);
    }

    public static int combineBoolean(int accumulator, int multiplier, boolean value) {
        return (accumulator + Boolean.hashCode(value)) * multiplier;
    }

    public static int combineInt(int value, int accumulator, int multiplier) {
        return (accumulator + value) * multiplier;
    }

    // Kotlin's s.orEmpty(); the second argument repeats the receiver.
    public static String orEmpty(String value, String receiver) {
        return value == null ? "" : value;
    }

    public static String orDefault(String value, String receiver) {
        return orEmpty(value, receiver);
    }
}
