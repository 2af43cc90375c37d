// Stand-in for Kotlin's String.lowercase(locale), which compiles to String.toLowerCase(locale).
package unnamed;

import java.util.Locale;

public final class LocaleStrings {
    private LocaleStrings() {
    }

    public static String lowercase(Locale locale, String value, Locale valueLocale) {
        return value.toLowerCase(valueLocale);
    }
}
