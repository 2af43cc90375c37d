// Stand-in for kotlin.enums.EnumEntries (an enum's entries as a list): hands on to the real one.
package unnamed;

import java.util.AbstractList;

import kotlin.enums.EnumEntries;

public class EnumEntryList<E extends Enum<E>> extends AbstractList<E> {
    private final EnumEntries<E> entries;

    EnumEntryList(EnumEntries<E> entries) {
        this.entries = entries;
    }

    @Override
    public E get(int index) {
        return entries.get(index);
    }

    @Override
    public int size() {
        return entries.size();
    }
}
