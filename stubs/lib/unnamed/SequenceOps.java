// Stand-in for kotlin.sequences.SequencesKt (asSequence, map, toSet): hands on to it.
package unnamed;

import java.util.Iterator;
import java.util.Set;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public final class SequenceOps {
    private SequenceOps() {
    }

    public static <T> Sequence<T> asSequence(Iterator<? extends T> iterator) {
        return SequencesKt.asSequence((Iterator<T>) iterator);
    }

    public static <T, R> MappedSequence<R> map(Sequence<? extends T> sequence, Function1<? super T, ? extends R> transform) {
        return new MappedSequence<>(SequencesKt.map(sequence, transform));
    }

    public static <T> Set<T> toSet(Sequence<? extends T> sequence) {
        return SequencesKt.toSet(sequence);
    }
}
