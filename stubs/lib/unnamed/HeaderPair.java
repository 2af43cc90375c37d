// Stand-in for kotlin.Pair as built for mapOf(a to b): a key and its value.
package unnamed;

import kotlin.Pair;

public final class HeaderPair {
    private final Pair<String, String> pair;
    public final String first;
    public final String second;

    public HeaderPair(String first, String second) {
        this.pair = new Pair<>(first, second);
        this.first = first;
        this.second = second;
    }

    Pair<String, String> toPair() {
        return pair;
    }
}
