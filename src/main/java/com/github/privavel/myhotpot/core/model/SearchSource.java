package com.github.privavel.myhotpot.core.model;

import unnamed.EnumEntriesFactory;
import unnamed.EnumEntryList;

/**
 * Which side a search result came from: the local store or online.
 */
public enum SearchSource {
    LOCAL,
    ONLINE;

    private static final EnumEntryList $ENTRIES = EnumEntriesFactory.entriesOf(values());

    public static EnumEntryList getEntries() {
        return $ENTRIES;
    }
}
