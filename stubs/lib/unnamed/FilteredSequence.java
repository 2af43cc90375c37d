// Stand-in for kotlin.sequences.FilteringSequence (Sequence.filter / filterNot): the items whose
// predicate gives sendWhen.
package unnamed;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public final class FilteredSequence implements Sequence<Object> {
    private final Sequence<Object> source;
    private final boolean sendWhen;
    private final Function1<Object, Object> predicate;

    @SuppressWarnings("unchecked")
    public FilteredSequence(Sequence<?> source, boolean sendWhen, Function1 predicate) {
        this.source = (Sequence<Object>) source;
        this.sendWhen = sendWhen;
        this.predicate = predicate;
    }

    @Override
    public Iterator<Object> iterator() {
        return SequencesKt.filter(source, item -> predicate.invoke(item).equals(sendWhen)).iterator();
    }
}
