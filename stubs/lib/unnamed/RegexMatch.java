// Stand-in for kotlin.text.MatcherMatchResult, the result of Regex.matchEntire (internal to the
// stdlib): the groups of a successful java.util.regex match, as groupValues and groups.
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;

public final class RegexMatch {
    /** Each group by index; null for a group that took no part in the match. */
    public final List<RegexGroup> groups;
    private final RegexGroups groupValues;

    public RegexMatch(Matcher matcher, CharSequence input) {
        List<RegexGroup> found = new ArrayList<>();
        List<String> values = new ArrayList<>();
        for (int index = 0; index <= matcher.groupCount(); index++) {
            String value = matcher.group(index);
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
}
