/*
 * The two origins a search can draw on, LOCAL or ONLINE; getEntries returns a list built once.
 */
package com.github.privavel.myhotpot.core.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SearchSource {
    LOCAL,
    ONLINE;

    private static final EnumEntries<SearchSource> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<SearchSource> getEntries() {
        return $ENTRIES;
    }
}
