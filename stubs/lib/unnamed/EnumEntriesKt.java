// Stand-in for kotlin.enums.EnumEntriesKt.enumEntries(values()): hands on to it.
package unnamed;

public final class EnumEntriesKt {
    private EnumEntriesKt() {
    }

    public static <E extends Enum<E>> EntryList<E> enumEntries(E[] values) {
        return new EntryList<>(kotlin.enums.EnumEntriesKt.enumEntries(values));
    }
}
