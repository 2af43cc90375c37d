// Stand-in for kotlin.text.MatchResult as the code reads it: a() is its groupValues.
package unnamed;

import java.util.List;

public interface MatchResult {
    List<String> a();
}
