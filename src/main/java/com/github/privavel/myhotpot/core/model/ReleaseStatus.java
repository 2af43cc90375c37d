/*
 * Three release states, with UNKNOWN covering neither FINISHED nor ONGOING; getEntries returns a
 * list built once.
 */
package com.github.privavel.myhotpot.core.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ReleaseStatus {
    FINISHED,
    ONGOING,
    UNKNOWN;

    private static final EnumEntries<ReleaseStatus> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ReleaseStatus> getEntries() {
        return $ENTRIES;
    }
}
