// Stand-in for kotlin.text.MatchGroup (one captured group's text): see RegexMatch.
package unnamed;

public final class RegexGroup {
    public final String value;

    RegexGroup(String value) {
        this.value = value;
    }
}
