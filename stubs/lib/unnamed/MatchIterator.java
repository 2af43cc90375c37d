// Stand-in for the iterator of a kotlin.sequences.Sequence of matches.
package unnamed;

import java.util.Iterator;

public class MatchIterator implements Iterator<Object> {
    private final Iterator<Object> iterator;

    public MatchIterator(MatchSequence sequence) {
        this.iterator = sequence.iterator();
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public Object next() {
        return iterator.next();
    }
}
