// Stand-in for kotlin.text.MatchResult.groupValues (a List<String>) as DuanjuHtml casts it.
package unnamed;

import java.util.List;

public interface MatchGroups extends List<String> {
}
