// Stand-in for kotlin.text's private Matcher.findNext: the first match from an index, or null.
package unnamed;

import java.util.regex.Matcher;

public final class RegexUtilsKt {
    private RegexUtilsKt() {
    }

    public static RegexMatch findNext(Matcher matcher, int from, CharSequence input) {
        return matcher.find(from) ? new RegexMatch(matcher, input) : null;
    }
}
