// Stand-in for the List<String> of kotlin.text.MatchResult.groupValues (also as MatchGroups and
// GroupValueList): see RegexMatch.
package unnamed;

import java.util.AbstractList;
import java.util.List;

public final class RegexGroups extends AbstractList<String> implements MatchGroups, GroupValueList {
    private final List<String> values;

    RegexGroups(List<String> values) {
        this.values = values;
    }

    @Override
    public String get(int index) {
        return values.get(index);
    }

    @Override
    public int size() {
        return values.size();
    }
}
