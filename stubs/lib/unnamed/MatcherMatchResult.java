// Stand-in for kotlin.text.MatchResult read for the matched text (its value).
package unnamed;

public interface MatcherMatchResult {
    String getValue();
}
