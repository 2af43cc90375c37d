/*
 * Lists four sort orders, and getEntries returns them as a fixed list in declaration order.
 */
package com.github.privavel.myhotpot.core.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DramaSort {
    RELEVANCE,
    LATEST,
    TITLE,
    HEAT;
    
    private static final EnumEntries<DramaSort> $ENTRIES = EnumEntriesKt.enumEntries(values());
    
    DramaSort() {
    }
    
    public static EnumEntries<DramaSort> getEntries() {
        return $ENTRIES;
    }
}
