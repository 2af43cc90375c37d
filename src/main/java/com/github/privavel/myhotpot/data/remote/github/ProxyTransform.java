/*
 * Three constants, Direct, Prefix and ReplaceHost; getEntries returns a list built once from
 * values(), in declaration order.
 */
package com.github.privavel.myhotpot.data.remote.github;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ProxyTransform {
    Direct,
    Prefix,
    ReplaceHost;

    private static final EnumEntries<ProxyTransform> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ProxyTransform> getEntries() {
        return $ENTRIES;
    }
}
