package com.github.privavel.myhotpot.core.model;

import unnamed.EnumEntriesFactory;
import unnamed.EnumEntryList;

/**
 * Release state; UNKNOWN applies when neither other state does.
 */
public enum ReleaseStatus {
    FINISHED,
    ONGOING,
    UNKNOWN;

    private static final EnumEntryList $ENTRIES = EnumEntriesFactory.entriesOf(values());

    public static EnumEntryList getEntries() {
        return $ENTRIES;
    }
}
