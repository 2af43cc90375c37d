// Stand-in for kotlin.sequences.TransformingSequence, what Sequence.map returns: see SequenceOps.
package unnamed;

import java.util.Iterator;

import kotlin.sequences.Sequence;

public final class MappedSequence<T> implements Sequence<T> {
    private final Sequence<T> mapped;

    MappedSequence(Sequence<T> mapped) {
        this.mapped = mapped;
    }

    @Override
    public Iterator<T> iterator() {
        return mapped.iterator();
    }
}
