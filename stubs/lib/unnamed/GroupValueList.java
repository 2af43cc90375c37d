// Stand-in for kotlin.text.MatchResult.groupValues (a List<String>) as the Heguo page reader casts it.
package unnamed;

import java.util.List;

public interface GroupValueList extends List<String> {
}
