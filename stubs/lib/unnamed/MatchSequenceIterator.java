// Stand-in for the iterator of a kotlin.sequences.Sequence of matches, under the name
// DuanjuMappers uses: see MatchIterator.
package unnamed;

public final class MatchSequenceIterator extends MatchIterator {
    public MatchSequenceIterator(MatchSequence sequence) {
        super(sequence);
    }
}
