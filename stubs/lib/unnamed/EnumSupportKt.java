// Stand-in for kotlin.enums.EnumEntriesKt.enumEntries(values()): hands on to it.
package unnamed;

import kotlin.enums.EnumEntriesKt;

public final class EnumSupportKt {
    private EnumSupportKt() {
    }

    public static <E extends Enum<E>> EnumEntryList<E> enumEntries(E[] values) {
        return new EnumEntryList<>(EnumEntriesKt.enumEntries(values));
    }
}
