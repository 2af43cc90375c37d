/*
 * Lists four badge kinds, with ordinals 0 to 3 in declaration order. They are exposed as an entry
 * list that is built once from values().
 */
package com.github.privavel.myhotpot.core.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ContentSourceBadgeKind {
    APPLE,
    MANGO,
    SOYBEAN,
    BERRY;
    
    private static final EnumEntries<ContentSourceBadgeKind> $ENTRIES = EnumEntriesKt.enumEntries(values());
    
    public static EnumEntries<ContentSourceBadgeKind> getEntries() {
        return $ENTRIES;
    }
}
