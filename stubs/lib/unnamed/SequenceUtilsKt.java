// Stand-in for kotlin.sequences.SequencesKt (map, mapNotNull, toList): hands on to it.
package unnamed;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class SequenceUtilsKt {
    private SequenceUtilsKt() {
    }

    public static MatchSequence map(Sequence source, Function1 transform) {
        return new MatchSequence(SequencesKt.map(source, transform));
    }

    public static MatchSequence mapNotNull(Sequence source, Function1 transform) {
        return new MatchSequence(SequencesKt.mapNotNull(source, transform));
    }

    public static List toList(Sequence source) {
        return SequencesKt.toList(source);
    }
}
