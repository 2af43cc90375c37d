// Stand-in for kotlin.text's MatcherMatchResult: one match that a java.util.regex.Matcher found in
// its input, with its groups (unmatched ones as ""), its range and the match after it.
package unnamed;

import java.util.AbstractList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexMatch implements MatchResult, MatcherMatchResult, MatchItem {
    private final java.util.regex.MatchResult result;
    private final Pattern pattern;
    private final CharSequence input;

    public RegexMatch(Matcher matcher, CharSequence input) {
        this.result = matcher.toMatchResult();
        this.pattern = matcher.pattern();
        this.input = input;
    }

    public List<String> getGroupValues() {
        return new Groups();
    }

    @Override
    public List<String> a() {
        return getGroupValues();
    }

    /** The first and last index of the match, both inclusive. */
    public Range getRange() {
        return new Range(result.start(), result.end() - 1);
    }

    @Override
    public String getValue() {
        return result.group();
    }

    /** The next match in the same input; an empty match moves on by one character. */
    public RegexMatch next() {
        int from = result.end() + (result.end() == result.start() ? 1 : 0);
        return from <= input.length() ? RegexUtilsKt.findNext(pattern.matcher(input), from, input) : null;
    }

    public static final class Range {
        public final int first;
        public final int last;

        Range(int first, int last) {
            this.first = first;
            this.last = last;
        }
    }

    private final class Groups extends AbstractList<String> implements MatchGroups, GroupValueList {
        @Override
        public String get(int index) {
            String group = result.group(index);
            return group == null ? "" : group;
        }

        @Override
        public int size() {
            return result.groupCount() + 1;
        }
    }
}
