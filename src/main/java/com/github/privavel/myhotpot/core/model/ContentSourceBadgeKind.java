package com.github.privavel.myhotpot.core.model;

import unnamed.EntryList;
import unnamed.EnumEntriesKt;

public enum ContentSourceBadgeKind {
    APPLE,
    MANGO,
    SOYBEAN,
    BERRY;
    
    /**
     * Built once from values(), so entries follow declaration order.
     */
    private static final EntryList $ENTRIES = EnumEntriesKt.enumEntries(values());
    
    public static EntryList getEntries() {
        return $ENTRIES;
    }
}
