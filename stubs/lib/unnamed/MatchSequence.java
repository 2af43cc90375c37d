// Stand-in for kotlin.sequences.Sequence as the regex and sequence helpers hand it back.
package unnamed;

import java.util.Iterator;

import kotlin.sequences.Sequence;

public final class MatchSequence implements Sequence<Object> {
    private final Sequence<?> source;

    public MatchSequence(Sequence<?> source) {
        this.source = source;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Iterator<Object> iterator() {
        return (Iterator<Object>) source.iterator();
    }
}
