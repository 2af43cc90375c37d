// Stand-in for kotlin.text's MatcherMatchResult (internal to the stdlib): one match that a
// java.util.regex.Matcher found in its input, with its groups, its range and the match after it.
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexMatch implements MatchResult, MatcherMatchResult, MatchItem {
    /** Each group by index; null for a group that took no part in the match. */
    public final List<RegexGroup> groups;
    private final RegexGroups groupValues;
    private final java.util.regex.MatchResult result;
    private final Pattern pattern;
    private final CharSequence input;

    public RegexMatch(Matcher matcher, CharSequence input) {
        this.result = matcher.toMatchResult();
        this.pattern = matcher.pattern();
        this.input = input;
        List<RegexGroup> found = new ArrayList<>();
        List<String> values = new ArrayList<>();
        for (int index = 0; index <= result.groupCount(); index++) {
            String value = result.group(index);
            found.add(value == null ? null : new RegexGroup(value));
            values.add(value == null ? "" : value);
        }
        this.groups = Collections.unmodifiableList(found);
        this.groupValues = new RegexGroups(values);
    }

    /** Each group's text by index; "" for a group that took no part in the match. */
    public RegexGroups getGroupValues() {
        return groupValues;
    }

    @Override
    public List<String> a() {
        return groupValues;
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
}
