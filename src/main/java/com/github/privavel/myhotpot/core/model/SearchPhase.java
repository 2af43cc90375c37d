package com.github.privavel.myhotpot.core.model;

import unnamed.EnumEntriesFactory;
import unnamed.EnumEntryList;

/**
 * Search progress, listed from local loading through online loading to completion.
 */
public enum SearchPhase {
    LOCAL_LOADING,
    ONLINE_LOADING,
    COMPLETE;

    private static final EnumEntryList $ENTRIES = EnumEntriesFactory.entriesOf(values());

    public static EnumEntryList getEntries() {
        return $ENTRIES;
    }
}
