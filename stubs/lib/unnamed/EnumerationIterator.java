// Stand-in for kotlin.collections.CollectionsKt.iterator(Enumeration), Kotlin's Enumeration.iterator():
// hands on to it.
package unnamed;

import java.util.Enumeration;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;

public final class EnumerationIterator<T> implements Iterator<T> {
    private final Iterator<T> iterator;

    public EnumerationIterator(Enumeration<T> enumeration) {
        this.iterator = CollectionsKt.iterator(enumeration);
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public T next() {
        return iterator.next();
    }
}
