package com.github.privavel.myhotpot.data.remote.github;

import unnamed.EnumEntryList;
import unnamed.EnumSupportKt;

public enum ProxyTransform {
    Direct,
    Prefix,
    ReplaceHost;

    private static final EnumEntryList $ENTRIES = EnumSupportKt.enumEntries(values());

    public static EnumEntryList getEntries() {
        return $ENTRIES;
    }
}
