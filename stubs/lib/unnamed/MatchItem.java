// Stand-in for kotlin.text.MatchResult as handed to a lambda; the lambda casts it to RegexMatch.
package unnamed;

public interface MatchItem {
}
