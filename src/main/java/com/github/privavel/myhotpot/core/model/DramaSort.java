package com.github.privavel.myhotpot.core.model;

import unnamed.EnumEntryFactory;
import unnamed.EnumEntryList;

public enum DramaSort {
    RELEVANCE,
    LATEST,
    TITLE,
    HEAT;
    
    /**
     * Built once from values(), so entries keep the declaration order.
     */
    private static final EnumEntryList $ENTRIES = EnumEntryFactory.enumEntries(values());
    
    DramaSort() {
    }
    
    public static EnumEntryList getEntries() {
        return $ENTRIES;
    }
}
