/*
 * Three search phases declared in order LOCAL_LOADING, ONLINE_LOADING, COMPLETE, so ordinal and
 * compareTo follow that order.
 */
package com.github.privavel.myhotpot.core.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SearchPhase {
    LOCAL_LOADING,
    ONLINE_LOADING,
    COMPLETE;

    private static final EnumEntries<SearchPhase> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<SearchPhase> getEntries() {
        return $ENTRIES;
    }
}
