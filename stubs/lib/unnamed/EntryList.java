// Stand-in for kotlin.enums.EnumEntries, the spelling EnumEntriesKt returns: see EnumEntryList.
package unnamed;

import kotlin.enums.EnumEntries;

public final class EntryList<E extends Enum<E>> extends EnumEntryList<E> {
    EntryList(EnumEntries<E> entries) {
        super(entries);
    }
}
